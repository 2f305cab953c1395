/*
 * Advances the pager every four seconds with one Runnable that reposts itself. It is started when
 * the view is attached to a window and removed when it is detached. A finger down removes the
 * pending tick, and lifting or cancelling schedules a fresh full interval, so the page never moves
 * under the finger.
 */
package com.misavex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页广告轮播：显示在窗口上时每隔几秒自动翻到下一页，最后一页之后回到第一页；手指按住时暂停
 */
public class LoopViewPager extends ViewPager {
	private static final long INTERVAL = 4000;

	private final Runnable nextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With no adapter or only one page nothing changes, but the Runnable still reposts
			// itself.
			if (adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				if (next >= adapter.getCount()) {
					// Jumps back to page 0 without animation, rather than scrolling back across
					// every page.
					setCurrentItem(0, false);
				} else {
					setCurrentItem(next, true);
				}
			}
			postDelayed(this, INTERVAL);
		}
	};

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(nextPage);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(nextPage);
			postDelayed(nextPage, INTERVAL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a second Runnable from being queued if the view is attached again.
		removeCallbacks(nextPage);
		postDelayed(nextPage, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextPage);
		super.onDetachedFromWindow();
	}
}
