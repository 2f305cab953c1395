/*
 * Shows a centered, full-width dialog with two tappable text views and forwards each tap to the
 * DialogCallback given to the constructor. Tapping the address view passes its current text to
 * useAddress, and tapping the other view calls chooseAddress; the dialog does not dismiss itself
 * on either tap.
 */
package com.misavex.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.misavex.R;

public class AddressChangedDialog extends Dialog implements View.OnClickListener {
	private DialogCallback mDialogCallback;
	private TextView tvAddress, tvChooseAddress;

	public AddressChangedDialog(Context context, DialogCallback callback) {
		super(context, R.style.DialogTransparent);
		this.mDialogCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_server_address_changed);
		// Width fills the screen and height wraps the layout; gravity is then set through the
		// window attributes so the dialog sits centered.
		getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		getWindow().setAttributes(wmlp);
		initDialog();
		setDialog();
	}

	private void initDialog() {
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvChooseAddress = (TextView) findViewById(R.id.tv_choose_address);
	}

	/**
	 * The views are bound in onCreate, so call this only after the dialog has been created, for
	 * example after show().
	 */
	public void setAddress(String address) {
		tvAddress.setText(address);
	}

	public String getAddress() {
		return tvAddress.getText().toString();
	}

	private void setDialog() {
		tvAddress.setOnClickListener(this);
		tvChooseAddress.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address:
			mDialogCallback.useAddress(tvAddress.getText().toString());
			break;
		case R.id.tv_choose_address:
			mDialogCallback.chooseAddress();
			break;
		default:
			break;
		}
	}

	public interface DialogCallback {
		void useAddress(String address);

		void chooseAddress();
	}
}
