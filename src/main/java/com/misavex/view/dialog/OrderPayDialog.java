/*
 * Shows a bottom-anchored payment picker for an order and starts the chosen payment. Tapping an
 * option row calls setImag, which highlights that row, records payType ("0" to "3", with "4"
 * meaning nothing chosen yet) and shows the price that setProductList stored for it. The pay
 * button sends an async POST for the selected type, and the response returns to onSuccess with the
 * flag given to the request (1 WeChat, 2 on-site, 3 Alipay). onSuccess then hands prepay data to
 * the WeChat SDK, runs an Alipay PayTask on a worker thread whose result comes back through
 * mHandler, or opens PaySuccessActivity.
 */
package com.misavex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.misavex.R;
import com.misavex.activity.person.PaySuccessActivity;
import com.misavex.base.BaseBean;
import com.misavex.bean.PayResult;
import com.misavex.bean.ProductModel;
import com.misavex.bean.WxBean;
import com.misavex.bean.ZFBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ToastUtils;
import com.misavex.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class OrderPayDialog implements View.OnClickListener, ResultCallBack {

	private Dialog mDialog; 
	private View wxLayout; 
	private TextView wxLineTv,zfLineTv,ylLineTv,wxTv,zfTv,moneyTv;
	private ImageView wxImag,zfImag,ylImag,sceneImag;
	private LinearLayout sceneLayout,tipLayout;
	private Activity context;
	/**
	 * payType starts at "4", which the pay button treats as "no method chosen"; the three price
	 * strings stay null until setProductList fills them.
	 */
	private String payType="4",obid,obType,wxPriceStr,zfPriceStr,scenePriceStr;
	/**
	 * Message.what value the Alipay worker thread uses when posting its result to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private IWXAPI api;
	private PayListener payListener;
	
	public OrderPayDialog(Activity context,String obid,String obType){
		this.context=context;
		this.obType=obType;
		this.obid=obid;
		init();
		
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the dialog, so the
	 * Alipay worker thread can pass its result here and the activity is started on that looper's
	 * thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by PayTask.pay; only resultStatus
				// decides which branch runs below.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Success and failure both open PaySuccessActivity with the order id; the
					// "tag" extra ("success" or "failed") tells that screen which outcome to show.
					Intent intent = new Intent(context, PaySuccessActivity.class);
					intent.putExtra("tag", "success");
					intent.putExtra("obId", obid);
					context.startActivity(intent);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Intent intent = new Intent(context, PaySuccessActivity.class);
						intent.putExtra("tag", "failed");
						intent.putExtra("obId", obid);
						context.startActivity(intent);

					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	private void init(){
		api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER");
		// Inflated with a null parent because the Dialog becomes the container once setContentView
		// runs.
		View payView = LayoutInflater.from(context).inflate(R.layout.xm_common_dialog_pay, null);
		tipLayout=(LinearLayout) payView.findViewById(R.id.dialog_pay_tip_layout);
		wxLayout = payView.findViewById(R.id.dialog_pay_wx_layout);
		wxLayout.setOnClickListener(this);
		wxImag=(ImageView) payView.findViewById(R.id.dialog_pay_wx_imag);
		wxLineTv=(TextView) payView.findViewById(R.id.dialog_pay_wx_line_tv);
		
		LinearLayout zfLayout=(LinearLayout) payView.findViewById(R.id.dialog_pay_zf_layout);
		zfLayout.setOnClickListener(this);
		zfImag=(ImageView) payView.findViewById(R.id.dialog_pay_zf_imag);
		zfLineTv=(TextView) payView.findViewById(R.id.dialog_pay_zf_line_tv);
		
		LinearLayout ylLayout=(LinearLayout) payView.findViewById(R.id.dialog_pay_yl_layout);
		ylLayout.setOnClickListener(this);
		ylImag=(ImageView) payView.findViewById(R.id.dialog_pay_yl_imag);
		ylLineTv=(TextView) payView.findViewById(R.id.dialog_pay_yl_line_tv);
		
		sceneLayout=(LinearLayout) payView.findViewById(R.id.dialog_pay_scene_layout);
		sceneLayout.setOnClickListener(this);
		sceneImag=(ImageView) payView.findViewById(R.id.dialog_pay_scene_imag);
		
		moneyTv=(TextView) payView.findViewById(R.id.dialog_pay_money_tv);//钱
		wxTv=(TextView) payView.findViewById(R.id.dialog_pay_wx_tv);
		zfTv=(TextView) payView.findViewById(R.id.dialog_pay_zf_tv);
		Button payBtn=(Button) payView.findViewById(R.id.dialog_pay_pay_btn);
		payBtn.setOnClickListener(this);
		// Bottom gravity, zero decor padding and MATCH_PARENT width together make the dialog a
		// full-width sheet along the bottom edge.
		mDialog = new Dialog(context, R.style.order_dialog);
		Window window = mDialog.getWindow();
		mDialog.setContentView(payView);
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
	}
	/**
	 * Greys out the on-site row and removes its click listener, so that row can no longer select
	 * payType "3".
	 */
	public void setPayInvis(){
		sceneLayout.setBackgroundResource(R.color.xm_line_color);
		sceneLayout.setOnClickListener(null);
	}
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setSceneVisiable( int visi){
		sceneLayout.setVisibility(visi);
	}
	
	/**
	 * Shows the given amount with a yuan prefix; selecting a row later replaces it with that row's
	 * stored price.
	 */
	public void setMoneyTv(String moneyStr){
		moneyTv.setText("￥"+moneyStr);
	}
	
	/**
	 * Product payType codes "1", "2" and "3" map to the WeChat, Alipay and on-site prices, which
	 * differ from this dialog's own "0" to "3" row codes. A later entry of the same type
	 * overwrites an earlier one, unknown codes are skipped, an empty list leaves the prices null,
	 * and a null list throws on size().
	 */
	public void setProductList(List<ProductModel> productList){
		if(productList.size()>0){
			for (int i = 0; i < productList.size(); i++) {
				ProductModel productModel=productList.get(i);
				String payType=productModel.payType;
				if(payType.equals("1")){
					wxPriceStr="￥"+productModel.payPrice;
					wxTv.setText(productModel.payTitle);
				}else if(payType.equals("2")){
					zfPriceStr="￥"+productModel.payPrice;
					zfTv.setText(productModel.payTitle);
				}else if(payType.equals("3")){
					scenePriceStr="￥"+productModel.payPrice;
				}
				
			}
		}
	}
	
	/**
	 * Puts the same text on both the WeChat and the Alipay label.
	 */
	public void setWxTv(String wxStr){
		wxTv.setText(wxStr);
		zfTv.setText(wxStr);
	}
	
	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}
	
	public interface PayListener{
		void wxPay();
		void zfPay();
		void ylPay();
		void scenePay();
		void toPay();
	}
	
	public void setPayListener(PayListener payListener){
	}
	@Override
	public void onClick(View v) {
		// Row taps only record the selection and update the highlight; a payment starts only from
		// the pay button.
		switch (v.getId()) {
		case R.id.dialog_pay_wx_layout:
			if(payListener!=null){
				payListener.wxPay();
			}
			setImag("0");
			break;
		case R.id.dialog_pay_zf_layout:
			if(payListener!=null){
				payListener.zfPay();
			}
			setImag("1");
			break;
		case R.id.dialog_pay_yl_layout:
			if(payListener!=null){
				payListener.ylPay();
			}
			setImag("2");
			break;
		case R.id.dialog_pay_scene_layout:
			if(payListener!=null){
				payListener.scenePay();
			}
			setImag("3");
			break;
		case R.id.dialog_pay_pay_btn:
			// Sets a static field on WXPayEntryActivity before any request: "order" when obType is
			// "1", otherwise "repair".
			if (obType.equals("1")) {
				WXPayEntryActivity.tag="order";
			}else{
				WXPayEntryActivity.tag="repair";
			}
			// The WeChat and Alipay branches dismiss the dialog right after sending the request,
			// while the on-site branch leaves it open.
			if(payType.equals("0")){
				wxPay(obid);
				dismiss();
			}else if(payType.equals("1")){
				zfPay(obid);
				dismiss();
			}else if(payType.equals("2")){
				
			}else if(payType.equals("3")){
				scenePay(obid);
			}else if(payType.equals("4")){
				ToastUtils.getInstance().makeText(context, "请选择支付方式");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * typeStr selects row 0 to 3: that row gets the selected drawable and the others the
	 * unselected one, and among the first three rows the chosen underline turns yellow. Row "2"
	 * records payType but leaves the amount text as it was.
	 */
	private void setImag(String typeStr){
		if(typeStr.equals("0")){
			wxImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_select_imag));
			zfImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			ylImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			sceneImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			wxLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_yellow));
			zfLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_line_color));
			ylLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_line_color));
			payType="0";
			moneyTv.setText(wxPriceStr);
		}else if(typeStr.equals("1")){
			wxImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			zfImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_select_imag));
			ylImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			sceneImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			wxLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_line_color));
			zfLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_yellow));
			ylLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_line_color));
			payType="1";
			moneyTv.setText(zfPriceStr);
		}else if(typeStr.equals("2")){
			wxImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			zfImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			ylImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_select_imag));
			sceneImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			wxLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_line_color));
			zfLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_line_color));
			ylLineTv.setBackgroundColor(context.getResources().getColor(R.color.xm_yellow));
			payType="2";
		}else if(typeStr.equals("3")){
			wxImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			zfImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			ylImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_unselect_imag));
			sceneImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_pay_select_imag));
			payType="3";
			moneyTv.setText(scenePriceStr);
		}
	}
	
	/**
	 * 现场支付（选择）
	 * @param orderId
	 */
	private void scenePay(String orderId){
		// All three payment requests build the same parameters (uid, token, order id) through
		// requestParams.wxPay. Only the endpoint and the trailing flag differ, and that flag
		// routes the response in onSuccess.
		RequestParams requestParams=new RequestParams();
		Map<String, String> loginParams = requestParams.wxPay(BaseSharedPreferences.getInstance(context).getsUid(),
				BaseSharedPreferences.getInstance(context).getToken(),orderId);
		OKHttpUtils.getInstance().postAsync(context, "https://api.service-host.example/exm_api2.0/SEVALOAPI.svc/Json/OffinePayNotify", loginParams, this, true, 2);
	}
	
	/**
	 * 微信支付
	 * @param orderId
	 */
	private void wxPay(String orderId){
		RequestParams requestParams=new RequestParams();
		Map<String, String> loginParams = requestParams.wxPay(BaseSharedPreferences.getInstance(context).getsUid(),
				BaseSharedPreferences.getInstance(context).getToken(),orderId);
		OKHttpUtils.getInstance().postAsync(context, "https://api.service-host.example/exm_api2.0/SEVALOAPI.svc/Json/WeixinPayNotify", loginParams, this, true, 1);
	}
	
	private void zfPay(String orderId){
		RequestParams requestParams=new RequestParams();
		Map<String, String> loginParams = requestParams.wxPay(BaseSharedPreferences.getInstance(context).getsUid(),
				BaseSharedPreferences.getInstance(context).getToken(),orderId);
		OKHttpUtils.getInstance().postAsync(context, "https://api.service-host.example/exm_api2.0//SEVALOAPI.svc/Json/AliPayNotify", loginParams, this, true, 3);
	}
	
	/**
	 * 调用微信支付
	 * @param wxModel
	 */
	private void toWx(WxBean.WxModel wxModel){
		// Creates and registers a fresh SDK instance, then fills a PayReq field by field from the
		// first item the server returned.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false);
		// 将该app注册到微信
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		PayReq request = new PayReq();
		request.appId = wxModel.appid;
		request.partnerId = wxModel.partnerid;
		request.prepayId = wxModel.prepayid;
		request.nonceStr = wxModel.noncestr;
		request.timeStamp = wxModel.timestamp;
		request.packageValue =wxModel.packageValue;
		request.sign = wxModel.sign;
		msgApi.sendReq(request);
	}
	
	private void zfPay(final ZFBean.ZFModel zfModel){
		// Builds payInfo as orderInfo + &sign="<url-encoded sign>"&sign_type="RSA". For example,
		// orderInfo a=1 with sign ab+c gives a=1&sign="ab%2Bc"&sign_type="RSA". If encoding
		// throws, the raw sign is used.
		String orderInfo =zfModel.orderInfo;
		String sign =zfModel.sign;
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		// PayTask.pay blocks until the user finishes, so it runs on a new thread. The result
		// string is posted to mHandler as an SDK_PAY_FLAG message, which does the activity work.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	@Override
	public void onSuccess(String response, int flag) {
		// flag equals the int passed to postAsync. Each branch acts only when code is "1" and
		// otherwise does nothing. Only items.get(0) is used, so an empty items list throws.
		switch (flag) {
		case 1:
			WxBean wxBean=JSON.parseObject(response, WxBean.class);
			if(wxBean.code.equals("1")){
				WxBean.WxModel wxModel=wxBean.items.get(0);
				toWx(wxModel);
			}
			break;
		case 2:
			BaseBean baseBean=JSON.parseObject(response, BaseBean.class);
			if(baseBean.getCode().equals("1")){
				Intent intent = new Intent(context, PaySuccessActivity.class);
				intent.putExtra("tag", "success");
				intent.putExtra("obId", obid);
				context.startActivity(intent);
			}
			break;
		case 3:
			ZFBean zfBean=JSON.parseObject(response, ZFBean.class);
			if(zfBean.code.equals("1")){
				ZFBean.ZFModel zfModel=zfBean.items.get(0);
				zfPay(zfModel);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {
		
	}
	
}
