/*
 * Reports whether the device has an active, connected network, through ConnectivityManager.
 */
package com.misavex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*******************************
 * 作用：网络状态
 ********************************/
public class NetUtils {

	/**
	 * 是否有可用网络
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// No active network gives null and so false; connected does not prove that a server is
		// reachable.
		return info != null && info.isConnected();
	}
}
