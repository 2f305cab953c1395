/*
 * Shows the outcome of a payment for one order as a panel inside contentLayout: order placed,
 * paid, or failed, chosen by the "tag" extra. From the failed panel the user can retry with
 * Alipay. That fetches a signed order (request tag 3), runs PayTask on a worker thread, and
 * mHandler swaps the panel in place to success or failure. Detail buttons open the repair or order
 * detail screen according to the static WXPayEntryActivity.tag, and the home button returns to
 * MyMainActivity.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.misavex.MyMainActivity;
import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.bean.PayResult;
import com.misavex.bean.ZFBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Request;

public class PaySuccessActivity extends BaseActivity implements ResultCallBack {

	private LinearLayout contentLayout;
	private Button homeBtn;
	private Button pursueBtn;
	
	private String obId;
	/**
	 * One of "order", "success" or "failed"; it only picks the first panel shown, and later Alipay
	 * retries change the panel without updating it.
	 */
	private String tag;
	private static final int SDK_PAY_FLAG = 1;
	
	/**
	 * Unlike PayActivity's handler, this one does not start a new activity: it replaces the
	 * current panel by calling addSuccess or addFailed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					addSuccess();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 支付结果确认中
					Toast.makeText(PaySuccessActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					addFailed();
				}
				break;
			}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		initView();
		ExitManager.getInstance().addActivity(this);
	}
	
	/**
	 * The title is set to "支付成功" for every tag; only addFailed overwrites it. A null tag throws on
	 * equals, and an unknown tag leaves contentLayout empty.
	 */
	private void initView(){
		obId = (String) getIntent().getSerializableExtra("obId");
		tag = (String) getIntent().getSerializableExtra("tag");
		
		TextView titleTv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
		titleTv.setText("支付成功");
		Button backBtn = (Button) findViewById(R.id.activity_person_common_title_back_btn);
		backBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.activity_person_common_title_set_btn);
		rightBtn.setVisibility(View.GONE);
		
		contentLayout = (LinearLayout) findViewById(R.id.activity_pay_content_layout);
		
		
		if(tag.equals("order")){
			addOrder();
		}else if(tag.equals("failed")){
			addFailed();
		}else if(tag.equals("success")){
			addSuccess();
		}
		
	}
	
	/**
	 * addOrder and addSuccess inflate different layouts but share the same two button ids, so
	 * onClick handles both the same way; addOrder alone leaves the title unchanged.
	 */
	private void addOrder(){
		contentLayout.removeAllViews();
		View view = LayoutInflater.from(this).inflate(R.layout.activity_order_success, null);
		homeBtn = (Button) view.findViewById(R.id.activity_order_success_home_btn);
		homeBtn.setOnClickListener(this);
		pursueBtn = (Button) view.findViewById(R.id.activity_order_success_pursue_btn);
		pursueBtn.setOnClickListener(this);
		contentLayout.addView(view);
	}
	
	private void addSuccess(){
		// Clearing first matters after a retry, when a failed panel is already shown, so only one
		// panel is ever present.
		contentLayout.removeAllViews();
		((TextView) findViewById(R.id.activity_person_common_title_title_tv)).setText("支付成功");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_pay_order_success, null);
		homeBtn = (Button) view.findViewById(R.id.activity_order_success_home_btn);
		homeBtn.setOnClickListener(this);
		pursueBtn = (Button) view.findViewById(R.id.activity_order_success_pursue_btn);
		pursueBtn.setOnClickListener(this);
		contentLayout.addView(view);
	}
	
	/**
	 * The failed layout has its own button ids, handled in onClick as "view order" and "pay
	 * again".
	 */
	private void addFailed(){
		contentLayout.removeAllViews();
		((TextView) findViewById(R.id.activity_person_common_title_title_tv)).setText("支付失败");
		View view = LayoutInflater.from(this).inflate(R.layout.activity_pay_failed, null);
		Button homeBtn = (Button) view.findViewById(R.id.activity_order_failed_order_btn);
		homeBtn.setOnClickListener(this);
		Button pursueBtn = (Button) view.findViewById(R.id.activity_order_failed_pay_btn);
		pursueBtn.setOnClickListener(this);
		contentLayout.addView(view);
	}
	
	/**
	 * Same request as PayActivity's Alipay path: the stored user id, token and order id, with tag
	 * 3 routing the reply to onSuccess below.
	 */
	private void zfPay(String obId){
		RequestParams params = new RequestParams();
		Map<String, String> map = params.wxPay(BaseSharedPreferences.getInstance(this).getsUid(), 
				BaseSharedPreferences.getInstance(this).getToken(), obId);
		OKHttpUtils.getInstance();
		OKHttpUtils.postAsync(PaySuccessActivity.this, "https://api.repair-service.example/exm_api2.0//SEVALOAPI.svc/Json/AliPayNotify", map, this, true,3);
	}
	/**
	 * Same payInfo building and worker-thread PayTask call as in PayActivity; only the handler
	 * that receives the result differs.
	 */
	private void zfPay(final ZFBean.ZFModel zfModel) {
		String orderInfo = zfModel.orderInfo;
		String sign = zfModel.sign;
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"+ getSignType();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PaySuccessActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_order_success_home_btn:
			Intent intent = new Intent(PaySuccessActivity.this, MyMainActivity.class);
			// CLEAR_TOP removes activities above an existing MyMainActivity. ExitManager.exit() is
			// then called on the manager this screen and PayActivity register with in onCreate.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			ExitManager.getInstance().exit();
			break;

		case R.id.activity_order_success_pursue_btn:
			// If the static tag is empty, nothing happens; any value other than "repair" opens the
			// order detail screen.
			if(!AppUtil.isEmpty(WXPayEntryActivity.tag)){
				if(WXPayEntryActivity.tag.equals("repair")){
					Intent repairIntent = new Intent(PaySuccessActivity.this, RepairDetailActivity.class);
					repairIntent.putExtra("obid", obId);
					startActivity(repairIntent);
				}else{
					Intent orderIntent = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
					orderIntent.putExtra("obid", obId);
					startActivity(orderIntent);
				}
			}
			break;
			
		case R.id.activity_order_failed_order_btn:
			// Written as "repair".equals so a null static tag falls through to the order detail
			// screen instead of throwing.
			if("repair".equals(WXPayEntryActivity.tag)){
				Intent repairIntent = new Intent(PaySuccessActivity.this, RepairDetailActivity.class);
				repairIntent.putExtra("obid", obId);
				startActivity(repairIntent);
			}else{
				Intent orderIntent = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
				orderIntent.putExtra("obid", obId);
				startActivity(orderIntent);
			}
			
			break;
			
		case R.id.activity_order_failed_pay_btn:
			// Pay-again always retries with Alipay, whatever method was used before.
			zfPay(obId);
			break;
			
		case R.id.activity_person_common_title_back_btn:
			finish();
			break;

		}
		super.onClick(view);
	}

	@Override
	public void onSuccess(String result, int tag) {
		switch (tag) {
		case 3:
			ZFBean zfBean = JSON.parseObject(result, ZFBean.class);
			// Only code "1" leads on to PayTask, and only the first item is used.
			if(zfBean.code.equals("1")){
				ZFBean.ZFModel zfModel = zfBean.items.get(0);
				zfPay(zfModel);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(Request request, Exception e, int tag) {
		
	}

}
