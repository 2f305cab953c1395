/*
 * Runs a countdown on a button: each tick disables it and shows the remaining seconds, and
 * finishing restores the label and re-enables it. RegisterView also calls onFinish directly to
 * reset the button after a failure.
 */
package com.misavex.view;

import android.os.CountDownTimer;
import android.widget.Button;

/** 获取验证码按钮倒计时 */
public class TimeCount extends CountDownTimer
{
	private Button mButton;

	public TimeCount(Button button)
	{
		super(0, 0);
		mButton = button;
	}

	public TimeCount(long millisInFuture, long countDownInterval, Button button)
	{
		super(millisInFuture, countDownInterval);
		mButton = button;
	}

	@Override
	public void onFinish()
	{ // 计时完毕时触发
		mButton.setText("获取验证码");
		mButton.setClickable(true);
		mButton.setEnabled(true);

	}

	@Override
	public void onTick(long millisUntilFinished)
	{ // 计时过程显示
		mButton.setClickable(false);
		mButton.setEnabled(false);
		// Integer division truncates, so 42500 ms left shows "再次获取42秒".
		mButton.setText(String.format("再次获取%1$s秒", millisUntilFinished / 1000));
	}
}
