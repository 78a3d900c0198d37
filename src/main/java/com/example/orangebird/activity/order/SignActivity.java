/*
 * Takes a code typed by the user and sends it in a GET request, with the id from the launching
 * intent as the last path segment, then closes the screen once the server answers with a non-empty
 * body. initView wires the views and the click handler that runs the whole exchange, initData has
 * nothing to load, and onDestroy cancels the toast shared by the validation and network-error
 * messages.
 */
package com.example.orangebird.activity.order;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SignActivity extends BaseActivity {
    private EditText etSign;
    private Button btnSubmit;
    private Context context;
    private Toast toast;

    @Override
    public int initLayout() {
        return R.layout.activity_sign;
    }

    @Override
    public void initView() {
        etSign = findViewById(R.id.et_sign);
        btnSubmit = findViewById(R.id.btn_submit);
        context = this;
        // A single Toast is reused for the messages shown while the screen stays open, so each new
        // message replaces the text of the same toast. It is cancelled in onDestroy. The success
        // message, shown as the screen closes, has a toast of its own.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        // The id is read once during view setup and captured by the click handler; string
        // concatenation turns a missing extra into the text "null" in the path.
        String id = getIntent().getStringExtra("id");

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces is treated as empty and never sent.
                String sign = etSign.getText().toString().trim();
                if (sign.isEmpty()) {
                    toast.setText("签到码不能为空！");
                    toast.show();
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("checkCode", sign);
                    HttpUtils.okHttpGet("https://api.service.example/api/Mine/SignIn/" + id, params, new CallBackUtil() {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            toast.setText("网络异常，请稍后重试");
                            toast.show();
                        }

                        @Override
                        public void onResponse(Object response) {
                            // Any non-empty body counts as success; an empty one leaves the screen
                            // open with no message, so the user can try again.
                            if(!"".equals(response.toString())){
                                // A fresh toast is used because finish() leads to onDestroy, which
                                // cancels the shared one.
                                Toast.makeText(context, "签到成功！", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toast.cancel();
    }
}
