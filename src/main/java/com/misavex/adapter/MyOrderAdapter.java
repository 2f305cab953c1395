/*
 * Lists maintenance orders, each row showing device, price, a state label and icon, and an action
 * panel inflated into the row. updateState derives one state word from the order's pay type, pay
 * state, order state, service state and evaluation flag, and writes it into the shared field
 * stateType. getView and onClick both read that field right after calling updateState. The adapter
 * is its own click listener, and each clickable view carries its OrderItem as a tag. onClick opens
 * the detail or comment screen, shows a confirm dialog that posts ORDER_CANCEL or ORDER_SURE to
 * the handler, or opens the payment dialog.
 */
package com.misavex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.activity.person.CommentActivity;
import com.misavex.activity.person.OrderDetailActivity;
import com.misavex.bean.OrderItem;
import com.misavex.bean.ProductModel;
import com.misavex.fragment.MaintainFragment;
import com.misavex.utils.ToastUtils;
import com.misavex.view.dialog.OrderCancelDialog;
import com.misavex.view.dialog.OrderPayDialog;
import com.misavex.wxapi.WXPayEntryActivity;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter implements View.OnClickListener{

	private int page = 1;
	/**
	 * Holds only the result of the last updateState call, not a per-row value, so it must be
	 * recomputed before each read.
	 */
	private String stateType = "";//当前条目的显示状态
	private Activity context;
	private List<OrderItem> list;
	private Handler handler;
	//构造函数
	public MyOrderAdapter(Activity context,
						  List<OrderItem> list,
						  Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so a row in "close" or
		// an unmatched state keeps the panel as the layout defines it.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_myorder_maintain_list_item, null);
		ImageView stateImag = (ImageView) view.findViewById(R.id.activity_order_list_item_state_imag);
		TextView stateTv = (TextView) view.findViewById(R.id.activity_order_list_item_state_tv);
		ImageView typeImag = (ImageView) view.findViewById(R.id.activity_order_list_item_type_imag);
		TextView deviceTv = (TextView) view.findViewById(R.id.activity_order_list_item_device_tv);
		TextView moneyTv = (TextView) view.findViewById(R.id.activity_order_list_item_money_tv);
		LinearLayout desLayout = (LinearLayout) view.findViewById(R.id.activity_order_list_item_description_layout);
		// The tag carries the order to onClick, which reads it back with getTag.
		desLayout.setTag(list.get(position));
		desLayout.setOnClickListener(this);//查看详情
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.activity_order_list_item_content_layout);
		OrderItem orderItem = list.get(position);
		//设备名称
		deviceTv.setText(new StringBuilder().append(orderItem.brandName).append(orderItem.modelName).toString());
		moneyTv.setText("￥"+orderItem.netPrice);
		moneyTv.setText("￥"+orderItem.netPrice);
		//更新状态
		updateState(orderItem);
		// cancel fills the panel with cancel/pay buttons, the service states with the confirm
		// button and finish with a comment button. wait and comment empty it. close leaves the
		// inflated layout as it is.
		if(stateType.equals("close")){
			stateTv.setText("已关闭");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_dark_grey));
			stateImag.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.activity_myorder_finish_imag));
		}else if(stateType.equals("cancel")){
			addUnpayView(contentLayout,orderItem);
			//未付款
			stateTv.setText("待付款");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_yellow));
			stateImag.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.activity_myorder_unfinish_imag));
		}else if( stateType.equals("wait")){
			contentLayout.removeAllViews();
			//待工程师接单
			stateTv.setText("等待工程师接单");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_yellow));
			stateImag.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.activity_myorder_unfinish_imag));
		}else if(stateType.equals("service") || stateType.equals("finish_service")){
			addServiceView(contentLayout,orderItem);
			stateTv.setText("已接单");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_yellow));
			stateImag.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.activity_myorder_unfinish_imag));
		}else if(stateType.equals("finish")){
			addCommentView(contentLayout,orderItem);
			stateTv.setText("已完成");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_dark_grey));
			stateImag.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.activity_myorder_finish_imag));
		}else if(stateType.equals("comment")){
			contentLayout.removeAllViews();
			stateTv.setText("已完成");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_dark_grey));
			stateImag.setBackgroundDrawable( context.getResources().getDrawable(R.drawable.activity_myorder_finish_imag));
		}
		return view;
	}

	//跟新订单的状态：根据支付类型、支付状态、订单状态和服务状态计算 stateType
	private void updateState(OrderItem repairItem) {
		// payType is dereferenced on every call and the other fields depending on the branch
		// taken, so a null in any field that is reached throws a NullPointerException.
		String payState = repairItem.payState;
		String orderState = repairItem.orderState;
		String serverState = repairItem.serverState;
		String evaType = repairItem.evatype;
		String payType = repairItem.payType;
		// An order no rule below matches shows no state, not the previous row's.
		stateType = "";

		// With payType "1" only serverState decides: 1 or 2 give wait, 3 service, 4
		// finish_service, 5 finish when evatype is "1" and comment otherwise, and any other value
		// leaves the state empty.
		if (payType.equals("1")) {
			if (serverState.equals("1") || serverState.equals("2")) {
				stateType = "wait";
			} else if (serverState.equals("3")) {
				stateType = "service";
			} else if (serverState.equals("4")){
				stateType = "finish_service";
			} else if (serverState.equals("5")){
				if (evaType.equals("1")) {
					stateType = "finish";
				}else {
					stateType = "comment";
				}
			}
		} else if (payType.equals("0")) {

			// With payType "0" only orderState matters: "0" gives close and anything else gives
			// cancel, whatever serverState is.
			if (orderState.equals("0")) {
				stateType = "close";
			}else {
				stateType = "cancel";
			}

		}else {
			if (payState.equals("1")) {
				// The orderState check after this always assigns, so this "wait" never survives;
				// e.g. serverState "2" with orderState "1" ends as cancel.
				if (serverState.equals("1") || serverState.equals("2")) {
					stateType = "wait";
				}
				if (orderState.equals("0")) {
					stateType = "close";
				} else {
					if (orderState.equals("3")) {
						if (evaType.equals("1")) {
							stateType = "finish";
						}else {
							stateType = "comment";
						}
					}else {
						stateType = "cancel";
					}
				}
			}
			else if (payState.equals("2")){
				// Later checks in this branch override the first: serverState 1 or 2 always gives
				// wait and 5 gives finish or comment. For example, orderState "2" with serverState
				// "4" matches nothing and stays empty.
				if (orderState.equals("3") && serverState.equals("4")) {
					if (evaType.equals("1")) {
						stateType = "finish";
					}else {
						stateType = "comment";
					}
				}else if (orderState.equals("1") && serverState.equals("4")) {
					stateType = "service";
				}

				if (serverState.equals("1") || serverState.equals("2")) {
					stateType = "wait";
				}
				if (serverState.equals("5")) {
					if (evaType.equals("1")) {
						stateType = "finish";
					}else {
						stateType = "comment";
					}
				}
			}
		}

	}

	//显示待付款
	private void addUnpayView(LinearLayout contentLayout, OrderItem model){
		// The panel is emptied before the new view is added, so a row never shows two action
		// panels.
		View unPayView = LayoutInflater.from(context).inflate(R.layout.activity_myorder_maintain_item_unpay, null);
		contentLayout.removeAllViews();
		contentLayout.addView(unPayView);
		// Both buttons carry the order as their tag so onClick knows which order was tapped.
		Button cancelBtn = (Button)unPayView.findViewById(R.id.dialog_cancal_cancel_btn);
		cancelBtn.setTag(model);
		cancelBtn.setOnClickListener(this);
		Button payBtn = (Button)unPayView.findViewById(R.id.dialog_cancal_pay_btn);
		payBtn.setTag(model);
		payBtn.setOnClickListener(this);
	}
	//显示评论或查看评论
	private void addCommentView(LinearLayout contentLayout, OrderItem model){
		View commentView = LayoutInflater.from(context).inflate(R.layout.activity_myorder_maintain_item_finish, null);
		contentLayout.removeAllViews();
		contentLayout.addView(commentView);
		Button commentBtn = (Button)commentView.findViewById(R.id.activity_myorder_maintain_comment_btn);
		commentBtn.setTag(model);
		commentBtn.setOnClickListener(this);
	}

	//显示服务中
	private void addServiceView(LinearLayout contentLayout, OrderItem model){
		View serviceView = LayoutInflater.from(context).inflate(R.layout.activity_myorder_maintain_item_service, null);
		contentLayout.removeAllViews();
		contentLayout.addView(serviceView);
		Button serviceBtn = (Button)serviceView.findViewById(R.id.activity_myorder_maintain_item_service_btn);
		serviceBtn.setTag(model);
		serviceBtn.setOnClickListener(this);
	}

	//点击取消或确认是按钮的时候,触发的方法
	private void createCancelDialog(final OrderItem model, final String tag) {
		// The same tag is passed to the dialog and used in sure(): "cancel" posts ORDER_CANCEL,
		// and any other tag, here "service", posts ORDER_SURE.
		final OrderCancelDialog cancelDialog = new OrderCancelDialog(context, R.style.order_dialog,tag);
		Window window = cancelDialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener(){
			@Override
			public void think() {
				cancelDialog.dismiss();
			}
			@Override
			public void sure() {
				Message msg = new Message();
				msg.obj = model;
				if (tag.equals("cancel")) {
					msg.what = MaintainFragment.ORDER_CANCEL;
				}else {
					msg.what = MaintainFragment.ORDER_SURE;
				}
				// The message is sent before the dialog is dismissed, with obj holding the
				// OrderItem.
				handler.sendMessage(msg);
				cancelDialog.dismiss();
			}
		});
		cancelDialog.show();

	}

	private void createPayDialog(String obId, String obType, String moneyStr, List<ProductModel> productList){
		final OrderPayDialog payDialog = new OrderPayDialog(context, obId, obType);
		payDialog.setMoneyTv(moneyStr);
		payDialog.setProductList(productList);
		payDialog.setCanceledOnTouchOutside(true);
		// The on-site payment option is made visible for every order paid from this list.
		payDialog.setSceneVisiable(View.VISIBLE);
		payDialog.show();
		// The listener is attached only after show(), so it is set while the dialog is already
		// open.
		payDialog.setPayListener(new OrderPayDialog.PayListener(){

			@Override
			public void wxPay() {
			}

			@Override
			public void toPay() {
			}

			@Override
			public void scenePay() {
			}

			@Override
			public void zfPay() {
			}

			@Override
			public void ylPay() {
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Every view routed here must have an OrderItem tag, or the cast fails.
		OrderItem model = (OrderItem)v.getTag();
		Intent detailIntent;
		Intent commentIntent;
		switch (v.getId()) {
			case R.id.activity_order_list_item_description_layout://点击查看详情
				// The state is recomputed for the clicked order only for the log line; the detail
				// screen receives just obid.
				updateState(model);
				Log.e("maintain:","stateType:" + stateType);
				detailIntent = new Intent(context, OrderDetailActivity.class);
				detailIntent.putExtra("obid", model.obid);
				context.startActivity(detailIntent);
				break;
			case R.id.dialog_cancal_cancel_btn://点击取消按钮
				createCancelDialog(model, "cancel");
				break;
			case R.id.dialog_cancal_pay_btn://点击支付按钮
				//父页面点击的标识
				WXPayEntryActivity.tag = "order";
				//保存订单id，仅供微信支付用
				WXPayEntryActivity.obid = model.obid;
				//拉取支付详情dialog
				createPayDialog(model.obid, model.orderType, model.netPrice, model.payTypeList);
				break;
			case R.id.activity_myorder_maintain_item_service_btn:
				// Recomputed because stateType holds whatever row was drawn last, not this order.
				// finish_service only shows a toast, service opens the confirm dialog, and other
				// states do nothing.
				updateState(model);
				if (stateType.equals("finish_service")) {
					ToastUtils.getInstance().makeText(context, "您这是现场支付的订单，需要保养师傅确认之后您才可以确认订单");
				}else if (stateType.equals("service")) {
					createCancelDialog(model, "service");
				}
				break;
			case R.id.activity_myorder_maintain_comment_btn://点击评论按钮

					// The comment screen gets the order id, the "maintain" tag, and the device and
					// price shown in the row.
					commentIntent = new Intent(context, CommentActivity.class);
					commentIntent.putExtra("obid", model.obid);
					commentIntent.putExtra("tag", "maintain");
					commentIntent.putExtra("brandName", model.brandName);
					commentIntent.putExtra("modelName", model.modelName);
					commentIntent.putExtra("netPrice", model.netPrice);
					context.startActivity(commentIntent);

				break;
			default:
				break;
		}
	}
	//刷新页面
	public void newsList(List<OrderItem> list){
		// Only the reference is replaced, so a later clean() empties the caller's new list in
		// place.
		this.list = list;
		notifyDataSetChanged();
	}
	//清空
	public void clean(){
		if(list.size() > 0){
			list.clear();
		}
		notifyDataSetChanged();
	}

	public int nextPage(){
		// Pre-increments, so the first call after construction or resetPage returns 2.
		return ++page;
	}
	public void resetPage(){
		page = 1;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
}
