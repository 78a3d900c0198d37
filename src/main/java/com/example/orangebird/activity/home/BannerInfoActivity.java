/*
 * Shows a banner's detail page: on start it shows a loading dialog, requests the banner record by
 * the "id" intent extra, and loads the record's "url" into a JavaScript-enabled WebView. initView
 * must run before initData, since the response handler uses the dialog and WebView that initView
 * sets up.
 */
package com.example.orangebird.activity.home;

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

public class BannerInfoActivity extends BaseActivity {
    WebView webView;
    LoadingDialog loadingDialog;
    private Gson gson=new Gson();
    @Override
    public int initLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        loadingDialog=LoadingDialog.getInstance(this);
        webView= findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        loadingDialog.show();
        HttpUtils.okHttpGet("https://api.example/api/BaseData/Banner/" + getIntent().getStringExtra("id"), new CallBackUtil() {
            @Override
            public void onFailure(Call call, Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(BannerInfoActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                loadingDialog.dismiss();
                if (!"".equals(response.toString())) {
                    // The response is written back to JSON and read again as a Map so the "url"
                    // field can be looked up by key; an empty response string skips loading
                    // entirely.
                    Map<String,String> map= gson.fromJson(gson.toJson(response),Map.class);
                  webView.loadUrl(map.get("url"));
                }
            }
        });
    }

}
