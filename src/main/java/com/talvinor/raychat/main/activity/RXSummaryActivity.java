/*
 * Loads the page named by the "url" extra into a WebView and puts the "title" extra in the title
 * bar; subclasses call this first and may then overwrite the title.
 */
package com.talvinor.raychat.main.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

/**
 * 显示传入的网页(url,可选title)
 */
public class RXSummaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rx_summary);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // passing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
