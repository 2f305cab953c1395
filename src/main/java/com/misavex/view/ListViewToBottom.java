/*
 * Handles its own scroll callbacks and forwards each one to onScroll with the first visible index
 * and the number of items off screen. It calls onBottom or onTop once each time the list first
 * arrives at that edge.
 */
package com.misavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 列表内容超出一屏时，滑动到底部、顶部各通知一次ScrollViewToBottom.OnBorderListener（用于加载更多）
 */
public class ListViewToBottom extends ListView implements AbsListView.OnScrollListener {
	private ScrollViewToBottom.OnBorderListener onBorderListener;
	/**
	 * isTop starts as true so the first scroll event, with the list opening at its top, does not
	 * report onTop.
	 */
	private boolean isBottom, isTop = true;

	public ListViewToBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnScrollToBottomLintener(ScrollViewToBottom.OnBorderListener listener) {
		this.onBorderListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onBorderListener == null || getChildCount() == 0) {
			return;
		}
		// Both the index and the child's pixel edge are checked, so a partly visible first or last
		// row does not count as an edge.
		boolean top = firstVisibleItem == 0 && getChildAt(0).getTop() >= getPaddingTop();
		boolean bottom = firstVisibleItem + visibleItemCount >= totalItemCount
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
		// The second argument is the number of items off screen. For example, 20 items with 8
		// visible gives 12.
		onBorderListener.onScroll(firstVisibleItem, totalItemCount - visibleItemCount);
		// 一屏放得下全部内容时两端都不算到达
		if (bottom && !top && !isBottom) {
			onBorderListener.onBottom();
		}
		if (top && !bottom && !isTop) {
			onBorderListener.onTop();
		}
		// Remembering the last state turns a level check into a one-shot trigger on arrival.
		isBottom = bottom;
		isTop = top;
	}
}
