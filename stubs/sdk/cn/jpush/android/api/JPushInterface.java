// Stand-in for the JPush SDK's JPushInterface: the push service cannot be reached here, so this
// plays its client side on the phone. init registers the phone once (a generated registration id
// broadcast to the app, as the service does), setAlias keeps the alias and reports success (0).
// The intent actions and extras below are the ones the app's receiver (MyReceiver) handles; a run
// plays a push by sending that receiver such a broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPush";
	/** Preferences of the stand-in: keys "registration_id" and "alias". */
	private static final String PREFS = "jpush";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	/**
	 * Registers the phone on its first call: makes a registration id, keeps it and tells the app
	 * through an ACTION_REGISTRATION_ID broadcast.
	 */
	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString("registration_id", null) != null) {
			return;
		}
		String regId = UUID.randomUUID().toString().replace("-", "");
		sp.edit().putString("registration_id", regId).commit();
		Log.d(TAG, "registered: " + regId);
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/**
	 * Keeps the alias and reports success (0) to the callback on the main thread.
	 */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
		Log.d(TAG, "alias set: " + alias);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, Collections.<String>emptySet());
				}
			});
		}
	}
}
