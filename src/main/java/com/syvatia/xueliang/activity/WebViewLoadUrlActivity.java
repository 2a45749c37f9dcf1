/*
 * Opens the URL from the intent in a WebView with JavaScript enabled, with the title text taken
 * from the other extra.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvatia.xueliang.R;

/**
 * Shows the page WEB_VIEW_LOAD_URL under the title WEB_VIEW_TITLE_NAME; links open in the same
 * view.
 */
public class WebViewLoadUrlActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitleText(getIntent().getStringExtra("WEB_VIEW_TITLE_NAME"));
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links would go to an outside browser; this client keeps them in
        // this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("WEB_VIEW_LOAD_URL"));
    }
}
