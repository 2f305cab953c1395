// Stand-in for the WeChat app and its SDK's IWXAPI: WeChat Pay can't be had here, so a pay
// request is answered as unpaid, the way WeChat answers: it starts the app's
// <package>.wxapi.WXPayEntryActivity with the answer in its extras, which handleIntent turns into
// a BaseResp (COMMAND_PAY_BY_WX, errCode -1). Only tests may set paid, to answer errCode 0 after
// telling the merchant's server, as WeChat's server does: a form POST of the prepayid to
// <server>/pay/PayNotify, the server named by the system property "misavex.server".
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

class WXApiImpl implements IWXAPI {
	private static final String TAG = "WXApi";
	static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
	static final String EXTRA_ERR_CODE = "wxapi_err_code";

	/** Whether a pay request is answered as paid; set only by tests. */
	static boolean paid;

	private final Context context;

	WXApiImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq)) {
			return false;
		}
		final int errCode = paid ? 0 : -1;
		final String prepayId = ((PayReq) req).prepayId;
		Log.d(TAG, "pay request " + prepayId + " answered with errCode " + errCode);
		if (errCode != 0) {
			answer(errCode);
			return true;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				notifyPaid(prepayId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						answer(errCode);
					}
				});
			}
		}).start();
		return true;
	}

	/** Tells the merchant's server that the prepay order is paid. */
	private static void notifyPaid(String prepayId) {
		String server = System.getProperty("misavex.server");
		if (server == null || server.length() == 0 || prepayId == null) {
			Log.w(TAG, "no server to notify of " + prepayId);
			return;
		}
		try {
			Request request = new Request.Builder().url(server + "/pay/PayNotify").post(new FormBody.Builder()
					.add("prepayid", prepayId).add("result_code", "SUCCESS").build()).build();
			new OkHttpClient().newCall(request).execute().body().close();
		} catch (IOException | IllegalArgumentException e) {
			Log.w(TAG, "notify of " + prepayId + " failed", e);
		}
	}

	/** WeChat returns to the app: its WXPayEntryActivity gets the answer. */
	private void answer(int errCode) {
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
		intent.putExtra(EXTRA_ERR_CODE, errCode);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
			return false;
		}
		handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0),
				intent.getIntExtra(EXTRA_ERR_CODE, -1)));
		return true;
	}
}
