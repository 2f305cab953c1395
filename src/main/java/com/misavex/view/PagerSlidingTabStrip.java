/*
 * Builds one clickable TextView tab per pager page inside a horizontally scrolling row and follows
 * the pager through a page change listener. Scroll callbacks store the current page and its offset
 * and trigger a redraw, and onDraw slides the indicator between two tabs. Selecting a page
 * recolours the tabs and scrolls the strip to centre the chosen one. Tabs are built only from the
 * adapter the pager holds when setViewPager is called, so the adapter must be set first.
 */
package com.misavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavex.R;

/**
 * 与ViewPager联动的标签栏：每页一个标签（getPageTitle），当前页下方画指示条，
 * 底部画一条下划线，标签之间画分隔线；标签放得下时平分宽度
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * The page count captured in setViewPager. It is not updated if the adapter later changes.
	 */
	private int tabCount;
	private int currentPosition;
	/**
	 * How far, from 0 to 1, the pager has moved from currentPosition toward the next page.
	 */
	private float currentPositionOffset;
	/**
	 * The page whose tab gets the selected text colour. It differs from currentPosition, which
	 * changes while the user is dragging.
	 */
	private int selectedPosition;

	private Paint rectPaint;
	private Paint dividerPaint;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;
	private int tabPadding;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor;
	private boolean hasSelectedTextColor;

	/**
	 * The pager calls this listener. Scrolling only changes the drawn indicator, while selecting a
	 * page also changes text colours and the strip's scroll position.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Centres the tab as its midpoint minus half the strip width. For example, a tab
				// at left 400 with width 200 in a 600 px strip scrolls to 200.
				// HorizontalScrollView clamps values outside its range.
				smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fillViewport stretches the container to at least the strip width, so the weighted tabs
		// can share the space when they fit.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default. This enables the indicator, underline and dividers.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The defaults are in dp and converted to pixels. At density 2, for example, the indicator
		// is 16 px and the tab padding is 48 px.
		float density = getResources().getDisplayMetrics().density;
		indicatorHeight = (int) (8 * density);
		underlineHeight = (int) (2 * density);
		dividerPadding = (int) (12 * density);
		tabPadding = (int) (24 * density);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

		// XML values replace the defaults when present. Text size, tab padding and text colours
		// are set only from code.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
		dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
		a.recycle();

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(1 * density);
	}

	public void setViewPager(ViewPager pager) {
		if (this.pager != null) {
			// Detaches from the previous pager so its scroll events no longer move the indicator.
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			// adapter is non-null whenever this loop runs, because tabCount is 0 otherwise.
			addTab(i, adapter.getPageTitle(i));
		}
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		currentPositionOffset = 0f;
		updateTabStyles();
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a tab only changes the pager's page. The pager listener then updates
				// the selection and the indicator.
				pager.setCurrentItem(position);
			}
		});
		// A zero base width with weight 1 lets the row hand out leftover width equally among the
		// tabs.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// The size is applied in pixels, so no extra sp scaling happens here.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			// When no selected colour has been set, every tab uses the normal text colour.
			tab.setTextColor(hasSelectedTextColor && i == selectedPosition ? selectedTabTextColor : tabTextColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// There is nothing to draw before setViewPager has created the tabs.
		if (tabCount == 0 || tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();

		// 当前页指示条，滑动时向下一个标签过渡
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Interpolates both edges linearly. At offset 0.25, between a tab spanning 0 to 100 and
		// the next spanning 100 to 220, the indicator spans 25 to 130.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		// The indicator is drawn from the bottom edge up by indicatorHeight.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

		// 下划线
		rectPaint.setColor(underlineColor);
		// The underline spans the whole container, which can be wider than the visible strip. It
		// is drawn after the indicator, so it lies over the indicator's lowest pixels.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// 分隔线
		dividerPaint.setColor(dividerColor);
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			// Draws a vertical divider at the right edge of every tab except the last, inset by
			// dividerPadding at top and bottom.
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/** 字号，单位px */
	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		// Reapplies the styles so existing tabs pick up the new size at once. Tabs added later
		// receive it through setViewPager.
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		setTextColor(getResources().getColor(resId));
	}

	/** 当前页标签的文字颜色，不设置时与其他标签相同 */
	public void setSelectedTextColorResource(int resId) {
		this.selectedTabTextColor = getResources().getColor(resId);
		// Once this is set, the selected tab is drawn in its own colour from the next style update
		// on.
		this.hasSelectedTextColor = true;
		updateTabStyles();
	}
}
