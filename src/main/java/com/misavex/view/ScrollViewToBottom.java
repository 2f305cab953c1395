/*
 * Reports every scroll change to OnBorderListener with the current offset and the largest
 * reachable offset. It calls onBottom or onTop only on the event that crosses into that edge.
 */
package com.misavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滑动到顶部、底部时通知OnBorderListener，并报告当前滑动位置
 */
public class ScrollViewToBottom extends ScrollView {
	private OnBorderListener onBorderListener;

	public ScrollViewToBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnBorderListener listener) {
		this.onBorderListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		if (onBorderListener == null || child == null) {
			return;
		}
		// The maximum offset is the child's height minus the inner visible height, floored at 0.
		// For example, a 2000 px child in an 800 px view with no padding gives 1200.
		int maxY = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
		onBorderListener.onScroll(t, maxY);
		// 刚到达底部或顶部时各通知一次
		if (t >= maxY && oldt < maxY) {
			onBorderListener.onBottom();
		}
		if (t <= 0 && oldt > 0) {
			onBorderListener.onTop();
		}
	}

	public interface OnBorderListener {
		/** 滑动到底部 */
		void onBottom();

		/** 滑动到顶部 */
		void onTop();

		/** 滑动中，currentY当前位置，maxY最大可滑动距离 */
		void onScroll(int currentY, int maxY);
	}
}
