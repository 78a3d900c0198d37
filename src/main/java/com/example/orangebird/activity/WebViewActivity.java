/*
 * Opens the URL passed in the "Url" extra inside an in-app WebView with JavaScript enabled.
 */
package com.example.orangebird.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.orangebird.R;
import com.example.orangebird.common.BaseActivity;
import com.example.orangebird.constant.Const;
import com.example.orangebird.utils.HttpUtils;

public class WebViewActivity extends BaseActivity {
    WebView webView;
    @Override
    public int initLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        // A missing "Url" extra gives null, which fails the prefix check below and is passed to
        // loadUrl as is.
        String url = getIntent().getStringExtra("Url");
        webView=findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true); //是否允许JavaScript脚本运行，默认为false。设置true时，会提醒可能造成XSS漏洞
        webView.setWebViewClient(new WebViewClient());//链接在WebView内打开
        // A page on the backend's own host is loaded from the server that HttpUtils sends to.
        webView.loadUrl(url != null && url.startsWith(Const.Url) ? HttpUtils.serverUrl(url) : url);
    }

    @Override
    public void initData() {

    }
}
