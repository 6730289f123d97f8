/*
 * Builds its content in code: the "text" extra becomes the window title and a WebView fills the
 * screen.
 */
package com.seltezo.selfie.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cam001.selfie.BaseActivity;
import com.cam001.selfie.route.Activity;

/**
 * A web page (extra "http") under its title (extra "text").
 */
@Activity(path = "SettingWebActivity")
public class SettingWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("text"));
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("http");
        // A missing or empty "http" extra leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
