/*
 * Loads the URL passed in the intent into a JavaScript-enabled WebView, and LoadingWebViewClient
 * drives a loading dialog. The is_browser flag decides whether tapped links stay in the WebView or
 * go to an external viewer. Back first steps through the page history before it leaves the screen.
 */
package com.misavex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.view.LoadingWebViewClient;
import com.misavex.view.dialog.LoadingDialog;

/**
 * 通用网页：加载extra "URL"，标题为"TITLE"；"is_browser"为true时页面里的链接交给系统浏览器打开，
 * 否则在本页内打开
 */
public class MyWebActivity extends BaseActivity {
	private WebView webView;
	private LoadingDialog loadingDialog;
	private boolean isBrowser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_web);
		initView();
	}

	private void initView() {
		String url = getIntent().getStringExtra("URL");
		String title = getIntent().getStringExtra("TITLE");
		isBrowser = getIntent().getBooleanExtra("is_browser", false);
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.xm_common_title_tv);
		// A missing title extra falls back to an empty string.
		titleTv.setText(title == null ? "" : title);
		loadingDialog = new LoadingDialog(this);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new LoadingWebViewClient(loadingDialog) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// When isBrowser is false, LoadingWebViewClient keeps its own link handling.
				if (!isBrowser) {
					return super.shouldOverrideUrlLoading(view, url);
				}
				// 交给系统浏览器
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// Returning true stops the WebView from also loading the link itself.
				return true;
			}
		});
		// Without a URL extra nothing is loaded and the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退网页
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// Consuming the key keeps the activity open while there is still web history.
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog that is still showing from outliving the activity.
		loadingDialog.dismiss();
	}
}
