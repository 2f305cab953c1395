/*
 * Vertical layout manager that sizes the RecyclerView to fit every row. With auto-measure off,
 * onMeasure binds and measures each item. The widest row plus its margins gives the width, and the
 * sum of row heights plus margins gives the height. Padding is then added, and resolveSize fits
 * both values to the parent's specs.
 */
package com.misavex.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 购物车弹窗的列表：测量全部子项，使wrap_content的RecyclerView高度等于所有行之和。
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

	public SyLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		// onMeasure below is called only when auto measure is off.
		return false;
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		// onMeasure below asks for each row by its position after a change, which a pre-layout
		// pass after a removal does not know.
		return false;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		int width = 0;
		int height = 0;
		// Every item is bound and measured on each measure pass, so the cost grows with the item
		// count.
		for (int i = 0; i < state.getItemCount(); i++) {
			View view = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
			// The child width follows the parent's width spec minus padding, so match_parent rows
			// get the available width.
			int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
			// The height spec is unspecified, so each row reports its full wanted height.
			int childHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					getPaddingTop() + getPaddingBottom(), p.height);
			view.measure(childWidthSpec, childHeightSpec);
			width = Math.max(width, view.getMeasuredWidth() + p.leftMargin + p.rightMargin);
			height += view.getMeasuredHeight() + p.topMargin + p.bottomMargin;
			// Returns the view to the pool so the layout that follows can reuse it.
			recycler.recycleView(view);
		}
		width = View.resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec);
		// Under AT_MOST the sum is capped at the parent's size: rows totalling 900 under AT_MOST
		// 600 give 600. Under EXACTLY the spec size wins.
		height = View.resolveSize(height + getPaddingTop() + getPaddingBottom(), heightSpec);
		setMeasuredDimension(width, height);
	}
}
