/*
 * Ties a loading dialog to a WebView: each page start shows it and each page finish dismisses it.
 * Tapped links load in the same WebView.
 */
package com.misavex.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misavex.view.dialog.LoadingDialog;

/**
 * 网页加载时显示加载框，网页内的链接在本页面打开
 */
public class LoadingWebViewClient extends WebViewClient {
	private LoadingDialog loadingDialog;

	public LoadingWebViewClient(LoadingDialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		loadingDialog.show();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		loadingDialog.dismiss();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loadUrl marks the URL as handled, so the system does not hand it to
		// another app.
		return true;
	}
}
