/*
 * Shows one repair order: it reads the order id from the launching intent, asks the server for
 * that order's detail, fills the text fields from the reply, works out a state keyword and
 * restyles a four-step progress header and the action buttons from it. The keyword in stateType is
 * shared state: updateState writes it, and updateHead and onClick read it. So updateHead must run
 * after updateState, and what a button does depends on the last detail loaded. Server replies come
 * back through onSuccess, told apart by the integer flag given to postAsync: 1 for order detail, 2
 * for the fault tag list, 3 for confirming service.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.BugAdapter;
import com.misavex.base.BaseBean;
import com.misavex.bean.OrderDetailModel;
import com.misavex.bean.ProductModel;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.TagCloudLayout;
import com.misavex.view.dialog.OrderCancelDialog;
import com.misavex.view.dialog.OrderPayDialog;
import com.misavex.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class RepairDetailActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {
	private ImageView unPayImag;
	private TextView unPayTv;
	private ImageView waitImag;
	private TextView waitTv;
	private ImageView getImag;
	private TextView getTv;
	private ImageView finishImag;
	private TextView finishTv;
	private LinearLayout phoneLayout;
	private TextView phoneTv;
	private LinearLayout addressLayout;
	private ImageView mIvAddress;
	private TextView addressTv;
	private TextView timeTv;
	private TextView deviceTv;
	private TextView masterTv;
	private TagCloudLayout descriptionLayout;
	private TextView remarkTv;
	private LinearLayout numLayout;
	private TextView numTv;
	private TextView orderTv;
	private Button acceptBtn;
	private LinearLayout toPayLayout;
	private Button commentBtn;
	/**
	 * Read from the "obid" intent extra; reused for the detail request, the pay dialog, service
	 * confirmation and the comment screen.
	 */
	private String orderId;
	private Button payBtn;
	private TextView unPayMoneyTv;
	private Button callBtn;
	private EditText distanceEt;
	private TextView payTypeTv;
	/**
	 * Stays empty until the first detail reply. While empty, no updateHead branch matches, and the
	 * comment button case in onClick takes no action.
	 */
	private String stateType="";
	private LinearLayout unPayLayout;
	private LinearLayout waitLayout;
	private LinearLayout getLayout;
	private LinearLayout finishLayout;
	/**
	 * First item of the last successful detail reply; null before it arrives, yet the pay and
	 * comment button cases read its fields.
	 */
	private OrderDetailModel.OrderDetail orderItem;
	/**
	 * Contact number taken from serverPhone; the call button refuses to open the dialog while it
	 * is empty.
	 */
	private String masterMobileStr;
	/**
	 * Replaced by the reply's PayTypeList on each detail load, then handed to the pay dialog.
	 */
	private List<ProductModel> productList=new ArrayList<ProductModel>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content layout must be set before initView, because every findViewById there looks
		// inside it.
		setContentLayout(R.layout.activity_order_repair_details);
		initView();
		ExitManager.getInstance().addActivity(this);
	}
	private void initView() {
		// The cast needs the extra to have been put as a String; if the extra is absent, orderId
		// is null.
		orderId = (String) getIntent().getSerializableExtra("obid");
		setTitle("订单详情"); 
		setRightVisiable(View.GONE);
		// Registers this activity as the base listener; its setBack, setRight and refreshLoad are
		// implemented at the end of the class.
		setBaseListener(this);
		unPayImag = (ImageView) findViewById(R.id.activity_order_repair_unpay_imag);
		unPayTv = (TextView) findViewById(R.id.activity_order_repair_unpay_tv);
		waitImag = (ImageView) findViewById(R.id.activity_order_repair_wait_imag);
		waitTv = (TextView) findViewById(R.id.activity_order_repair_wait_tv);
		getImag = (ImageView) findViewById(R.id.activity_order_repair_get_imag);
		getTv = (TextView) findViewById(R.id.activity_order_repair_get_tv);
		finishImag = (ImageView) findViewById(R.id.activity_order_repair_finish_imag);
		finishTv = (TextView) findViewById(R.id.activity_order_repair_finish_tv);
		mIvAddress = (ImageView) findViewById(R.id.iv_address);
		phoneLayout = (LinearLayout) findViewById(R.id.activity_order_repair_phone_layout);
		phoneTv = (TextView) findViewById(R.id.activity_order_repair_phone_tv);
		addressLayout = (LinearLayout) findViewById(R.id.activity_order_repair_address_layout);
		addressTv = (TextView) findViewById(R.id.activity_order_repair_address_tv);
		timeTv = (TextView) findViewById(R.id.activity_order_repair_time_tv);
		deviceTv = (TextView) findViewById(R.id.activity_order_repair_device_tv);
		masterTv = (TextView) findViewById(R.id.activity_order_repair_master_tv);
		descriptionLayout = (TagCloudLayout) findViewById(R.id.activity_order_repair_description_layout);
		remarkTv = (TextView) findViewById(R.id.activity_order_repair_remark_tv);
		numTv = (TextView) findViewById(R.id.activity_order_repair_num_tv);
		orderTv = (TextView) findViewById(R.id.activity_order_repair_order_tv);
		acceptBtn = (Button) findViewById(R.id.activity_repair_detail_accept_btn);
		numLayout = (LinearLayout) findViewById(R.id.activity_repair_detail_num_layout);
		toPayLayout = (LinearLayout) findViewById(R.id.activity_repair_detail_topay_layout);
		unPayMoneyTv = (TextView) findViewById(R.id.activity_repair_detail_unpay_money_tv);
		payBtn = (Button) findViewById(R.id.activity_repair_detail_pay_btn);
		// The pay, comment and call buttons all use this activity as listener, so their clicks
		// arrive in onClick.
		payBtn.setOnClickListener(this);
		commentBtn = (Button) findViewById(R.id.activity_repair_detail_comment_btn);
		commentBtn.setOnClickListener(this);
		callBtn = (Button) findViewById(R.id.activity_order_repair_call_btn);
		callBtn.setOnClickListener(this);
		distanceEt = (EditText) findViewById(R.id.activity_order_repair_distance_et);
		payTypeTv = (TextView) findViewById(R.id.activity_order_repair_paytype_tv);
		unPayLayout = (LinearLayout) findViewById(R.id.activity_order_repair_unpay_layout);
		waitLayout = (LinearLayout) findViewById(R.id.activity_order_repair_wait_layout);
		getLayout = (LinearLayout) findViewById(R.id.activity_order_repair_get_layout);
		finishLayout = (LinearLayout) findViewById(R.id.activity_order_repair_finish_layout);		
		// The request is sent last, after every view is bound, because the reply handler writes
		// into those views.
		orderDetail(orderId); 
		
	}


	/**
	 * Combines payType, payState, orderState, serverState and evatype into one keyword in
	 * stateType. payType is dereferenced first, so it must not be null; the other fields are read
	 * only on branches that test them. Codes not listed leave stateType as it was. Example:
	 * payType "1" with serverState "5" gives "finish" when evatype is "1" and "comment" otherwise.
	 */
	private void updateState(OrderDetailModel.OrderDetail repairItem) {
		String payState=repairItem.payState;
		String orderState=repairItem.orderState;
		String serverState=repairItem.serverState;
		String evaType=repairItem.evatype;
		String payType=repairItem.payType;
		if(payType.equals("1")) {//现场支付
			if(serverState.equals("1")) {//待接单
				stateType="wait";
			}else if(serverState.equals("2")) {//已接单
				stateType="wait";
			}else if(serverState.equals("3")) {//待服务
				stateType="service";
			}else if(serverState.equals("4")) {//待验收
				stateType="finish_service";
			}else if(serverState.equals("5")) {//已完成
				if(evaType.equals("1"))
				stateType="finish";
				else 
					stateType="comment";
			}
		}else if(payType.equals("0")) {
			//需要根据订单状态进行判断
			if(orderState.equals("0")) {//如果订单状态是0，说明订单已关闭
				stateType="close";
			}else {//不然都是已取消
				stateType="cancel";
			}
		}else {//非现场支付 在线支付
			// The orderState test runs after the serverState test and always assigns a value. So
			// for payState "1" the result is "close" or "cancel"; for example serverState "1" with
			// orderState "2" ends as "cancel".
			if(payState.equals("1")) {//待付款
				if(serverState.equals("1")||serverState.equals("2")) {
					stateType="wait";
				}
				if(orderState.equals("0")) {//如果订单状态是0，说明订单已关闭
					stateType="close";
				}else {//不然都是已取消
					stateType="cancel";
				}
			}else if(payState.equals("2")) {//已付款
				if(orderState.equals("3")&&serverState.equals("4")) {//待评价
					if(evaType.equals("1"))
					stateType="finish";
					else 
						stateType="comment";
				}else if(orderState.equals("1")&&serverState.equals("4")) {
					stateType="service";
				}
				if(serverState.equals("1")||serverState.equals("2")) {
					stateType="wait";
				}
				if(serverState.equals("5")) {//已完成
					if(evaType.equals("1"))
					stateType="finish";
					else 
						stateType="comment";
				}
			}
		}
		
	}
	/**
	 * Highlights one of four steps with yellow text and a yellow circle, and greys out the rest.
	 * It also toggles the pay bar, the order number row and the step layouts. If stateType matches
	 * no branch, every view keeps its layout defaults.
	 */
	private void updateHead() {
		// Highlights the first, unpaid step. It shows the pay bar and hides the order number row;
		// this branch never touches the comment button.
		if(stateType.equals("unpay")||stateType.equals("cancel")){//未付款和已取消一样
			unPayTv.setText("待付款");
			unPayTv.setTextColor(getResources().getColor(R.color.xm_yellow));
			unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
			waitTv.setText("待接单");
			waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			getTv.setText("已接单");
			getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			finishTv.setText("已完成");
			finishTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			numLayout.setVisibility(View.GONE);
			toPayLayout.setVisibility(View.VISIBLE);
			unPayLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.VISIBLE);
			getLayout.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.VISIBLE);
		}else if(stateType.equals("wait")){//待接单
			unPayTv.setText("待付款");
			unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			waitTv.setText("待接单");
			waitTv.setTextColor(getResources().getColor(R.color.xm_yellow));
			waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
			getTv.setText("已接单");
			getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			finishTv.setText("已完成");
			finishTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			numLayout.setVisibility(View.VISIBLE);
			toPayLayout.setVisibility(View.GONE);
			unPayLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
			getLayout.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.VISIBLE);
		}else if(stateType.equals("service")||stateType.equals("finish_service")){//待服务，待验收和一样
			unPayTv.setText("待付款");
			unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			waitTv.setText("待接单");
			waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			getTv.setText("已接单");
			getTv.setTextColor(getResources().getColor(R.color.xm_yellow));
			getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
			finishTv.setText("已完成");
			finishTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			numLayout.setVisibility(View.VISIBLE);
			toPayLayout.setVisibility(View.GONE);
			commentBtn.setVisibility(View.VISIBLE);
			commentBtn.setText("确认服务");
			unPayLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
			getLayout.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.VISIBLE);
		}else if(stateType.equals("comment")){//去评价
			unPayTv.setText("待付款");
			unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			waitTv.setText("待接单");
			waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			getTv.setText("已接单");
			getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			finishTv.setText("已完成");
			finishTv.setTextColor(getResources().getColor(R.color.xm_yellow));
			finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
			numLayout.setVisibility(View.VISIBLE);
			toPayLayout.setVisibility(View.GONE);
			commentBtn.setVisibility(View.GONE);
			unPayLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
			getLayout.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.VISIBLE);
		}else if(stateType.equals("finish")){//已完成
			unPayTv.setText("待付款");
			unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			waitTv.setText("待接单");
			waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			getTv.setText("已接单");
			getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			finishTv.setText("已完成");
			finishTv.setTextColor(getResources().getColor(R.color.xm_yellow));
			finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
			numLayout.setVisibility(View.VISIBLE);
			toPayLayout.setVisibility(View.GONE);
			commentBtn.setVisibility(View.VISIBLE);
			unPayLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
			getLayout.setVisibility(View.VISIBLE);
			finishLayout.setVisibility(View.VISIBLE);
		}else if(stateType.equals("close")) {//已关闭
			unPayTv.setText("待付款");
			unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			waitTv.setText("待接单");
			waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			getTv.setText("已接单");
			getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
			getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
			finishTv.setText("已关闭");
			finishTv.setTextColor(getResources().getColor(R.color.xm_yellow));
			finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
			numLayout.setVisibility(View.VISIBLE);
			toPayLayout.setVisibility(View.GONE);
			commentBtn.setVisibility(View.GONE);
			unPayLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);
			getLayout.setVisibility(View.GONE);
			finishLayout.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Needs orderItem to be loaded, because the price comes from netPrice. The dialog gets
	 * orderId, the literal "2" and the current productList, and its scene-pay option is hidden.
	 */
	private void createPayDialog() {
		final OrderPayDialog payDialog = new OrderPayDialog(this,orderId,"2");
		payDialog.setMoneyTv(orderItem.netPrice);
		payDialog.setProductList(productList);
		payDialog.setSceneVisiable(View.GONE);
		payDialog.setCanceledOnTouchOutside(true);
		payDialog.show();
		payDialog.setPayListener(new OrderPayDialog.PayListener() {
			
			@Override
			public void wxPay() {				
			}
			
			@Override
			public void zfPay() {				
				
			}
			
			@Override
			public void ylPay() {	
				
				
			}
			
			@Override
			public void toPay() {				
				
			}

			@Override
			public void scenePay() {		
				
			}
		});
	}
	/**
	 * Confirmation dialog of type "call", with blur behind it. Choosing think only closes it.
	 * Choosing sure closes it and starts ACTION_CALL with a tel: URI, which places the call
	 * directly and needs the CALL_PHONE permission.
	 */
	private void createCallDialog(final String mobileStr) {
		final  OrderCancelDialog cancelDialog = new OrderCancelDialog(this, R.style.order_dialog,
				"call");  
		Window window = cancelDialog.getWindow();  
		window.setFlags( WindowManager.LayoutParams.FLAG_BLUR_BEHIND,   
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);  
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
			
			@Override
			public void think() {
				cancelDialog.dismiss();
			}
			
			@Override
			public void sure() {
				cancelDialog.dismiss();
				Intent phoneIntent = new Intent(
						Intent.ACTION_CALL, Uri.parse("tel:"
						+ mobileStr));
				startActivity(phoneIntent);
			}
		});
		cancelDialog.show();
	}
	/**
	 * Sends the stored uid and token with the order id. Flag 1 routes the reply to the first case
	 * of onSuccess.
	 */
	private void orderDetail(String orderId) {
		RequestParams requestParams = new RequestParams();
		Map<String, String> detailParams = requestParams.orderDetail(
				BaseSharedPreferences.getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this).getToken(),orderId);
		OKHttpUtils.postAsync(this, "https://api.service.example/api2.0/SEVALOAPI.svc/Json/OrderDetails", detailParams, this,true,1);
	}
	
	/**
	 * Builds the fault tag request from stored preferences and posts it with flag 2, which has no
	 * case of its own in onSuccess.
	 */
	private void bugDes() {
		RequestParams requestParams = new RequestParams();
		Map<String, String> faultParams = requestParams.bugDes(
				BaseSharedPreferences.getInstance(this).getToken(),BaseSharedPreferences.getInstance(this).getToken());
		OKHttpUtils.postAsync(this, "https://api.service.example/api2.0/SEVALOAPI.svc/Json/GetFaultTagList", faultParams, this,true,2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_order_repair_call_btn:
			// The number is checked before the dialog opens, so an empty number shows a toast
			// saying the contact could not be found.
			if (AppUtil.isEmpty(masterMobileStr)) {
				ToastUtils.getInstance().makeText(this, "暂未查询到师傅的联系方式");
				return;
			} else {
				createCallDialog(masterMobileStr);
			}
			break;
		case R.id.activity_repair_detail_pay_btn:
			// These fields are static, so every instance shares them, and they keep whatever this
			// screen last wrote until something else changes them.
			WXPayEntryActivity.tag="repair";
			WXPayEntryActivity.obid=orderItem.obid;
			createPayDialog();
			break;
		case R.id.activity_repair_detail_comment_btn:
			// On-site payment orders waiting for acceptance cannot be confirmed here; the toast
			// says the technician must confirm first. The early return also skips super.onClick.
			if(stateType.equals("finish_service")) {
				ToastUtils.getInstance().makeText(this, "您这是现场支付的订单，需要保养师傅确认之后您才可以确认订单");
				return;
			}

			// service opens the confirm dialog, and finish opens the comment screen with order id,
			// tag, brand, model and price. Any other state does nothing.
			if(stateType.equals("service")) {
				createServiceDialog("service");
			}
			if(stateType.equals("finish")) {
				Intent commentIntent = new Intent(this, CommentActivity.class);
				commentIntent.putExtra("obid",orderId);
				commentIntent.putExtra("tag","repair");
				commentIntent.putExtra("brandName", orderItem.brandName);
				commentIntent.putExtra("modelName", orderItem.modelName);
				commentIntent.putExtra("netPrice", orderItem.netPrice);
				startActivity(commentIntent);
			}
			break;
		case R.id.activity_person_common_title_back_btn:
			finish();
			break;

		default:
			break;
		}
		// Reached after every case except the two early returns: an empty phone number, and the
		// finish_service state.
		super.onClick(v);
	}
	
	/**
	 * Reuses the call dialog class with the given tag. Confirming sends the service confirmation
	 * request before the dialog is dismissed.
	 */
	private void createServiceDialog(final String tag) {
		final  OrderCancelDialog cancelDialog = new OrderCancelDialog(this, R.style.order_dialog,
				tag);  
		Window window = cancelDialog.getWindow();  
		window.setFlags( WindowManager.LayoutParams.FLAG_BLUR_BEHIND,   
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);  
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
			
			@Override
			public void think() {
				cancelDialog.dismiss();
			}
			
			@Override
			public void sure() {
				sureService(orderId);
				cancelDialog.dismiss();
				
			}
		});
		cancelDialog.show();
	}
	/**
	 * Same uid, token and order id parameters as the detail request; flag 3 lets onSuccess disable
	 * the button once the server accepts.
	 */
	private void sureService(String orderId) {
		RequestParams requestParams = new RequestParams();
		Map<String, String> confirmParams = requestParams.sureService(
				BaseSharedPreferences.getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this).getToken(),orderId);
		OKHttpUtils.postAsync(this, "https://api.service.example/api2.0/SEVALOAPI.svc/Json/VerifyOrder", confirmParams, this, true,3);
		
	}
	@Override
	public void onSuccess(String response, int flag) {
		// Each reply is parsed as the model its flag implies; any other flag is ignored.
		switch (flag) {
		case 1:
			OrderDetailModel detailModel=JSON.parseObject(response, OrderDetailModel.class);
			// Views change only when code is "1". The first item is then read, so an empty items
			// list would throw.
			if(detailModel.code.equals("1")) {
				orderItem=detailModel.items.get(0);
				phoneTv.setText(detailModel.items.get(0).linkman+"  "+detailModel.items.get(0).linkPhone);
				addressTv.setText(detailModel.items.get(0).addressDetail);
				timeTv.setText(detailModel.items.get(0).serverTime);
				// Brand and model are joined with no separator, e.g. "X" and "Y1" show as "XY1".
				deviceTv.setText(detailModel.items.get(0).brandName+detailModel.items.get(0).modelName);
				numTv.setText(detailModel.items.get(0).obCode);
				orderTv.setText(detailModel.items.get(0).ordertime);
				unPayMoneyTv.setText("￥"+detailModel.items.get(0).netPrice);
				masterTv.setText(detailModel.items.get(0).serverName);
				distanceEt.setText("￥"+detailModel.items.get(0).mileageCost);
				String payType=detailModel.items.get(0).payType;
				masterMobileStr=detailModel.items.get(0).serverPhone;
				masterTv.setText(detailModel.items.get(0).serverName);
				productList=detailModel.items.get(0).PayTypeList;
				// payType maps 1 to on-site, 2 to WeChat, 3 to Alipay and 4 to UnionPay; any other
				// value, such as "0", leaves the label as laid out.
				if(payType.equals("1")) {
					payTypeTv.setText("现场支付");
				}else if(payType.equals("2")) {
					payTypeTv.setText("微信支付");
				}else if(payType.equals("3")) {
					payTypeTv.setText("支付宝支付");
				}else if(payType.equals("4")) {
					payTypeTv.setText("银联支付");
				}
				// The state must be derived before updateHead reads it, so these two calls keep
				// this order.
				updateState(detailModel.items.get(0));
				updateHead();
				// fault format: tags joined by "л", then "," and the remark
				String faultStr=detailModel.items.get(0).fault;
				// Example "AлBлC,noisy": tags A, B and C, and remark "noisy". split drops trailing
				// empty strings, so "AлB," has one part and gets an empty remark.
				if(faultStr.contains(",")) {
					String[] totalStr = faultStr.split(",");
					String[] lableArray  = totalStr[0].split("л");
					remarkTv.setText(totalStr.length > 1 ? totalStr[1] : "");
					if(faultStr.contains("л")) {
						BugAdapter adapter = new BugAdapter(this, lableArray);
						descriptionLayout.setAdapter(adapter);
					}else {
						// A comma with no tag separator is treated as plain remark text. For
						// example "A,noisy" becomes "Anoisy", which overwrites the remark set just
						// above.
						faultStr=faultStr.replace(",","");
						remarkTv.setText(faultStr);
					}
					
				}else  if(faultStr.contains("л")){
					String[] lableArray  = faultStr.split("л");
					BugAdapter adapter = new BugAdapter(this, lableArray);
					descriptionLayout.setAdapter(adapter);
					remarkTv.setVisibility(View.GONE);
				}
				
			}
			break;
		case 3:
			BaseBean sureBean=JSON.parseObject(response, BaseBean.class);
			// On code "1" the button is relabelled as service confirmed, disabled and greyed, so
			// the confirmation cannot be sent twice from this screen.
			if(sureBean.getCode().equals("1")) {
				commentBtn.setText("已确认服务");
				commentBtn.setEnabled(false);
				commentBtn.setTextColor(getResources().getColor(R.color.xm_black));
				commentBtn.setBackgroundColor(getResources().getColor(R.color.xm_dark_grey));
			}
			
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {
		
	}

	@Override
	public void setBack() {
		finish();
	}

	@Override
	public void setRight() {
		
	}
	@Override
	public void refreshLoad() {
		// Delegates to the base class's setConnectVisiable.
		setConnectVisiable();
	}

}
