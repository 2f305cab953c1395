/*
 * A vertical scroll picker that shows exactly three rows of a fixed 40dp height, with the selected
 * item in the middle row between two drawn lines. setItems fills an inner LinearLayout with one
 * blank padding row above and one below the items, so item i is centred when the scroll offset is
 * i * itemHeight. Each scroll change recolours the rows. Once the finger is up, each scroll change
 * also re-arms a delayed settle task that snaps to the nearest row and reports a changed selection
 * to the listener. setItems and setSeletion select without a callback, and a scroll deferred to
 * the next layout covers calls made before the view has a height.
 */
package com.misavex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示三行，中间一行为选中项；滑动停止后对齐到最近的一项并回调OnWheelViewListener
 */
public class WheelView extends ScrollView {
	/** 选中项上下各显示的行数 */
	private static final int OFFSET = 1;

	/**
	 * Holds the padding rows and item rows in order, and is the only child of this ScrollView.
	 */
	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int itemHeight;
	private int selectedIndex;
	private boolean touching;
	private boolean pendingScroll;
	private Paint linePaint;
	private OnWheelViewListener onWheelViewListener;

	/** 滑动停下后对齐到最近的一项，选中项变化时回调 */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			// Skipped while a post-layout scroll is pending, when there are no items, or before
			// layout, so a settle cannot undo a selection that has not yet been applied.
			if (pendingScroll || items.isEmpty() || getHeight() == 0) {
				return;
			}
			// Rounding picks the nearest row. With itemHeight 120px and scrollY 170, 170/120 ≈
			// 1.42 rounds to index 1, which is then clamped into the item range.
			int index = Math.round(getScrollY() / (float) itemHeight);
			index = Math.max(0, Math.min(index, items.size() - 1));
			scrollTo(0, index * itemHeight);
			// The scrollTo above fires onScrollChanged, which posts this task again; removing it
			// here stops the snap from repeating.
			removeCallbacks(this);
			// The listener hears only real changes, so settling back onto the same row is silent.
			if (index != selectedIndex) {
				selectedIndex = index;
				if (onWheelViewListener != null) {
					onWheelViewListener.onSelected(index, items.get(index));
				}
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		linePaint = new Paint();
		linePaint.setColor(0xFFE5E5E5);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
	}

	/** 设置选项，选中第一项（不回调） */
	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		for (int i = 0; i < OFFSET; i++) {
			views.addView(createView(""));
		}
		for (String item : items) {
			views.addView(createView(item));
		}
		for (int i = 0; i < OFFSET; i++) {
			views.addView(createView(""));
		}
		setSeletion(0);
	}

	/** 选中第position项（不回调） */
	public void setSeletion(int position) {
		// With an empty list the upper bound is -1, and the outer max turns the index into 0.
		selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
		// 尚未布局时滚动会被限制在0，布局后再滚动一次
		pendingScroll = true;
		requestLayout();
		// refreshItemColors colours the target row from selectedIndex while pendingScroll is set,
		// because this scroll may still be clamped to 0.
		scrollTo(0, selectedIndex * itemHeight);
		refreshItemColors();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private TextView createView(String item) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private void refreshItemColors() {
		// OFFSET is added because child 0 is the blank padding row, so item k is child k + OFFSET.
		int center = Math.round(getScrollY() / (float) itemHeight) + OFFSET;
		if (pendingScroll) {
			center = selectedIndex + OFFSET;
		}
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == center ? 0xFF333333 : 0xFFBBBBBB);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to exactly OFFSET * 2 + 1 rows, whatever size the parent offers.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The flag is cleared before scrolling, so the onScrollChanged triggered here colours rows
		// from the real offset and schedules a settle.
		if (pendingScroll) {
			pendingScroll = false;
			scrollTo(0, selectedIndex * itemHeight);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// While touching is true, onScrollChanged does not schedule a settle, so a drag is
			// never snapped mid-gesture.
			touching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			// A release without a fling may produce no further scroll change, so the settle is
			// scheduled here as well.
			scheduleSettle();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemColors();
		// During a fling each change restarts the 60 ms timer, so the snap runs only after the
		// scroll has been still for 60 ms.
		if (!touching) {
			scheduleSettle();
		}
	}

	private void scheduleSettle() {
		removeCallbacks(settle);
		postDelayed(settle, 60);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 选中行的上下两条线，固定在可见区域
		float top = getScrollY() + itemHeight * OFFSET;
		float bottom = top + itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	/**
	 * A class with an empty default rather than an interface, so callers override only onSelected.
	 */
	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}
}
