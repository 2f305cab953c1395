/*
 * Lists repair orders: each row shows brand and model, net price, and a state label and icon
 * worked out from the order's pay, order and service codes, plus a block of buttons that depends
 * on that state. updateState turns those codes into the shared stateType string, which getView and
 * onClick read right after calling it. Row and button clicks reach onClick through view tags that
 * hold the RepairItem. From there the adapter opens the detail or comment screens, opens a pay
 * dialog, or opens a confirm dialog that posts ORDER_CANCEL or ORDER_SURE to the handler given at
 * construction. A page counter is kept here for callers that load the list in pages.
 */
package com.misavex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.misavex.activity.person.RepairDetailActivity;
import com.misavex.bean.ProductModel;
import com.misavex.bean.RepairItem;
import com.misavex.fragment.RepairFragment;
import com.misavex.utils.ToastUtils;
import com.misavex.view.dialog.OrderCancelDialog;
import com.misavex.view.dialog.OrderPayDialog;
import com.misavex.wxapi.WXPayEntryActivity;

import java.util.List;

public class RepairAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity context;
	private List<RepairItem> list;
	/**
	 * Page number for paged loading: it starts at 1, nextPage increments it before returning, and
	 * resetPage sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Last state computed by updateState. Every row and click shares it, so it holds the right
	 * value only directly after updateState has run for the item at hand.
	 */
	private String stateType = "";
	/**
	 * Receives the Message built in the cancel dialog's sure callback, with the RepairItem as obj.
	 */
	private Handler handler;

	public RepairAdapter(Activity context, List<RepairItem> list, Handler handler) {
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
		// Returns the position itself, not the RepairItem; rows reach their item through list and
		// view tags instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's default content and buttons.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_myorder_repair_list_item, null);
		ImageView stateImag = (ImageView) view.findViewById(R.id.activity_repair_list_item_state_imag);//状态
		TextView stateTv = (TextView) view.findViewById(R.id.activity_repair_list_item_state_tv);
		ImageView typeImag = (ImageView) view.findViewById(R.id.activity_repair_list_item_type_imag);
		TextView deviceTv = (TextView) view.findViewById(R.id.activity_repair_list_item_device_tv);
		TextView moneyTv = (TextView) view.findViewById(R.id.activity_repair_list_item_money_tv);//总价
		LinearLayout desLayout = (LinearLayout) view.findViewById(R.id.activity_repair_list_item_des_layout);
		// The item goes into the tag so that onClick can find it from the clicked view.
		desLayout.setTag(list.get(position));
		desLayout.setOnClickListener(this);

		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.activity_repair_list_item_content_layout);

		RepairItem repairItem = list.get(position);
		String payState = list.get(position).payState;
		String orderState = list.get(position).orderState;
		String serverState = list.get(position).serverState;
		String evatype = list.get(position).evatype;
		deviceTv.setText(repairItem.brandName + repairItem.modelName);
		moneyTv.setText("￥" + repairItem.netPrice);
		moneyTv.setText("￥" + repairItem.netPrice);
		// updateState writes the shared stateType field that the branch below reads, so it must
		// run first. If no rule matches, stateType is empty and the row shows no state.
		updateState(repairItem);
		// "cancel" (cancel and pay buttons), the service states (confirm button) and "finish"
		// (comment button) add content. "wait" and "comment" empty the content layout, and "close"
		// leaves it as inflated.
		if (stateType.equals("close")) {
			stateTv.setText("已关闭");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_dark_grey));
			stateImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_myorder_finish_imag));
		} else if (stateType.equals("cancel")) {
			addUnpayView(contentLayout, repairItem);
			stateTv.setText("待付款");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_yellow));
			stateImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_myorder_unfinish_imag));
		} else if (stateType.equals("wait")) {
			contentLayout.removeAllViews();
			stateTv.setText("等待工程师接单");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_yellow));
			stateImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_myorder_unfinish_imag));
		} else if (stateType.equals("service") || stateType.equals("finish_service")) {
			addServiceView(contentLayout, repairItem);
			stateTv.setText("已接单");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_yellow));
			stateImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_myorder_unfinish_imag));

		} else if (stateType.equals("finish")) {
			addCommentView(contentLayout, repairItem);
			stateTv.setText("已完成");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_dark_grey));
			stateImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_myorder_finish_imag));
		} else if (stateType.equals("comment")) {
			contentLayout.removeAllViews();
			stateTv.setText("已完成");
			stateTv.setTextColor(context.getResources().getColor(R.color.xm_dark_grey));
			stateImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_myorder_finish_imag));
		}
		return view;
	}

	//修改订单的状态
	private void updateState(RepairItem repairItem) {
		// Mapping for payType "1": serverState "1" or "2" gives wait, "3" service, "4"
		// finish_service, and "5" gives finish when evatype is "1", otherwise comment. payType "0"
		// gives close when orderState is "0", otherwise cancel. Other payType values are decided
		// by payState, below. payType must be non-null; the other codes are dereferenced only on
		// the branches that test them.
		String payState = repairItem.payState;
		String orderState = repairItem.orderState;
		String serverState = repairItem.serverState;
		String evaType = repairItem.evatype;
		String payType = repairItem.payType;
		// An order no rule below matches shows no state, not the previous row's.
		stateType = "";
		if (payType.equals("1")) {
			if (serverState.equals("1") || serverState.equals("2")) {
				stateType = "wait";
			} else if (serverState.equals("3")) {
				stateType = "service";
			} else if (serverState.equals("4")) {
				stateType = "finish_service";
			} else if (serverState.equals("5")) {
				if (evaType.equals("1")) {
					stateType = "finish";
				} else {
					stateType = "comment";
				}
			}
		} else if (payType.equals("0")) {
			if (orderState.equals("0")) {
				stateType = "close";
			} else {
				stateType = "cancel";
			}
		} else {
			// For payState "1" the orderState test runs last and decides the result: "0" gives
			// close, anything else gives cancel.
			if (payState.equals("1")) {
				if (serverState.equals("1") || serverState.equals("2")) {
					stateType = "wait";
				}
				if (orderState.equals("0")) {
					stateType = "close";
				} else {
					stateType = "cancel";
				}
			} else if (payState.equals("2")) {
				// For payState "2" the later tests override the earlier ones: serverState "1" or
				// "2" gives wait, and "5" gives finish or comment whatever orderState says.
				// Example: orderState "3", serverState "4", evatype "1" gives finish. orderState
				// "1" with serverState "4" gives service. orderState "2" with serverState "4"
				// matches nothing, so stateType stays empty, as it does for any other payState.
				if (orderState.equals("3") && serverState.equals("4")) {
					if (evaType.equals("1")) {
						stateType = "finish";
					} else {
						stateType = "comment";
					}
				} else if (orderState.equals("1") && serverState.equals("4")) {
					stateType = "service";
				}
				if (serverState.equals("1") || serverState.equals("2")) {
					stateType = "wait";
				}
				if (serverState.equals("5")) {
					if (evaType.equals("1")) {
						stateType = "finish";
					} else {
						stateType = "comment";
					}
				}
			}
		}
	}

	//布局不同的状态
	/**
	 * 待付款
	 * 
	 * @param contentLayout
	 * @param model
	 */
	private void addUnpayView(LinearLayout contentLayout, RepairItem model) {
		// Replaces whatever the content layout holds with the unpaid block. Both buttons carry the
		// item as their tag and are routed by id in onClick.
		View unPayView = LayoutInflater.from(context).inflate(R.layout.activity_myorder_maintain_item_unpay, null);
		contentLayout.removeAllViews();
		contentLayout.addView(unPayView);
		Button cancelBtn = (Button) unPayView.findViewById(R.id.dialog_cancal_cancel_btn);
		cancelBtn.setTag(model);
		cancelBtn.setOnClickListener(this);
		Button payBtn = (Button) unPayView.findViewById(R.id.dialog_cancal_pay_btn);
		payBtn.setTag(model);
		payBtn.setOnClickListener(this);
	}

	/**
	 * 已完成 ，未评价
	 * 
	 * @param contentLayout
	 * @param model
	 */
	private void addCommentView(LinearLayout contentLayout, RepairItem model) {
		// Used only for the finish state, which needs evatype "1". Its button opens
		// CommentActivity through onClick.
		View commentView = LayoutInflater.from(context).inflate(R.layout.activity_myorder_maintain_item_finish, null);
		contentLayout.removeAllViews();
		contentLayout.addView(commentView);
		Button commentBtn = (Button) commentView.findViewById(R.id.activity_myorder_maintain_comment_btn);
		commentBtn.setTag(model);
		commentBtn.setOnClickListener(this);

	}

	/**
	 * 服务完成
	 * 
	 * @param contentLayout
	 * @param model
	 */
	private void addServiceView(LinearLayout contentLayout, RepairItem model) {
		// Used for both service and finish_service rows; onClick tells them apart by recomputing
		// the state before it acts.
		View serviceView = LayoutInflater.from(context).inflate(R.layout.activity_myorder_maintain_item_service, null);
		contentLayout.removeAllViews();
		contentLayout.addView(serviceView);
		Button serviceBtn = (Button) serviceView.findViewById(R.id.activity_myorder_maintain_item_service_btn);
		serviceBtn.setTag(model);
		serviceBtn.setOnClickListener(this);
	}

	/**
	 * 打开取消服务,取消订单的弹框
	 */
	private void createCancelDialog(final RepairItem model, final String tag) {
		// The tag decides what sure posts: "cancel" sends ORDER_CANCEL, and any other value, such
		// as "service" from onClick, sends ORDER_SURE. think only closes the dialog and sends
		// nothing.
		final OrderCancelDialog cancelDialog = new OrderCancelDialog(context, R.style.order_dialog, tag);
		Window window = cancelDialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
			@Override
			public void think() {
				cancelDialog.dismiss();
			}

			@Override
			public void sure() {
				Message msg = new Message();
				// A new Message on each confirm carries the item as obj, so the handler knows
				// which order to act on.
				msg.obj = model;
				if (tag.equals("cancel")) {
					msg.what = RepairFragment.ORDER_CANCEL;
				} else {
					msg.what = RepairFragment.ORDER_SURE;
				}
				handler.sendMessage(msg);
				cancelDialog.dismiss();
			}
		});
		cancelDialog.show();
	}

	/**
	 * 打开待付款的弹框
	 */
	private void createPayDialog(String obId, String obType, String moneyStr, List<ProductModel> productList) {
		// Opens the payment dialog for one order with its id, order type, net price text and the
		// item's payTypeList. The listener is attached only after show.
		OrderPayDialog payDialog = new OrderPayDialog(context, obId, obType);
		payDialog.setMoneyTv(moneyStr);
		payDialog.setProductList(productList);
		payDialog.setCanceledOnTouchOutside(true);
		payDialog.setSceneVisiable(View.GONE);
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

	@Override
	public void onClick(View v) {
		// Every view wired to this listener carries its RepairItem as its tag, so the cast holds
		// for every id handled below.
		RepairItem model = (RepairItem) v.getTag();
		switch (v.getId()) {
			case R.id.activity_repair_list_item_des_layout:
				updateState(model);
				Intent detailIntent = new Intent(this.context, RepairDetailActivity.class);
				detailIntent.putExtra("obid", model.obid);
				context.startActivity(detailIntent);
				break;
			case R.id.dialog_cancal_cancel_btn:
				createCancelDialog(model, "cancel");
				break;
			case R.id.dialog_cancal_pay_btn:
				// These are static fields and so shared across the process: the last pay button
				// tapped sets the order id and the "repair" marker.
				WXPayEntryActivity.tag = "repair";
				WXPayEntryActivity.obid = model.obid;
				createPayDialog(model.obid, model.orderType, model.netPrice, model.payTypeList);
				break;
			case R.id.activity_myorder_maintain_item_service_btn:
				// stateType still holds whatever the last bound row left there, so it is
				// recomputed for this item. finish_service arises only for payType "1" with
				// serverState "4"; such orders get a notice and no dialog.
				updateState(model);
				if (stateType.equals("finish_service")) {
					ToastUtils.getInstance().makeText(context, "您这是现场支付的订单，需要保养师傅确认之后您才可以确认订单");
					return;
				}
				createCancelDialog(model, "service");
				break;
			case R.id.activity_myorder_maintain_comment_btn:
				// CommentActivity receives the order id, the "repair" marker, and the brand, model
				// and price shown in the row.
				Intent commentIntent = new Intent(this.context, CommentActivity.class);
				commentIntent.putExtra("obid", model.obid);
				commentIntent.putExtra("tag", "repair");
				commentIntent.putExtra("brandName", model.brandName);
				commentIntent.putExtra("modelName", model.modelName);
				commentIntent.putExtra("netPrice", model.netPrice);
				context.startActivity(commentIntent);
				break;
		}
	}
	
	/**
	 * 设置数据为新的集合
	 * 
	 * @param list
	 */
	public void newsList(List<RepairItem> list) {
		// Takes the caller's list reference, so later clean calls empty that same list object.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 清除数据
	 */
	public void clean() {
		// Clears the held list in place, which also empties the list object the caller passed in,
		// then refreshes the rows.
		if (list.size() > 0) {
			list.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 下一页时
	 * 
	 * @return page
	 */
	public int nextPage() {
		// Increments first: starting from page 1, the first call returns 2.
		page++;
		return page;
	}

	/**
	 * 重置页数
	 */
	public void resetPage() {
		page = 1;
	}
	
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
