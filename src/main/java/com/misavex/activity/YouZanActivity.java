/*
 * Opens a shop page in a JavaScript-enabled WebView. It uses the sign_url extra when that is
 * present and non-empty, and SHOP_URL otherwise. LoadingWebViewClient shows the loading dialog
 * during page loads, Back walks the WebView history first, and the dialog is dismissed on destroy.
 */
package com.misavex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.view.LoadingWebViewClient;
import com.misavex.view.dialog.LoadingDialog;

/**
 * 商城：有extra "sign_url"时打开该商品页，没有时打开商城首页
 */
public class YouZanActivity extends BaseActivity {
	/** 商城首页 */
	public static final String SHOP_URL = "https://api.service.example/AppPage/shop.html";
	private WebView wvYouzan;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youzan_activity);
		initView();
	}

	private void initView() {
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("商城");
		loadingDialog = new LoadingDialog(this);
		wvYouzan = (WebView) findViewById(R.id.wv_youzan);
		wvYouzan.getSettings().setJavaScriptEnabled(true);
		wvYouzan.setWebViewClient(new LoadingWebViewClient(loadingDialog));
		String url = getIntent().getStringExtra("sign_url");
		// Both a null and an empty extra fall back to the home page, so callers may leave the
		// extra out.
		if (url == null || url.length() == 0) {
			url = SHOP_URL;
		}
		wvYouzan.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退网页
		if (keyCode == KeyEvent.KEYCODE_BACK && wvYouzan.canGoBack()) {
			// Back leaves the screen only once the WebView has no earlier page.
			wvYouzan.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}
}
