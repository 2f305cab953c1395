/*
 * Base for activities. Its shared click handler closes the screen when the common back view is
 * tapped, and a static helper compares the display's real and usable sizes.
 */
package com.misavex.base;

import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.misavex.R;

/*******************************
 * 作用：Activity基类，处理公共的返回按钮
 ********************************/
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// A subclass that overrides onClick must call super, or handle xm_common_back itself, for
		// back to keep working.
		switch (v.getId()) {
		case R.id.xm_common_back: // 返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 判断是否有虚拟按键：屏幕真实尺寸大于可用尺寸即有
	 */
	public static boolean hasSoftKeys(WindowManager windowManager) {
		Display d = windowManager.getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		// getRealMetrics includes system decorations such as a navigation bar; getMetrics below
		// leaves them out.
		d.getRealMetrics(realDisplayMetrics);
		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);
		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		// Example: real 1080x1920 against usable 1080x1794 leaves a height gap of 126, so the
		// result is true.
		return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
	}
}
