/*
 * Row of dot views bound to a ViewPager. setViewPager creates one dot per adapter page, and a
 * page-change listener repaints the dots so that only the current page uses the selected drawable.
 * Dot size, spacing and drawables come from styled attributes, with dp defaults.
 */
package com.misavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.misavex.R;

/**
 * 轮播图下方的圆点指示器，每页一个点，当前页的点用ci_drawable，其余用ci_drawable_unselected
 */
public class CircleIndicator extends LinearLayout {
	private ViewPager mViewPager;
	private int mIndicatorWidth, mIndicatorHeight, mIndicatorMargin;
	private int mDrawable, mDrawableUnselected;

	/**
	 * Kept in a field so the same instance can be removed when another pager is attached.
	 */
	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectIndicator(position);
		}
	};

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
		// Default 6 dp: at density 3 this is (int) 18.5, which is 18 px; the 4 dp margin gives 12
		// px.
		mIndicatorWidth = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, (int) (6 * density + 0.5f));
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, (int) (6 * density + 0.5f));
		mIndicatorMargin = a.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, (int) (4 * density + 0.5f));
		mDrawable = a.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.xm_write_circle);
		mDrawableUnselected = a.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, R.drawable.sevalo_point);
		a.recycle();
	}

	public void setViewPager(ViewPager viewPager) {
		// Detaching from the old pager stops it from driving these dots.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageChangeListener);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(mPageChangeListener);
		removeAllViews();
		// The page count is read once, so a later change to the adapter needs another setViewPager
		// call; a null adapter leaves no dots.
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(mIndicatorWidth, mIndicatorHeight);
			// Margins on both sides put adjacent dots 2 × margin apart.
			params.leftMargin = mIndicatorMargin;
			params.rightMargin = mIndicatorMargin;
			addView(dot, params);
		}
		// Marks the current page now, since onPageSelected fires only on later changes.
		selectIndicator(viewPager.getCurrentItem());
	}

	private void selectIndicator(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every dot is reset, so at most one shows the selected drawable; a position out of
			// range leaves all unselected.
			getChildAt(i).setBackgroundResource(i == position ? mDrawable : mDrawableUnselected);
		}
	}
}
