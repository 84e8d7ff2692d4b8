/*
 * Loads the URL extra into a WebView with JavaScript and zoom controls enabled, and hides the
 * progress bar each time a page finishes. refresh shows the bar again and reloads the current
 * page, so the bar is visible only while a load is running.
 */
package com.calvalia.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wbcapp.android.R;

/**
 * Shows the page of a link node (the URL extra) in a WebView; links open inside the same view.
 */
public class LinkNodeActivity extends BaseActivity {

	private WebView mWebView;
	private ProgressBar progressBar;

	@Override
	protected void setContentView() {
		setContentView(R.layout.link_node_activity);
	}

	@Override
	protected void setViews() {
		super.setViews();
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mWebView is assigned only in setViews, so this load relies on super.onCreate having
		// already run it.
		mWebView.loadUrl(getIntent().getStringExtra("com.calvalia.android.intent.action.URL"));
	}

	@Override
	protected void refresh() {
		progressBar.setVisibility(View.VISIBLE);
		mWebView.reload();
	}
}
