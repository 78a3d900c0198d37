/*
 * Runs a quiz: it downloads a list of questions and shows them with their results blanked. On
 * submit, it checks each entered result against the downloaded one before posting. getData fills
 * two separate lists from the same response: questions for the user to answer through TestAdapter,
 * and answer as the untouched key. submitTest assumes both lists share order and length, compares
 * them index by index, and sends questions only when all match.
 */
package com.example.orangebird.activity.home;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ListView;

import com.example.orangebird.R;
import com.example.orangebird.adapter.TestAdapter;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.model.Question;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.xtoast.XToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class TestActivity extends BaseActivity {
    private ListView lvTest;
    private TestAdapter adapter;
    private Button btnSubmit;
    private Context context;
    /**
     * Parsed separately from questions, so blanking the displayed results leaves these expected
     * results intact.
     */
    private List<Question> answer = new ArrayList<>();
    private List<Question> questions = new ArrayList<>();
    private XToast toast;
    Gson gson = new Gson();

    @Override
    public int initLayout() {
        return R.layout.activity_test;
    }

    @Override
    public void initView() {
        context = this;
        toast = new  XToast<> (this);
        toast.setGravity(Gravity.CENTER);
        // Centered toast with a custom layout, reused for every message on this screen.
        toast.setView(R.layout.toast_hint).setDuration(1000);
        lvTest = findViewById(R.id.lv_test);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(view ->{
            submitTest();
        });
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        HttpUtils.okHttpGet("https://app.example/api/Mine/TestList", new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {

            }

            @Override
            public void onResponse(Object response) {
                questions = gson.fromJson(gson.toJson(response), new TypeToken<List<Question>>(){}.getType());
                answer = gson.fromJson(gson.toJson(response), new TypeToken<List<Question>>(){}.getType());
                if (questions != null){
                    for (Question question : questions) {
                        // Blanks each result so the user starts with nothing filled in; submitting
                        // later requires these to be set back to the values kept in answer.
                        question.setResult("");
                    }
                    adapter = new TestAdapter(questions, context);
                    lvTest.setAdapter(adapter);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the toast so a message still showing goes away with the screen.
        toast.cancel();
    }

    private void submitTest() {
        for (int i = 0; i < questions.size(); i++){
            // Stops at the first index whose result differs. For example, a wrong third question
            // (i = 2) shows the number 3 in the toast and scrolls the list to it without
            // submitting.
            if (!(questions.get(i).getResult().equals(answer.get(i).getResult()))){
                toast.setText("第" + (i + 1) + "题有误，请重新作答！");
                toast.show();
                lvTest.smoothScrollToPosition(i);
                return;
            }
        }
        // Reached only when every result matches; with no questions loaded, the loop runs zero
        // times and an empty JSON array is posted.
        HttpUtils.okHttpPostJson("https://app.example/api/Mine/Test", gson.toJson(questions), new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                toast.setText("网络异常，请稍后重试");
                toast.show();
            }

            @Override
            public void onResponse(Object response) {
                toast.setText("提交成功!");
                toast.show();
                // Closes the screen after a successful submit.
                finish();
            }
        });
    }
}
