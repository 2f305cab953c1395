/*
 * Wraps child views into lines like text. Each child goes to the right of the previous one with a
 * gap, and starts a new line when it would pass the right padding. onMeasure and onLayout run the
 * same wrapping loop, one to size the layout and one to place the children, so any change to the
 * rule must be made in both. Children come from the adapter and are all recreated on every data or
 * listener change, with any click listener bound to the item position.
 */
package com.misavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misavex.R;

/**
 * 标签流式布局：按adapter给出的标签从左到右排列，一行放不下时换行；
 * adapter数据变化时重新排列；设置了TagItemClickListener时标签可点击
 */
public class TagCloudLayout extends ViewGroup {
	/**
	 * The vertical gap between lines, in pixels, defaulting to 5 dp. mTagSpacing below is the
	 * horizontal gap between tags, defaulting to 8 dp.
	 */
	private int mLineSpacing;
	private int mTagSpacing;
	private BaseAdapter mAdapter;
	private TagItemClickListener mListener;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			drawLayout();
		}

		@Override
		public void onInvalidated() {
			drawLayout();
		}
	};

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudLayout);
		mLineSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_lineSpacing, (int) (5 * density));
		mTagSpacing = a.getDimensionPixelSize(R.styleable.TagCloudLayout_tagSpacing, (int) (8 * density));
		a.recycle();
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		drawLayout();
	}

	public void setItemClickListener(TagItemClickListener listener) {
		this.mListener = listener;
		// Rebuilds the children so the new listener is attached to each tag.
		drawLayout();
	}

	private void drawLayout() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// No parent is passed, so the views get no layout params from this group. addView then
			// gives them the default wrap-content params.
			View view = mAdapter.getView(i, null, null);
			final int position = i;
			// Without a listener, views keep whatever click handling the adapter gave them.
			if (mListener != null) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.itemClick(position);
					}
				});
			}
			addView(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An unbounded width means every tag stays on one line.
		int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x check keeps a tag wider than the whole line on a line of its own, instead of
			// wrapping before it with nothing placed.
			if (x + w > maxRight && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight + mLineSpacing;
				lineHeight = 0;
			}
			// Tracks the rightmost tag edge without the trailing gap.
			widest = Math.max(widest, x + w);
			x += w + mTagSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Under AT_MOST the layout takes the full available width, not just the width of its
		// content.
		int width = widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST
				? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingRight();
		// For example, two lines of 30 px tags with 5 px spacing and no padding give 30 + 5 + 30 =
		// 65.
		int height = y + lineHeight + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the width actually assigned. The lines match those computed in onMeasure only when
		// that width equals the measured one.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x + w > maxRight && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight + mLineSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + mTagSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	public interface TagItemClickListener {
		void itemClick(int position);
	}
}
