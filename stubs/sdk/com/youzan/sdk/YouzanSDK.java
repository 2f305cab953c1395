// Stand-in for the Youzan shop SDK's YouzanSDK: the shop keeps no user session on the phone here
// (its server can't be had), so logging the user out has nothing to clear; it is only logged.
package com.youzan.sdk;

import android.content.Context;
import android.util.Log;

public class YouzanSDK {

	public static void userLogout(Context context) {
		Log.d("YouzanSDK", "user logged out of the shop");
	}
}
