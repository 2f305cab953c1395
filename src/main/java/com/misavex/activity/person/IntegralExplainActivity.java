/*
 * Loads HttpAddress.INTEGRALEXPLAN into a JavaScript-enabled WebView under a fixed title.
 * LoadingWebViewClient shows a loading dialog, which is dismissed when the activity is destroyed.
 */
package com.misavex.activity.person;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.http.HttpAddress;
import com.misavex.view.LoadingWebViewClient;
import com.misavex.view.dialog.LoadingDialog;

/**
 * 积分规则
 */
public class IntegralExplainActivity extends BaseActivity {
	private WebView webView;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_explain);
		initView();
	}

	private void initView() {
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("积分规则");
		loadingDialog = new LoadingDialog(this);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client holds the dialog, so the dialog must exist before the client is set and
		// before loadUrl starts the first page.
		webView.setWebViewClient(new LoadingWebViewClient(loadingDialog));
		webView.loadUrl(HttpAddress.INTEGRALEXPLAN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loadingDialog.dismiss();
	}
}
