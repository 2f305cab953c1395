/*
 * A WheelView subclass with no behaviour of its own, plus a listener subclass under its own name.
 */
package com.misavex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 年份选择用的滚轮（YearPickerDialog），与WheelView相同
 */
public class MyWheelView extends WheelView {

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class OnWheelViewListener extends WheelView.OnWheelViewListener {
	}
}
