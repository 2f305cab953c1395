/*
 * Shows the outcome of a WeChat payment and lets the user retry or move on to the order. onCreate
 * builds the screen with the success panel, then passes the launching intent to the WeChat API,
 * which calls back onResp; onNewIntent does the same when this instance is reused. onResp swaps
 * the content panel to the success or failure layout according to the pay error code. The static
 * tag and obid, shared across instances, choose which detail screen opens and which order is paid
 * again. A retry posts the order id to the server, and onSuccess with flag 1 turns the returned
 * fields into a PayReq sent to WeChat, whose result arrives here again.
 */
package com.misavex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.MyMainActivity;
import com.misavex.R;
import com.misavex.activity.person.OrderDetailActivity;
import com.misavex.activity.person.RepairDetailActivity;
import com.misavex.bean.WxBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import okhttp3.Request;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler, View.OnClickListener, ResultCallBack {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	private LinearLayout contentLayout;
	private Button homeBtn;
	private Button pursueBtn;
	/**
	 * Any value other than "repair", null included, sends the follow-up buttons to the order
	 * detail screen.
	 */
	public static String tag;//"repair" 时跳转维修订单详情
	/**
	 * Passed as the "obid" extra to the detail screens and sent to the server on retry.
	 */
	public static String obid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_success);
		// The success panel is shown before any response is handled, so an intent carrying no pay
		// response leaves it showing.
		initView();
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Dispatches any WeChat request or response carried by the intent to onReq or onResp on
		// this instance.
		api.handleIntent(getIntent(), this);
		ExitManager.getInstance().addActivity(this);
	}

	private void initView() {
		TextView titleTv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
		titleTv.setText("支付成功");
		Button backBtn = (Button) findViewById(R.id.activity_person_common_title_back_btn);
		backBtn.setOnClickListener(this);
		Button setBtn = (Button) findViewById(R.id.activity_person_common_title_set_btn);
		setBtn.setVisibility(View.GONE);
		contentLayout = (LinearLayout) findViewById(R.id.activity_pay_content_layout);
		addSuccess();
	}

	private void addSuccess(){
		// Clearing first lets repeated calls replace the panel instead of stacking a second one.
		contentLayout.removeAllViews();
		((TextView) findViewById(R.id.activity_person_common_title_title_tv)).setText("支付成功");
		View v = LayoutInflater.from(this).inflate(R.layout.activity_pay_order_success, null);
		homeBtn = (Button) v.findViewById(R.id.activity_order_success_home_btn);
		homeBtn.setOnClickListener(this);
		pursueBtn = (Button) v.findViewById(R.id.activity_order_success_pursue_btn);
		pursueBtn.setOnClickListener(this);
		contentLayout.addView(v);
	}
	
	private void addFailed(){
		contentLayout.removeAllViews();
		((TextView) findViewById(R.id.activity_person_common_title_title_tv)).setText("支付失败");
		View v = LayoutInflater.from(this).inflate(R.layout.activity_pay_failed, null);
		Button orderBtn = (Button) v.findViewById(R.id.activity_order_failed_order_btn);
		orderBtn.setOnClickListener(this);
		Button payBtn = (Button) v.findViewById(R.id.activity_order_failed_pay_btn);
		payBtn.setOnClickListener(this);
		contentLayout.addView(v);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent returning the newest intent rather than the one that created the
		// activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// Responses of other types leave the screen unchanged; among pay responses, -1 and -2 both
		// show the failure panel.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			/*
			 * 0成功 -1错误 -2用户取消
			 */
			if (resp.errCode == 0) {
				addSuccess();
				return;
			} else if (resp.errCode == -1){
				addFailed();
				return;
			} else if (resp.errCode == -2){
				addFailed();
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_order_success_home_btn:
			//返回首页
			Intent homeIntent = new Intent(this,MyMainActivity.class);
			// If the main screen is already in the task, the activities above it are closed and it
			// comes to the front.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			break;
		case R.id.activity_order_success_pursue_btn:
			//跟踪订单
			if ("repair".equals(tag)) {
				Intent intent = new Intent(this,RepairDetailActivity.class);
				intent.putExtra("obid", obid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,OrderDetailActivity.class);
				intent.putExtra("obid", obid);
				startActivity(intent);
			}
			break;
		case R.id.activity_order_failed_order_btn:
			//返回订单
			if ("repair".equals(tag)) {
				Intent intent = new Intent(this,RepairDetailActivity.class);
				intent.putExtra("obid", obid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,OrderDetailActivity.class);
				intent.putExtra("obid", obid);
				startActivity(intent);
			}
			break;
		// Both branches request fresh payment parameters for the same obid.
		case R.id.activity_order_failed_pay_btn:
			if ("repair".equals(tag)) {
				wxPay(obid);
			} else {
				wxPay(obid);
			}
			break;
		case R.id.activity_person_common_title_back_btn:
			finish();
			break;
		}
	}

	// 微信支付
	private void wxPay(final String obid) {
		RequestParams params = new RequestParams();
		// The request carries the stored user id and token together with the order id.
		Map<String, String> requestParams = params.wxPay(
				BaseSharedPreferences.getInstance(this).getsUid(),
				BaseSharedPreferences.getInstance(this).getToken(), obid);
		OKHttpUtils.getInstance();
		// Flag 1 is returned with the response so onSuccess can tell this call apart.
		OKHttpUtils.postAsync(
				this,
				"https://api.example/api2.0/SEVALOAPI.svc/Json/WeixinPayNotify",
				requestParams, this, true, 1);
	}

	@Override
	public void onSuccess(String result, int flag) {
		// Only flag 1 is handled; other flags are ignored.
		switch (flag) {
		case 1:
			WxBean mWxBean = JSON.parseObject(result,WxBean.class);
			// A code of "1" marks success, and only the first entry of items is used.
			if (mWxBean.code.equals("1")) {
				WxBean.WxModel model = mWxBean.items.get(0);
				toWx(model);
			}
			break;
		}
	}

	private void toWx(WxBean.WxModel model) {
		// A separate local instance, registered with the app id before the request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false); // 初始化微信api
		api.registerApp("YOUR_WX_APP_ID"); // 注册appid
		// Each field is copied unchanged from the server response because the sign covers these
		// values.
		PayReq request = new PayReq();
		request.appId = model.appid;
		request.partnerId = model.partnerid;
		request.prepayId = model.prepayid;
		request.nonceStr = model.noncestr;
		request.timeStamp = model.timestamp;
		request.packageValue = model.packageValue;
		request.sign = model.sign;
		// WeChat delivers the payment result back to this activity as a new intent, handled by
		// onCreate or onNewIntent.
		api.sendReq(request); // 发起请求
	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {

	}

}
