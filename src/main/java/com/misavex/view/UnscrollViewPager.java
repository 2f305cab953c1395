/*
 * A ViewPager that ignores all touch input, so pages change only from code, and
 * setCurrentItem(int) switches pages without the smooth-scroll animation.
 */
package com.misavex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的ViewPager，只通过setCurrentItem切换页面（无切换动画）
 */
public class UnscrollViewPager extends ViewPager {

	public UnscrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/**
	 * Only the one-argument overload is forced to jump; setCurrentItem(int, boolean) can still
	 * request animation.
	 */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
}
