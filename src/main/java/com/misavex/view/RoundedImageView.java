/*
 * Clips the normal ImageView drawing to a rounded rectangle the size of the view. The radius comes
 * from the riv_corner_radius attribute, defaulting to 5 dp.
 */
package com.misavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misavex.R;

/**
 * 圆角图片：图片按riv_corner_radius裁成圆角矩形显示
 */
public class RoundedImageView extends ImageView {
	/**
	 * Reused across draws so onDraw allocates nothing.
	 */
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mCornerRadius;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius,
				5 * context.getResources().getDisplayMetrics().density);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Rebuilt on every draw so the clip follows size changes.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		// save and restore limit the clip to this view's own drawing, so later drawing on the same
		// canvas is not clipped.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
