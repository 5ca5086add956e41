/*
 * Opens a moments link inside the app and shows the URL as the title until the page reports its
 * own title.
 */
package com.talvinor.raychat.main.moments;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvinor.raychat.R;
import com.talvinor.raychat.ui.BaseActivity;

/**
 * 社交圈中的链接,在应用内打开
 */
public class MyWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_webview);
		final TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String url = getIntent().getStringExtra("url");
		// 链接可能以www.开头,没有协议
		if (url != null && !url.contains("://")) {
			url = "http://" + url;
		}
		tv_title.setText(url);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, links clicked in the page would leave for an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Replaces the URL shown in the title once the page has a title of its own.
				tv_title.setText(title);
			}
		});
		webView.loadUrl(url);
	}
}
