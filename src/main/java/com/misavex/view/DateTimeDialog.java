/*
 * Bottom dialog for choosing a service time from month, day and hour wheels. onStart rebuilds the
 * choices from the current time each time the dialog is shown, and the listeners pass each choice
 * down: a new month rebuilds the days, a new day rebuilds the hours, and each rebuild resets the
 * lower choice to its first item. mMonth, mDay and mHour hold the current choice and are read when
 * OK is tapped.
 */
package com.misavex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.misavex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 服务时间选择：月、日、时三个滚轮，最早可选时间为当前时间往后hours小时后的整点，月份可选12个月。
 * 确定后回调onSelected(年, 月, 日, 时)，均为数字字符串，月日时为两位，如("2024", "05", "06", "14")
 */
public class DateTimeDialog extends Dialog implements View.OnClickListener {

	private ResultCallBack onResultCallBack;
	private int hours;
	private WheelView wvMonth, wvDay, wvHour;
	/** 最早可选的整点 */
	private Calendar start;
	/** 可选月份（各月1日） */
	private List<Calendar> months = new ArrayList<Calendar>();
	private Calendar mMonth;
	private String mDay, mHour;

	/**
	 * @param hours 最早可预约时间距现在的小时数
	 */
	public DateTimeDialog(Context context, ResultCallBack onResultCallBack, int hours) {
		super(context, R.style.order_dialog);
		this.onResultCallBack = onResultCallBack;
		this.hours = hours;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_date_time);

		// Set after setContentView so the window spans the full width and sits at the bottom.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(wmlp);
		getWindow().setWindowAnimations(R.style.date_dialog_animstyle);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		wvMonth = (WheelView) findViewById(R.id.wv_month);
		wvDay = (WheelView) findViewById(R.id.wv_day);
		wvHour = (WheelView) findViewById(R.id.wv_hour);
		// Listeners are attached in onCreate, which runs before onStart fills the wheels.
		wvMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				selectMonth(selectedIndex);
			}
		});
		wvDay.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				selectDay(item);
			}
		});
		wvHour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				mHour = item;
			}
		});
	}

	/** 每次显示时按当前时间重新生成可选项 */
	@Override
	protected void onStart() {
		// Everything below is rebuilt on each show, so a dialog reopened later offers times based
		// on the new current time.
		super.onStart();
		start = Calendar.getInstance();
		start.add(Calendar.HOUR_OF_DAY, hours);
		// Rounds up to the next full hour: with hours 2 at 09:15, start becomes 11:15 and then
		// 12:00, while 09:00:00 gives 11:00. Milliseconds are not checked, so 09:00:00.500 counts
		// as on the hour.
		if (start.get(Calendar.MINUTE) > 0 || start.get(Calendar.SECOND) > 0) {
			start.add(Calendar.HOUR_OF_DAY, 1);
		}
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);

		months.clear();
		List<String> monthItems = new ArrayList<String>();
		Calendar month = (Calendar) start.clone();
		// Day 1 always exists, so adding months never clamps: from the 31st, adding a month could
		// fall back to the 30th or 28th.
		month.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < 12; i++) {
			months.add((Calendar) month.clone());
			// Calendar.MONTH counts from zero, hence + 1. Labels carry only the month number, and
			// the year is taken from the stored Calendar, so the wheel can read 11, 12, 01 across
			// a new year.
			monthItems.add(twoDigits(month.get(Calendar.MONTH) + 1));
			month.add(Calendar.MONTH, 1);
		}
		wvMonth.setItems(monthItems);
		// Defaults to the earliest month, which in turn picks the first day and hour.
		selectMonth(0);
	}

	private void selectMonth(int index) {
		mMonth = months.get(index);
		// In the first month the days before the start day are left out: a start on the 28th of a
		// 30-day month gives 28, 29, 30.
		int first = index == 0 ? start.get(Calendar.DAY_OF_MONTH) : 1;
		List<String> days = new ArrayList<String>();
		// getActualMaximum follows month length and leap years, so February of a leap year ends at
		// 29.
		for (int d = first; d <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			days.add(twoDigits(d));
		}
		wvDay.setItems(days);
		// Never empty, because the start day is at most the last day of its month.
		selectDay(days.get(0));
	}

	private void selectDay(String day) {
		mDay = day;
		// Comparing references works because mMonth is always one of the Calendar objects held in
		// months; hours are trimmed only on the start day of the first month.
		boolean firstDay = mMonth == months.get(0) && Integer.parseInt(day) == start.get(Calendar.DAY_OF_MONTH);
		List<String> hourItems = new ArrayList<String>();
		// Example: a start at 14:00 gives 14 to 23 on that day and 00 to 23 on any other.
		for (int h = firstDay ? start.get(Calendar.HOUR_OF_DAY) : 0; h < 24; h++) {
			hourItems.add(twoDigits(h));
		}
		wvHour.setItems(hourItems);
		// The hour resets to the first item whenever the day changes.
		mHour = hourItems.get(0);
	}

	private String twoDigits(int value) {
		// Pads to two digits: 5 gives "05" and 12 gives "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				dismiss();
				break;
			case R.id.tv_ok:
				// The year comes from the chosen month's Calendar, so a month that falls in the
				// next year reports that year.
				dismiss();
				onResultCallBack.onSelected(String.valueOf(mMonth.get(Calendar.YEAR)),
						twoDigits(mMonth.get(Calendar.MONTH) + 1), mDay, mHour);
				break;
		}
	}

	/**
	 * Receives the chosen time as strings.
	 */
	public interface ResultCallBack {
		void onSelected(String year, String month, String day, String hour);
	}
}
