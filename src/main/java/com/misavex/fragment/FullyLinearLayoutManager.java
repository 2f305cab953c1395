/*
 * Layout manager that sizes a RecyclerView to hold all its rows, in either orientation. With
 * auto-measure off, onMeasure measures each item, sums sizes along the scroll axis and takes the
 * maximum across it. It then adds padding and resolves both values against the parent's specs.
 */
package com.misavex.fragment;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 嵌在ScrollView中的RecyclerView用：按全部子项测量，wrap_content的一边取所有行之和（横向为宽，纵向为高）。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		// onMeasure below is called only when auto measure is off.
		return false;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		boolean horizontal = getOrientation() == HORIZONTAL;
		// Along the scroll axis each row is measured unconstrained so it reports its full wanted
		// size; across that axis, the parent's spec applies.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int width = 0;
		int height = 0;
		for (int i = 0; i < state.getItemCount(); i++) {
			View view = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
			int childWidthSpec = ViewGroup.getChildMeasureSpec(horizontal ? unspecified : widthSpec,
					getPaddingLeft() + getPaddingRight(), p.width);
			int childHeightSpec = ViewGroup.getChildMeasureSpec(horizontal ? heightSpec : unspecified,
					getPaddingTop() + getPaddingBottom(), p.height);
			view.measure(childWidthSpec, childHeightSpec);
			int w = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
			int h = view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
			// Example: vertical rows 100, 150 and 120 tall and 300 wide, with no margins, give 370
			// high by 300 wide before padding.
			if (horizontal) {
				width += w;
				height = Math.max(height, h);
			} else {
				width = Math.max(width, w);
				height += h;
			}
			// Returns the measured view to the pool for the layout pass that follows.
			recycler.recycleView(view);
		}
		width = View.resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec);
		// Under EXACTLY the parent's size wins; under AT_MOST the sum is capped at it.
		height = View.resolveSize(height + getPaddingTop() + getPaddingBottom(), heightSpec);
		setMeasuredDimension(width, height);
	}
}
