/*
 * Handles JPush broadcasts: every action is logged, and only custom messages produce a local
 * notification. initNoti reads order fields from the message's JSON extra and fills an OrderItem
 * or RepairItem according to orderType. It computes stateType through updateState and posts a
 * notification that opens the matching detail screen. printBundle formats all extras for the log
 * line written before dispatch.
 */
package com.misavex.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.misavex.R;
import com.misavex.activity.person.OrderDetailActivity;
import com.misavex.activity.person.RepairDetailActivity;
import com.misavex.bean.OrderItem;
import com.misavex.bean.RepairItem;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Set by updateState from each custom message; inputs that match no branch leave the previous
	 * value in place.
	 */
	private String stateType;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// Only ACTION_MESSAGE_RECEIVED leads to visible output; registration IDs, received or
		// opened notifications, rich push callbacks and connection changes are only logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			initNoti(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	private void initNoti(Context context, Bundle bundle) {
		String extraData = bundle.getString(JPushInterface.EXTRA_EXTRA);
		OrderItem orderItem = new OrderItem();
		RepairItem repairItem = new RepairItem();
		try {
			JSONObject json = new JSONObject(extraData);
			// getString throws JSONException when any of these keys is missing, so one absent
			// field skips the whole notification through the catch below.
			String obId = json.getString("obid");
			String orderType = json.getString("orderType");
			String orderState = json.getString("orderState");
			String payState = json.getString("payState");
			String payType = json.getString("payType");
			String serverState = json.getString("serverState");
			String evatype = json.getString("evaType");
			String deviceTypeName = json.getString("deviceType");
			String brandId = json.getString("brandId");
			String brandName = json.getString("brandName");
			String modelId = json.getString("modelId");
			String modelName = json.getString("modelName");
			String serverTime = json.getString("serverTime");
			String netPrice = json.getString("netPrice");
			// updateState runs for every message before orderType is checked, including types
			// other than 1 and 2.
			updateState(payState, orderState, serverState, evatype);
			// orderType 1 fills the OrderItem and 2 fills the RepairItem; with any other type both
			// stay empty.
			if (orderType.equals("1")) {
				orderItem.obid = obId;
				orderItem.orderType = orderType;
				orderItem.orderState = orderState;
				orderItem.payState = payState;
				orderItem.payType = payType;
				orderItem.serverState = serverState;
				orderItem.evatype = evatype;
				orderItem.deviceTypeName = deviceTypeName;
				orderItem.brandId = brandId;
				orderItem.brandName = brandName;
				orderItem.modelId = modelId;
				orderItem.modelName = modelName;
				orderItem.serverTime = serverTime;
				orderItem.netPrice = netPrice;
			} else if (orderType.equals("2")) {
				repairItem.obid = obId;
				repairItem.orderType = orderType;
				repairItem.orderState = orderState;
				repairItem.payState = payState;
				repairItem.payType = payType;
				repairItem.serverState = serverState;
				repairItem.evatype = evatype;
				repairItem.deviceTypeName = deviceTypeName;
				repairItem.brandId = brandId;
				repairItem.brandName = brandName;
				repairItem.modelId = modelId;
				repairItem.modelName = modelName;
				repairItem.serverTime = serverTime;
				repairItem.netPrice = netPrice;
			}
			Notification n = new Notification(R.drawable.xiaoma_logo, "小马快修", System.currentTimeMillis());
			Intent intent = null;
			// The same orderType picks the detail screen, and only obid is put in the intent; the
			// other copied fields are not sent.
			if (orderType.equals("1")) {
				intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("obid", orderItem.obid);
			} else if (orderType.equals("2")) {
				intent = new Intent(context, RepairDetailActivity.class);
				intent.putExtra("obid", repairItem.obid);
			}
			// With an unknown orderType no content intent is set, so tapping the notification
			// opens nothing; FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
			// code 0, so the newest obid is used.
			PendingIntent contentIntent = intent == null ? null : PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			n.setLatestEventInfo(context, "小马快修", bundle.getString(JPushInterface.EXTRA_TITLE),
					contentIntent);
			n.flags |= Notification.FLAG_AUTO_CANCEL;

			// Assigning defaults keeps only default vibration, and the custom sound set next plays
			// instead of the default one.
			n.defaults = Notification.DEFAULT_VIBRATE;
			n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pay_success);
			NotificationManager mNM = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
			// A fixed ID means each new message replaces the previous notification instead of
			// stacking.
			mNM.notify(1001, n);
		} catch (JSONException e) {
			Log.e(TAG, "Get message extra JSON error!");
		}

	}

	/**
	 * 根据支付、订单、服务和评价状态计算stateType
	 * 
	 * @param payState
	 * @param orderState
	 * @param serverState
	 * @param evaType
	 */
	private void updateState(String payState, String orderState, String serverState, String evaType) {
		// The first test wins: payState 1 with serverState 1 gives wait even when orderState is 0,
		// while payState 1 with orderState 0 and serverState 3 gives close.
		if (payState.equals("1")) {
			if (serverState.equals("1")) {
				stateType = "wait";
			} else if (orderState.equals("0") || serverState.equals("2")) {
				stateType = "close";
			} else {
				stateType = "cancel";
			}
		} else if (payState.equals("2")) {
			// Under payState 2 only serverState 4 and 5 set a value; any other serverState or
			// payState keeps the previous stateType. Example: payState 2, serverState 5, evaType 0
			// gives comment.
			if (serverState.equals("4")) {
				stateType = "service";
			} else if (serverState.equals("5")) {
				if (evaType.equals("1")) {
					stateType = "finish";
				} else {
					stateType = "comment";
				}
			}
		}

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification ID and connection-change extras are read with their own types
			// because they are not stored as strings.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey2:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey3:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra is skipped with a log line; otherwise each JSON key gets its own
				// line, and malformed JSON is logged without stopping the loop.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				// Every other key is read as a string.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
