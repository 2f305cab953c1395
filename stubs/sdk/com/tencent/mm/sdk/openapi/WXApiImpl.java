// Stand-in for the WeChat app and its SDK's IWXAPI: WeChat Pay can't be had here, so a pay
// request is answered as unpaid, the way WeChat answers: it starts the app's
// <package>.wxapi.WXPayEntryActivity with the answer in its extras, which handleIntent turns into
// a BaseResp (COMMAND_PAY_BY_WX, errCode -1). Only tests may set paid, to answer errCode 0.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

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
		int errCode = paid ? 0 : -1;
		Log.d(TAG, "pay request " + ((PayReq) req).prepayId + " answered with errCode " + errCode);
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
		intent.putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
		intent.putExtra(EXTRA_ERR_CODE, errCode);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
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
