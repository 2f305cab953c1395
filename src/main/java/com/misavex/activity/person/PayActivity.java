/*
 * Drives the payment-method screen for one order: the extras give the order id, amount, order type
 * and a ConfirmOrderBean whose first item lists a price and title per method. Tapping a method row
 * calls setImag, which highlights it, records the choice in payType and shows that method's price.
 * The pay button sends a request whose tag (1 WeChat, 2 on-site, 3 Alipay) routes the reply in
 * onSuccess. There it either hands a signed request to the WeChat SDK, opens PaySuccessActivity,
 * or runs Alipay's PayTask on a worker thread whose result comes back through mHandler.
 */
package com.misavex.activity.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.misavex.R;
import com.misavex.base.BaseBean;
import com.misavex.bean.ConfirmOrderBean;
import com.misavex.bean.PayResult;
import com.misavex.bean.ProductModel;
import com.misavex.bean.WxBean;
import com.misavex.bean.ZFBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class PayActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {

	private LinearLayout wxLayout;
	private ImageView wxImag;
	private LinearLayout zfLayout;
	private ImageView zfImag;
	private LinearLayout ylLayout;
	private ImageView ylImag;
	private LinearLayout sceneLayout;
	private ImageView sceneImag;
	private Button payBtn;
	
	private TextView moneyTv;
	private TextView wxTv;
	private TextView zfTv;
	
	private TextView wx_line_tv,zf_line_tv,yl_line_tv;
	
	/**
	 * Selection code set by setImag: "0" WeChat, "1" Alipay, "2" UnionPay, "3" on-site, "4"
	 * nothing chosen yet. It starts at "4", so pressing pay first only shows a toast. These codes
	 * differ from ProductModel.payType, where "1", "2" and "3" mean WeChat, Alipay and on-site.
	 */
	private String payType = "4";
	
	/**
	 * The three price strings are filled once in initView, already prefixed with the currency
	 * sign, and are swapped into moneyTv by setImag.
	 */
	private String moneyStr, scenePriceStr, zfPriceStr, wxPriceStr;
	private ConfirmOrderBean confirmBean;
	
	private List<ProductModel> productList = new ArrayList<ProductModel>();
	
	private String obId;
	private String obType; // obType=1 支持现场支付
	
	private IWXAPI api;
	
	/**
	 * Value of Message.what that marks an Alipay result posted from the pay thread to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	public static final String IS_NEED_CLICK="isNeedClick";//现场支付不可以点击
	
	/**
	 * Built with no Looper argument in a field initialiser, so it is bound to the thread that
	 * creates the activity, the main thread, and its UI work runs there even though PayTask ran
	 * elsewhere.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw result string returned by PayTask.pay in zfPay(ZFModel).
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					Intent intent1 = new Intent(PayActivity.this, PaySuccessActivity.class);
					intent1.putExtra("tag", "success");
					intent1.putExtra("obId", obId);
					startActivity(intent1);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 支付结果确认中
					Toast.makeText(PayActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Intent intent1 = new Intent(PayActivity.this, PaySuccessActivity.class);
					intent1.putExtra("tag", "failed");
					intent1.putExtra("obId", obId);
					startActivity(intent1);
				}
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pay);
		api = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID");
		initView();
		ExitManager.getInstance().addActivity(this);
	}
	@SuppressLint("ResourceAsColor")
	private void initView(){
		// Every extra read here must be present: confirmBean.items needs at least one entry, and
		// obType must be non-null because equals is called on it below.
		obId = (String) getIntent().getSerializableExtra("obId");
		moneyStr = (String) getIntent().getSerializableExtra("money");
		obType = (String) getIntent().getSerializableExtra("obType");
		confirmBean = (ConfirmOrderBean) getIntent().getSerializableExtra("product");
		productList = confirmBean.items.get(0).payTypeList;
		
		setTitle("支付方式");
		setRightVisiable(View.GONE);
		setBaseListener(this);
		
		moneyTv = (TextView) findViewById(R.id.activity_pay_money_tv);
		
		wxLayout = (LinearLayout) findViewById(R.id.activity_pay_wx_layout);
		wxLayout.setOnClickListener(this);
		wxImag = (ImageView) findViewById(R.id.activity_pay_wx_imag);
		wx_line_tv = (TextView) findViewById(R.id.activity_pay_wx_line_tv);
		
		zfLayout = (LinearLayout) findViewById(R.id.activity_pay_zf_layout);
		zfLayout.setOnClickListener(this);
		zfImag = (ImageView) findViewById(R.id.activity_pay_zf_imag);
		zf_line_tv = (TextView) findViewById(R.id.activity_pay_zf_line_tv);
		
		ylLayout = (LinearLayout) findViewById(R.id.activity_pay_yl_layout);
		ylLayout.setOnClickListener(this);
		ylImag = (ImageView) findViewById(R.id.activity_pay_yl_imag);
		yl_line_tv = (TextView) findViewById(R.id.activity_pay_yl_line_tv);
		
		sceneLayout = (LinearLayout) findViewById(R.id.activity_pay_scene_layout);
		sceneLayout.setOnClickListener(this);
		sceneImag = (ImageView) findViewById(R.id.activity_pay_scene_imag);
		
		payBtn = (Button) findViewById(R.id.activity_pay_pay_btn);
		payBtn.setOnClickListener(this);
		
		wxTv = (TextView) findViewById(R.id.activity_pay_wx_tv);
		zfTv = (TextView) findViewById(R.id.activity_pay_zf_tv);
		
		moneyTv.setText("\uffe5" + moneyStr);
		
		if(productList.size() > 0){
			for(int i=0; i<productList.size(); i++){
				ProductModel productModel = productList.get(i);
				// This local shadows the payType field and holds ProductModel codes. A method
				// missing from the list leaves its price string null.
				String payType = productModel.payType;
				if(payType.equals("1")){
					wxPriceStr = "\uffe5" + productModel.payPrice;
					wxTv.setText(productModel.payTitle);
				}else if(payType.equals("2")){
					zfPriceStr = "\uffe5" + productModel.payPrice;
					zfTv.setText(productModel.payTitle);
				}else if(payType.equals("3")){
					scenePriceStr = "\uffe5" + productModel.payPrice;
				}
			}
		}
		
		// "4" matches none of setImag's branches, so no row is highlighted, nothing is reset, and
		// payType keeps its initial "4".
		setImag("4");
		
		//现场支付
		if(obType.equals("1")){
			sceneLayout.setVisibility(View.VISIBLE);
		}else{
			sceneLayout.setVisibility(View.GONE);
		}
		//现场支付不可点击
		if(getIntent().getBooleanExtra(IS_NEED_CLICK, false)){
			sceneLayout.setBackgroundColor(getResources().getColor(R.color.xm_line_color));
			sceneLayout.setOnClickListener(null);
		}
		
	}
	
	@Override
	public void onClick(View view) {
		// Row clicks only change the selection; just the pay button sends a request, chosen by the
		// current payType.
		switch (view.getId()) {
		case R.id.activity_pay_wx_layout:
			setImag("0");
			break;

		case R.id.activity_pay_zf_layout:
			setImag("1");
			break;
			
		case R.id.activity_pay_yl_layout:
			setImag("2");
			break;
			
		case R.id.activity_pay_scene_layout:
			setImag("3");
			break;
			
		case R.id.activity_pay_pay_btn:
			// The static tag is set before dispatch. PaySuccessActivity reads the same field to
			// choose between the repair and order detail screens.
			if(obType.equals("1")){
				WXPayEntryActivity.tag = "order";
			}else{
				WXPayEntryActivity.tag = "repair";
			}
			if(payType.equals("0")){
				// Only the WeChat path also stores the order id in WXPayEntryActivity's static
				// field.
				WXPayEntryActivity.obid = obId;
				wxPay(obId);
			}else if(payType.equals("1")){
				zfPay(obId);
			}else if(payType.equals("2")){
				
			}else if(payType.equals("3")){
				scenePay(obId);
			}else if(payType.equals("4")){
				ToastUtils.getInstance().makeText(PayActivity.this, "请选择支付方式");
				// Returning here skips super.onClick, unlike every other case.
				return;
			}
			break;

		case R.id.activity_person_common_title_back_btn:
			finish();
			break;
		}
		super.onClick(view);
	}
	
	/**
	 * wxPay, scenePay and zfPay(String) build the same parameter map from the stored user id,
	 * token and order id. They differ only in endpoint and in the last argument (1, 2 or 3), which
	 * onSuccess switches on.
	 */
	private void wxPay(String obId){
		RequestParams params = new RequestParams();
		Map<String, String> map = params.wxPay(BaseSharedPreferences.getInstance(this).getsUid(), 
				BaseSharedPreferences.getInstance(this).getToken(), obId);
		OKHttpUtils.postAsync(PayActivity.this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/WeixinPayNotify", map, this, true,1);
	}
	
	private void scenePay(String obId){
		RequestParams params = new RequestParams();
		Map<String, String> map = params.wxPay(BaseSharedPreferences.getInstance(this).getsUid(), 
				BaseSharedPreferences.getInstance(this).getToken(), obId);
		OKHttpUtils.postAsync(PayActivity.this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/OffinePayNotify", map, this, true,2);
	}
	
	/**
	 * Each branch marks one of the four icons selected and the rest unselected, then stores the
	 * code. The UnionPay branch leaves moneyTv showing whichever amount was there before.
	 */
	private void setImag(String typeStr) {
		if (typeStr.equals("0")) {
			// 微信
			wxImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_select_imag));
			zfImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			ylImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			sceneImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			payType = "0";
			moneyTv.setText(wxPriceStr);
		} else if (typeStr.equals("1")) {
			// 支付宝
			wxImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			zfImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_select_imag));
			ylImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			sceneImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			payType = "1";
			moneyTv.setText(zfPriceStr);
		} else if (typeStr.equals("2")) {
			// 银联
			wxImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			zfImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			ylImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_select_imag));
			sceneImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			payType = "2";
		} else if (typeStr.equals("3")) {
			wxImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			zfImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			ylImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_unselect_imag));
			sceneImag.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dialog_pay_select_imag));
			payType = "3";
			moneyTv.setText(scenePriceStr);
		}
	}
	
	/**
	 * Builds a fresh IWXAPI and registers the app id before sending, then copies each field of the
	 * server's signed prepay reply into PayReq unchanged.
	 */
	private void toWx(WxBean.WxModel wx) {
		IWXAPI api = null;
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
				false);
		api.registerApp("YOUR_WX_APP_ID");
		PayReq req = new PayReq();
		req.appId = wx.appid;
		req.partnerId = wx.partnerid; // 商家id
		req.prepayId = wx.prepayid; // 预支付交易会话id
		req.nonceStr = wx.noncestr;
		req.timeStamp = wx.timestamp;
		req.packageValue = wx.packageValue;
		req.sign = wx.sign;
		api.sendReq(req);
	}
	
	private void zfPay(String obId){
		RequestParams params = new RequestParams();
		Map<String, String> map = params.wxPay(BaseSharedPreferences.getInstance(this).getsUid(), 
				BaseSharedPreferences.getInstance(this).getToken(), obId);
		OKHttpUtils.postAsync(PayActivity.this, "https://api.repair-service.example/exm_api2.0//SEVALOAPI.svc/Json/AliPayNotify", map, this, true,3);
	}
	

	
	/**
	 * Joins the server's order string with the URL-encoded signature and sign type. For example
	 * orderInfo "a=1" and sign "x+y" give a=1&sign="x%2By"&sign_type="RSA". If encoding throws,
	 * the raw sign is used.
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
				PayTask alipay = new PayTask(PayActivity.this);
				// PayTask.pay runs on the new thread so the main thread is not held while the
				// Alipay flow runs; the result string is handed back through mHandler.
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

	/**
	 * Each reply is acted on only when its code is "1", and then only items.get(0) is used, so a
	 * successful reply with no items would throw.
	 */
	@Override
	public void onSuccess(String result, int tag) {
		switch (tag) {
		case 1:
			WxBean wxBean = JSON.parseObject(result, WxBean.class);
			if (wxBean.code.equals("1")) {
				WxBean.WxModel wx = wxBean.items.get(0);
				toWx(wx);
			}
			break;
			
		// On-site payment has no SDK step: server confirmation alone opens PaySuccessActivity with
		// tag "order", which shows the order-placed panel.
		case 2:
			BaseBean baseBean = JSON.parseObject(result, BaseBean.class);
			if (baseBean.getCode().equals("1")) {
				// Repeats the static tag assignment made in onClick, so it is set again on arrival
				// at PaySuccessActivity.
				if(obType.equals("1")){
					WXPayEntryActivity.tag = "order";
				}else{
					WXPayEntryActivity.tag = "repair";
				}
				Intent intent = new Intent(this,PaySuccessActivity.class);
				intent.putExtra("obId", obId);
				intent.putExtra("tag", "order");
				startActivity(intent);
			}
			break;
			
		case 3:
			ZFBean zfBean = JSON.parseObject(result, ZFBean.class);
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
	
	@Override
	public void setBack() {
		finish();
	}

	@Override
	public void setRight() {
		
	}

	/**
	 * Called through PersonBaseActivity.BaseListener, like setBack and setRight above.
	 */
	@Override
	public void refreshLoad() {
		setConnectVisiable();
		
	}

}
