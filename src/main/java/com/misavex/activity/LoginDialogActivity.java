/*
 * Dialog-styled screen with two choices: confirm opens LoginActivity and closes this screen, and
 * cancel only closes it.
 */
package com.misavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.misavex.R;
import com.misavex.base.BaseActivity;

/**
 * 登录提示框：未登录或登录失效（返回码7）时弹出，去登录打开登录页，取消关闭
 */
public class LoginDialogActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
		// Touches outside the window do not close it, so the user has to pick one of the two
		// buttons.
		setFinishOnTouchOutside(false);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_determine).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_determine: // 去登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.tv_cancel: // 取消
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
}
