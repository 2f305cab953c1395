/*
 * Shows a two-button confirmation whose title and icon are picked by a tag string passed to the
 * three-argument constructor, and forwards the button taps to an optional CancelListener. The tag
 * is read once in onCreate. The listener can be set any time before a tap and is checked for null
 * on each click. The dialog does not dismiss itself, so the listener decides what happens after
 * sure or think.
 */
package com.misavex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;

/***
 * 
 * 订单的取消删除弹窗
 * 
 * 
 ***/
public class OrderCancelDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private CancelListener listener;
	/**
	 * Compared case-sensitively in onCreate and must be non-null there; only the three-argument
	 * constructor sets it, along with the context used to inflate the layout.
	 */
	private String tag;

	public OrderCancelDialog(Context context) {
		super(context);
	}

	public OrderCancelDialog(Context context, int theme, String tag) {
		super(context, theme);
		this.context = context;
		this.tag = tag;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View cancelView = LayoutInflater.from(context).inflate(R.layout.activity_myorder_cancel_dialog, null);
		Button thinkBtn = (Button) cancelView.findViewById(R.id.activity_order_dialog_think_btn);
		thinkBtn.setOnClickListener(this);
		Button sureBtn = (Button) cancelView.findViewById(R.id.activity_order_dialog_sure_btn);
		sureBtn.setOnClickListener(this);

		ImageView typeImag = (ImageView) cancelView.findViewById(R.id.activity_order_dialog_type_imag);
		TextView titleTv = (TextView) cancelView.findViewById(R.id.activity_order_dialog_title_tv);

		// Each known tag sets a matching prompt and one of three icons. For example,
		// delete_address gives 确定删除该地址？ with the delete icon, and call gives the call icon; any
		// other tag leaves the title and icon as inflated.
		if (tag.equals("cancel")) {
			titleTv.setText("确定取消订单？");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_imag));
		} else if (tag.equals("service")) {
			titleTv.setText("是否确认完成该服务？");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_imag));
		} else if (tag.equals("delete_device")) {
			titleTv.setText("确定删除该设备？");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_delete_imag));
		} else if (tag.equals("delete_address")) {
			titleTv.setText("确定删除该地址？");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_delete_imag));
		} else if (tag.equals("call")) {
			titleTv.setText("确定拨打该电话？");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_call_imag));
		} else if (tag.equals("set")) {
			titleTv.setText("确定设置为默认地址？");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_imag));
		} else if (tag.equals("address_add")) {
			titleTv.setText("添加成功,继续添加地址");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_imag));
		} else if (tag.equals("device")) {
			titleTv.setText("继续添加设备");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_imag));
		} else if (tag.equals("login")) {
			titleTv.setText("您还没有登录，请先登录");
			typeImag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.activity_order_cancel_tip_imag));
		}
		setContentView(cancelView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_order_dialog_think_btn:
			// Taps with no listener set are ignored.
			if (listener != null) {
				listener.think();
			}
			break;
		case R.id.activity_order_dialog_sure_btn:
			if (listener != null) {
				listener.sure();
			}
			break;
		default:
			break;

		}
	}

	/**
	 * sure answers the confirm button and think answers the other button.
	 */
	public interface CancelListener {
		void sure();

		void think();
	}

	/**
	 * Replaces any earlier listener; passing null makes both buttons do nothing.
	 */
	public void setCancelListener(CancelListener listener) {
		this.listener = listener;
	}
}
