/*
 * Builds the action bar from the "title" extra, falling back to the app name when it is absent,
 * and closes on the back image.
 */
package com.dorvebex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvebex.lujiatongpublic.R;
import com.dorvebex.utils.JsFunction;

/**
 * Shows the page of the "url" extra; links stay inside, and the page's JavaScript reaches JsFunction.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		findViewById(R.id.img_back).setOnClickListener(this);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tv_actionbar_title)).setText(title != null ? title : getString(R.string.app_name));
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Each navigation is loaded again through view.loadUrl and reported as handled by
		// returning true, which is how a clicked link ends up in this view and not in another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// Page scripts call the JsFunction object as window.webViewFuaction, and only because
		// JavaScript was enabled above; the activity, its context and this WebView are handed to
		// it.
		webView.addJavascriptInterface(new JsFunction(this, this, webView), "webViewFuaction");
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
