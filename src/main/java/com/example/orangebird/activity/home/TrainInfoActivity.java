/*
 * Shows one training entry's page in a WebView. initData requests the entry's details using the id
 * extra that MoreActivity sends, reads the url field from the reply and loads it. A loading dialog
 * covers the request and is dismissed on both success and failure.
 */
package com.example.orangebird.activity.home;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.common.LoadingDialog;
import com.example.orangebird.utils.CallBackUtil;
import com.example.orangebird.utils.HttpUtils;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.Call;

public class TrainInfoActivity extends BaseActivity {
    WebView webView;
    LoadingDialog loadingDialog;
    private Gson gson = new Gson();

    @Override
    public int initLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        loadingDialog = LoadingDialog.getInstance(this);
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages opened from links inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        loadingDialog.show();
        HttpUtils.okHttpGet("https://app.example/api/BaseData/TrainingCenter/" + getIntent().getStringExtra("id"), new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(TrainInfoActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                loadingDialog.dismiss();
                // An empty response leaves the WebView blank.
                if (!"".equals(response.toString())) {
                    // Round-trips the parsed response through JSON to read it as a map; the url
                    // value must be a string or the cast throws.
                    Map map = gson.fromJson(gson.toJson(response), Map.class);
                    webView.loadUrl((String) map.get("url"));
                }
            }
        });
    }
}
