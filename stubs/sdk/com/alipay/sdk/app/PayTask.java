// Stand-in for the Alipay SDK's PayTask: Alipay can't be had here, so pay() answers unpaid, in
// Alipay's result format "resultStatus={..};result={..};memo={..}": status 6001 (the user left the
// payment). Only tests may set paid, to answer 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static final String TAG = "PayTask";

	/** Whether pay() answers paid; set only by tests. */
	static boolean paid;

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
		if (paid) {
			return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={处理成功}";
		}
		return "resultStatus={6001};result={};memo={用户取消}";
	}
}
