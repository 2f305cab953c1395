/*
 * Receives OKHttpUtils results on the main thread, tagged with the caller's flag.
 */
package com.misavex.imp;

import okhttp3.Request;

public interface ResultCallBack {

	public void onFailure(Request request, Exception e, int errorFlag);

	public void onSuccess(String result, int flag);

}
