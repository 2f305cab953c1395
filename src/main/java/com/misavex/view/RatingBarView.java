/*
 * Builds a row of ImageViews whose count, size and images come from XML, all showing the empty
 * image at first. setStarCount swaps the images and can play a scale animation. Clicking star n
 * calls it with n while clicking is enabled.
 */
package com.misavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.misavex.R;

/**
 * 星级：一排星星，前面若干颗为实心；可点击时点第n颗显示n颗实心
 */
public class RatingBarView extends LinearLayout {
	/**
	 * Checked inside each click listener, so clicks do nothing while this is false even if a child
	 * is still clickable.
	 */
	private boolean mClickable = true;
	private int starCount;
	private int starEmpty;
	private int starFill;

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
		int starImageSize = a.getDimensionPixelSize(R.styleable.RatingBarView_starImageSize, (int) (16 * density));
		// Defaults to five stars of 16 dp, each followed by a 2 dp gap.
		starCount = a.getInt(R.styleable.RatingBarView_starCount, 5);
		starEmpty = a.getResourceId(R.styleable.RatingBarView_starEmpty, R.drawable.xm_star);
		starFill = a.getResourceId(R.styleable.RatingBarView_starFill, R.drawable.xm_star_yellow);
		a.recycle();
		for (int i = 0; i < starCount; i++) {
			ImageView star = new ImageView(context);
			LayoutParams params = new LayoutParams(starImageSize, starImageSize);
			params.rightMargin = (int) (2 * density);
			star.setImageResource(starEmpty);
			// Captured per star, so the star at index 2 sets a count of 3.
			final int count = i + 1;
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickable) {
						setStarCount(count, true);
					}
				}
			});
			addView(star, params);
		}
	}

	/** false时只显示，点击无效（也不拦截点击，列表条目仍可点） */
	public void setmClickable(boolean clickable) {
		this.mClickable = clickable;
		for (int i = 0; i < getChildCount(); i++) {
			// Making the children unclickable lets touches fall through to the parent, such as a
			// list row.
			getChildAt(i).setClickable(clickable);
		}
	}

	/** 实心到第index颗（从0开始），index为-1时全空 */
	public void setStar(int index) {
		setStarCount(index + 1, false);
	}

	/** 前count颗为实心，animation为true时实心星星放大出现 */
	public void setStarCount(int count, boolean animation) {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView star = (ImageView) getChildAt(i);
			// A count above the number of stars fills them all, and zero or a negative count
			// leaves them all empty.
			star.setImageResource(i < count ? starFill : starEmpty);
			if (animation && i < count) {
				// Filled stars grow from nothing to full size around their centre over 200 ms.
				// Empty stars do not animate.
				Animation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(200);
				star.startAnimation(scale);
			}
		}
	}
}
