/*
 * Collects a search term and hands it back to the caller: the keyboard's search action returns the
 * text under the extra "search" with result code 8 and finishes, while the cancel view finishes
 * without setting a result.
 */
package com.misavex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.utils.ExitManager;

public class SearchAcitivity extends BaseActivity implements
		TextView.OnEditorActionListener, View.OnClickListener {

	private EditText mSearchText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_engneer_serach);
		
		initView();
		
		ExitManager.getInstance().addActivity(this);
	}

	private void initView() {
		findViewById(R.id.xm_engneer_search_cancle).setOnClickListener(this);
		mSearchText = (EditText) findViewById(R.id.xm_engneer_search_commit);
		mSearchText.setOnEditorActionListener(this);
		mSearchText.setFocusable(true);
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling the soft keyboard when the screen opens brings it up so the user can type at
		// once.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		// Only the search action is handled; other editor actions return false and fall back to
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			}

			System.out.println(mSearchText.getText().toString());
			Intent intent = new Intent();
			// Empty text is returned too, as an empty string.
			setResult(8, intent.putExtra("search", mSearchText.getText()
					.toString()));
			finish();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}

}
