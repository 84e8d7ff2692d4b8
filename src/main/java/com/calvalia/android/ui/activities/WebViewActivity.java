/*
 * Opens the URL extra in a WebView with JavaScript and zoom enabled, and the bare WebViewClient
 * keeps followed links inside this view instead of handing them to another app. It extends
 * Activity directly, so it has none of BaseActivity's view setup or refresh.
 */
package com.calvalia.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wbcapp.android.R;

/**
 * Plain full-screen WebView for caption links; the URL comes under the extra key
 * String.class.getName().
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(String.class.getName()));
	}
}
