// Stand-in for the Alipay SDK's PayTask: Alipay can't be had here, so pay() answers unpaid, in
// Alipay's result format "resultStatus={..};result={..};memo={..}": status 6001 (the user left the
// payment). Only tests may set paid, to answer 9000 (paid) after telling the merchant's server, as
// Alipay's server does: a form POST of out_trade_no to the order string's notify_url; or pending,
// to answer 8000 (the payment is still being processed).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PayTask {
	private static final String TAG = "PayTask";

	/** Whether pay() answers paid; set only by tests. */
	static boolean paid;
	/** Whether pay() answers 8000 (still being processed); set only by tests. */
	static boolean pending;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Pays the order; blocks until the payment ends, so callers run it off the main thread.
	 *
	 * @param orderInfo the signed order string
	 * @param isShowPayLoading whether Alipay shows its loading screen (it has none here)
	 * @return the result string
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		Log.d(TAG, activity.getClass().getSimpleName() + " pays: " + orderInfo);
		if (pending) {
			return "resultStatus={8000};result={};memo={正在处理中}";
		}
		if (paid) {
			notifyPaid(orderInfo);
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={处理成功}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}

	/** Tells the merchant's server (notify_url of the order string) that the trade (out_trade_no) is paid. */
	private static void notifyPaid(String orderInfo) {
		String url = value(orderInfo, "notify_url");
		String trade = value(orderInfo, "out_trade_no");
		if (url == null || trade == null) {
			Log.w(TAG, "no notify_url or out_trade_no in the order string");
			return;
		}
		try {
			Request request = new Request.Builder().url(url).post(new FormBody.Builder().add("out_trade_no", trade)
					.add("trade_status", "TRADE_SUCCESS").build()).build();
			new OkHttpClient().newCall(request).execute().body().close();
		} catch (IOException | IllegalArgumentException e) {
			Log.w(TAG, "notify " + url + " failed", e);
		}
	}

	/** The value of key="value" in the order string, or null. */
	private static String value(String orderInfo, String key) {
		String prefix = key + "=\"";
		int start = orderInfo.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = orderInfo.indexOf('"', start);
		return end < 0 ? null : orderInfo.substring(start, end);
	}
}
