/*
 * Lays out every adapter item side by side in one row and lets the user drag through them by
 * changing the view's own scroll offset. Adapter changes only set a dirty flag and request a
 * layout. The next onMeasure rebuilds all children from the adapter, measures them at their
 * natural width, and onLayout places them left to right. Every scroll position passes through
 * clampScroll, so the content never moves past its left or right edge.
 */
package com.misavex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：adapter的条目从左到右排成一行，超出宽度时可左右拖动（签到的七天）
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Set by setAdapter and by the observer, and consumed in onMeasure, so children are rebuilt at
	 * most once per layout pass.
	 */
	private boolean mDataChanged;
	private GestureDetector mGestureDetector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// The detector only delivers the following move events as scrolls if the down
				// event is claimed here.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Stops a parent scroll container from taking over the gesture once a horizontal
				// drag has started.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is positive when the finger moves left, so adding it to the scroll
				// offset moves the content along with the finger.
				scrollTo(clampScroll(getScrollX() + (int) distanceX), 0);
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		// Resets to the start because the old offset may lie beyond the new content's width.
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// There is no selection here, so nothing is ever reported as selected.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The position is used directly as a child index. This works because fillChildren adds one
		// child per adapter item, in order.
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(clampScroll(child.getLeft()), 0);
		}
	}

	/** 数据变化后重新创建全部条目 */
	private void fillChildren() {
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// convertView is always null, so the adapter creates a fresh view for every item on
			// every rebuild.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Children without their own params get wrap-content width and full height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout avoids requesting another layout while measuring is already under
			// way.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			fillChildren();
		}
		int height = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// An explicit pixel width is measured exactly. Otherwise the child is left
			// unconstrained horizontally, so the row can grow wider than the view.
			int childWidthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
			child.measure(childWidthSpec, childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// resolveSize caps the content width to the parent's limit, and the remainder is reached
		// by scrolling.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Re-clamps after layout because the content may have become narrower.
		scrollTo(clampScroll(getScrollX()), 0);
	}

	private int clampScroll(int x) {
		// The content's right edge is the last child's right plus the right padding, or 0 when
		// there are no children.
		int contentRight = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
		// The allowed range is 0 to contentRight minus width. For example, 900 px of content in a
		// 600 px view allows 0 to 300. When the content is narrower than the view, the upper bound
		// is negative and max keeps the offset at 0.
		return Math.max(0, Math.min(x, contentRight - getWidth()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
}
