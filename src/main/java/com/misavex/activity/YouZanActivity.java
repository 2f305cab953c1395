package com.misavex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.view.dialog.LoadingDialog;

/**
 * 商城：有extra "sign_url"时打开该商品页，没有时打开商城首页
 */
public class YouZanActivity extends BaseActivity {
	/** 商城首页 */
	public static final String SHOP_URL = "http://api.service.example/AppPage/shop.html";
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
		wvYouzan.setWebViewClient(new YouZanWebViewClient());
		String url = getIntent().getStringExtra("sign_url");
		if (url == null || url.length() == 0) {
			url = SHOP_URL;
		}
		wvYouzan.loadUrl(url);
	}

	private class YouZanWebViewClient extends WebViewClient {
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
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退网页
		if (keyCode == KeyEvent.KEYCODE_BACK && wvYouzan.canGoBack()) {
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
