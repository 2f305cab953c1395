/*
 * Builds the exchange-details address from HttpAddress.LOGIN_IP, the itemsId extra and the stored
 * uid and token. It loads that address in a JavaScript-enabled WebView, with a loading dialog that
 * is dismissed on destroy.
 */
package com.misavex.activity.person;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.http.HttpAddress;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.view.LoadingWebViewClient;
import com.misavex.view.dialog.LoadingDialog;

/**
 * 积分兑换商品详情：按extra "itemsId"为登录用户打开商品页面（地址带uid和token，页面里兑换）
 */
public class ExchangeDetailsActivity extends BaseActivity {
	/** 兑换商品详情页 */
	public static final String EXCHANGE_DETAILS = HttpAddress.LOGIN_IP + "AppPage/exchangeDetails.html?itemsId=";
	private WebView wvExchangeDetails;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_product_details);
		initView();
	}

	private void initView() {
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("商品详情");
		String itemsId = getIntent().getStringExtra("itemsId");
		loadingDialog = new LoadingDialog(this);
		wvExchangeDetails = (WebView) findViewById(R.id.wv_exchange_details);
		wvExchangeDetails.getSettings().setJavaScriptEnabled(true);
		wvExchangeDetails.setWebViewClient(new LoadingWebViewClient(loadingDialog));
		// The query is plain string concatenation. For itemsId 12 it ends in "itemsId=12&uid="
		// followed by the uid, then "&token=" and the token. A missing extra puts the text "null"
		// in its place.
		wvExchangeDetails.loadUrl(EXCHANGE_DETAILS + itemsId + "&uid=" + BaseSharedPreferences.getInstance(this).getsUid()
				+ "&token=" + BaseSharedPreferences.getInstance(this).getToken());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}
}
