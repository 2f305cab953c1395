/*
 * Wraps one Dialog that shows the xm_load_dialog layout and cannot be closed by tapping outside.
 * show and dismiss check isShowing first, so repeated calls do nothing extra, and show is skipped
 * once the owning Activity is finishing.
 */
package com.misavex.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.misavex.R;

/**
 * 请求时显示的加载框（xm_load_dialog），点击外部不消失；
 * 未显示时调用dismiss()不会出错
 */
public class LoadingDialog {
	private Context mContext;
	private Dialog mDialog;

	public LoadingDialog(Context context) {
		this.mContext = context;
		mDialog = new Dialog(context, R.style.custom_dialog);
		mDialog.setContentView(R.layout.xm_load_dialog);
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void show() {
		// 界面已关闭时不再显示
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Exposes the underlying Dialog, for example for checking isShowing.
	 */
	public Dialog getDialog() {
		return mDialog;
	}
}
