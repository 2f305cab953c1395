/*
 * Closes itself on any touch of its root layout or on a click of the back view, and registers with
 * ExitManager when created.
 */
package com.misavex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.misavex.R;
import com.misavex.utils.ExitManager;

public class ScreenEngneerDialog extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	private ListView mDialogListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_maintin_eng_dialog);
		findViewById(R.id.xm_maintin_eng_dialog).setOnTouchListener(this);
		mDialogListView = (ListView) findViewById(R.id.xm_maintin_eng_dialog_listview);
		
		
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		ExitManager.getInstance().addActivity(this);
		
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch event reaching the root view closes the screen; returning false leaves the
		// event unconsumed.
		if (v.getId()==R.id.xm_maintin_eng_dialog) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the back view gets this listener, so every click here means close.
		finish();
	}

}
