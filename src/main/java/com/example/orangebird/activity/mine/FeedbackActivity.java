/*
 * Sends the text the user types as feedback to the server in a JSON body with a "message" key, and
 * closes the screen when the server answers true. An empty field shows a hint and sends nothing,
 * and a network failure shows a retry toast.
 */
package com.example.orangebird.activity.mine;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;
import com.hjq.xtoast.XToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FeedbackActivity extends BaseActivity {
    @Override
    public int initLayout() {
        return R.layout.activity_feedback;
    }

    private EditText etFeedback;
    private Button btnSubmit;
    private Context context;
    private Gson gson = new Gson();
    XToast toast;

    @Override
    public void initView() {
        context = this;
        toast = new XToast<>(this);
        toast.setView(R.layout.toast_hint);
        toast.setGravity(Gravity.CENTER);
        toast.setDuration(1000);
        etFeedback = findViewById(R.id.et_feedback);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener((view) -> {
            String feedback = etFeedback.getText().toString();
            // Only an empty string is rejected; text made only of spaces is still sent.
            if (feedback.isEmpty()) {
                toast.setText("请先输入反馈信息！");
                toast.show();
                return;
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("message", feedback);
                HttpUtils.okHttpPostJson("https://app.example//api/Mine/Feedback"
                        , params, new CallBackUtil() {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                toast.setText("网络异常，请稍后重试");
                                toast.show();
                            }

                            @Override
                            public void onResponse(Object response) {
                                // Success needs a non-empty response that is the Boolean true; a
                                // false answer leaves the screen open with the text intact, so the
                                // user can submit again.
                                if (!"".equals(response.toString()) && (boolean) response) {
                                    toast.setText("提交成功！");
                                    toast.show();
                                    finish();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the toast so it does not stay on screen after the activity is destroyed.
        toast.cancel();
    }
}
