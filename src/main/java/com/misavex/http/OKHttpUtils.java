/*
 * Sends the app's form-encoded POST requests through one shared OkHttpClient and delivers results
 * on the main thread. A static entry point checks connectivity and builds a LoadingDialog, showing
 * it if asked. The singleton then builds a request whose body carries each parameter plus a
 * jsonData field, and enqueues it. On reply the dialog is dismissed and the result is posted
 * through the main-looper Handler. There the BaseBean code is checked for re-login or an error
 * toast before ResultCallBack runs. Helpers for Picasso image loading and a login prompt dialog
 * share the same class.
 */
package com.misavex.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.misavex.R;
import com.misavex.activity.LoginActivity;
import com.misavex.activity.LoginDialogActivity;
import com.misavex.base.BaseBean;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.HeaderUtils;
import com.misavex.utils.NetUtils;
import com.misavex.utils.ToastUtils;
import com.misavex.view.dialog.LoadingDialog;
import com.misavex.view.dialog.OrderCancelDialog;
import com.squareup.picasso.Picasso;
import com.youzan.sdk.YouzanSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpUtils {
	private final String TAG = "OKHttpUtils";
	private static OKHttpUtils instance;
	/**
	 * Built once per instance by createClient; every request from deliveryResult goes through it.
	 */
	private OkHttpClient httpClient;
	private Handler handler; // 运行在UI线程的handler，用于运行在UI线程代码的调用

	public OKHttpUtils() {
		this.httpClient = createClient();
		// Bound to the main looper so that sendSuccessCallBack and sendFailureCallBack run
		// callbacks on the UI thread, while OkHttp calls its Callback on a worker thread.
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 设置了系统属性 misavex.server 时，所有请求（保留路径和参数）都发往该服务器
	 */
	private static OkHttpClient createClient() {
		// With no property set, a plain client is returned and URLs go out unchanged.
		String server = System.getProperty("misavex.server");
		if (TextUtils.isEmpty(server)) {
			return new OkHttpClient();
		}
		final HttpUrl base = HttpUrl.parse(server);
		return new OkHttpClient.Builder().addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				// Only the scheme, host and port are swapped; path, query and headers stay, so a
				// request for /a?b=1 keeps that path and query but goes to the property's host and
				// port.
				HttpUrl url = request.url().newBuilder().scheme(base.scheme())
						.host(base.host()).port(base.port()).build();
				return chain.proceed(request.newBuilder().url(url).build());
			}
		}).build();
	}

	/**
	 * 应用唯一的OkHttpClient（头像上传也用它）
	 */
	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 类行为类似提供一个单例模式
	 */
	public static OKHttpUtils getInstance() {
		// Double-checked lazy creation: the first caller builds the client and handler, and later
		// callers reuse them.
		if (instance == null) {
			synchronized (OKHttpUtils.class) {
				if (instance == null) {
					instance = new OKHttpUtils();
				}
			}
		}
		return instance;
	}


	/*
	 * 判断网络
	 */
	public static boolean isNetWorkConnected(Context mContext, boolean isShowToast) {
		boolean flag = true;
		// When this returns false, the callers in this class send nothing, show no dialog and
		// never invoke the ResultCallBack, so neither onSuccess nor onFailure arrives.
		if (!NetUtils.isConnected(mContext)) {
			if (isShowToast)
				ToastUtils.getInstance().makeText(mContext,
						"请连接网络");
			flag = false;
		}
		return flag;
	}

	/**
	 * 执行一个post请求,Map<String,String>转换为Param[]
	 * 
	 * @param url
	 * @param params
	 * @param callback
	 */
	public static void postAsync(Activity activity, String url,
			Map<String, String> params, ResultCallBack callback,
			boolean isShowLoadingDialog, int resultFlag) {
		// The dialog is created, and shown if requested, before the request starts; resultFlag
		// comes back unchanged in both callbacks, so one callback can tell several requests apart.
		if (isNetWorkConnected(activity, true)) {
			getInstance()._postAsync(activity, url, params, callback,
					getDialog(activity, isShowLoadingDialog), resultFlag);
		}
	}

	private void _postAsync(Activity mContext, String url,
			Map<String, String> params, ResultCallBack callBack,
			LoadingDialog loadingDialog, int resultFlag) {
		Param[] paramsArr = map2Params(params);
		Request request = getPostRequest(url, paramsArr, params);
		Log.e("request------>", "Request:"+request);
		// loadingDialog is never null here because getDialog always returns one.
		deliveryResult(mContext, request, callBack, loadingDialog.getDialog(), resultFlag);

	}

	/**
	 * post请求，结果标识默认为1
	 * 
	 */
	public static void postAsync(Activity mContext, String url,
			Map<String, String> params, ResultCallBack callback,
			boolean isShowLoadingDialog) {
		if (isNetWorkConnected(mContext, true)) {
			getInstance()._postAsync(mContext, url, params, callback,
					getDialog(mContext, isShowLoadingDialog), 1);
		}

	}
	
	/**
	 * 异步执行一个请求（实际以post方式发送）
	 * 
	 * @param url
	 * @param callback
	 */
	public static void getAsync(Activity activity, String url,
			Map<String, String> params, ResultCallBack callback,
			boolean isShowLoadingDialog, int flag) {
		if (isNetWorkConnected(activity, true)) {
			getInstance()._getAsync(activity, url, params, callback,
					getDialog(activity, isShowLoadingDialog), flag);
		}
	}

	private void _getAsync(Activity mContext, String url,
			Map<String, String> params, ResultCallBack callback,
			LoadingDialog loadingDialog, int flag) {
		Param[] paramsArr = map2Params(params);
		// Builds the same POST form request as _postAsync; params travel in the body, not the URL.
		Request request = getPostRequest(url, paramsArr, params);
		deliveryResult(mContext, request, callback, loadingDialog.getDialog(), flag);
	}

	private Request getPostRequest(String url, Param[] params,
			Map<String, String> paramsMap) {
		if (params == null) {
			params = new Param[0];
		}
		FormBody.Builder builder = new FormBody.Builder();
		for (Param param : params) {
			builder.add(param.key, param.value);
		}
		// Each parameter is sent twice, once as its own field and once inside jsonData: for {id=5}
		// the body holds id=5 and jsonData={"id":"5"}.
		builder.add("jsonData", JSONObject.toJSONString(paramsMap));
		RequestBody body = builder.build();
		Request.Builder reBuilder = new Request.Builder();
		reBuilder.url(url).post(body);
		String MD5Auth = "";
		try {
			// The authorization header is the MD5 string of the same JSON text as jsonData; if
			// encoding fails, the header is sent empty.
			MD5Auth = HeaderUtils.getMd5String(JSONObject
					.toJSONString(paramsMap));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// These header values are fixed and are the same for every request, whatever the device or
		// network.
		reBuilder
				.addHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=utf-8")
				.addHeader("phone_agent",
						"en-en/ZTEX850/android2.1/320X480/11111111111111")
				.addHeader("MSISDN", "447700900000")
				.addHeader("version", "1.0").addHeader("innerVersion", "1.0.1")
				.addHeader("netMode", "WIFI")
				.addHeader("authorization", MD5Auth);
		return reBuilder.build();
	}

	private void deliveryResult(final Activity context,
			final Request request, final ResultCallBack callback, final Dialog loadingDialog, final int flag) {
		Call call = httpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				// Reads the whole body into memory as text; the callback receives this raw string,
				// not a parsed object.
				String result = response.body().string();
				Log.i(TAG, result);
				sendSuccessCallBack(context, request, result, callback, flag);
			}

			@Override
			public void onFailure(Request request, IOException e) {
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				sendFailureCallBack(context, request, e, callback, flag);
			}
		});
	}

	private void sendSuccessCallBack(final Activity context, final Request request,final String response,
			final ResultCallBack callback, final int flag) {
		handler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					try {
					// Runs on the main thread; the response is parsed only to read code and msg.
					BaseBean bean = JSON.parseObject(response, BaseBean.class);
					if(bean != null){
					// Code 7 clears the login flag, opens LoginDialogActivity and calls
					// YouzanSDK.userLogout; onSuccess is still called afterward.
					if(bean.getCode().equals("7")){
						//需要重新登录的错误码
						BaseSharedPreferences.getInstance(context).setIsLogin(false);
						Intent intentDialogLogin = new Intent(context, LoginDialogActivity.class);
						intentDialogLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intentDialogLogin);
						//调用有赞的登出方法
						YouzanSDK.userLogout(context);
					} else if(!bean.getCode().equals("1")){
						// Any code other than 1 or 7 shows the server's msg as a toast before
						// onSuccess runs, so callers still have to check the code.
						ToastUtils.getInstance().makeText(context, bean.getMsg());
						Log.e("error","errorFlag"+flag);
					}
					}
					// Reached for every parsed response, including codes 7 and error codes, and
					// also when parsing yields null.
					callback.onSuccess(response, flag);
					}catch(Exception e) {
						// A parse failure, a null code, or an exception thrown inside onSuccess
						// itself all land here, so onFailure can follow a partly run onSuccess.
						callback.onFailure(request, e, flag);
					}
				}
			}
		});
	}
	private void goLogin(Context context) {
		// Used only by the sure button of createLoginDialog; it opens LoginActivity, not the
		// LoginDialogActivity used for code 7.
		BaseSharedPreferences.getInstance(context).setIsLogin(false);
		Intent intentDialogLogin = new Intent(context, LoginActivity.class);
		intentDialogLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intentDialogLogin);
	}
	private void sendFailureCallBack(final Context context, final Request request,final IOException e,
			final ResultCallBack callback, final int flag) {
		// Posted to the main thread like the success path; a null callback drops the failure.
		handler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onFailure(request, e, flag);
				}
			}
		});
	}

	private Param[] map2Params(Map<String, String> params) {
		if (params == null)
			return new Param[0];
		int size = params.size();
		// The array is sized from the map and filled in the map's iteration order, which sets the
		// field order in the form body.
		Param[] res = new Param[size];
		Set<Map.Entry<String, String>> entries = params.entrySet();
		int i = 0;
		for (Map.Entry<String, String> entry : entries) {
			res[i++] = new Param(entry.getKey(), entry.getValue());
		}
		return res;
	}

	/**
	 * Http请求的kv参数对
	 */
	public static class Param {
		public Param() {
		}

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Package-private fields read directly by getPostRequest.
		 */
		String key;
		String value;
	}

	/**
	 * 返回一个未显示的加载dialog，isShowLoadingDialog和text未使用
	 * @param mContext
	 * @param isShowLoadingDialog
	 */
	public static LoadingDialog getDialog(Context mContext, boolean isShowLoadingDialog,String text) {
		// Unlike the two-argument overload, no back-key listener is attached.
		return new LoadingDialog(mContext);
	}

	public static LoadingDialog getDialog(Context mContext, boolean isShowLoadingDialog) {
		LoadingDialog loadDialog = new LoadingDialog(mContext);
			// The back-key listener is attached whether or not the dialog is shown now, so a
			// dialog shown later also closes on Back.
			loadDialog.getDialog().setOnKeyListener(
					new OnDismissKeyListener(loadDialog));
			if (isShowLoadingDialog) {
				loadDialog.show();
			}
		
		return loadDialog;
	}

	private static class OnDismissKeyListener implements DialogInterface.OnKeyListener {
		private LoadingDialog dialog;

		public OnDismissKeyListener(LoadingDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (this.dialog != null) {
					this.dialog.dismiss();
				}
			}
			// Returning false leaves the key event unconsumed, so the dialog's own Back handling
			// still runs.
			return false;
		}
	}

	public static void loadingNetImg(Context mContext, ImageView imageView,
			String imgUrl, int loading, int fail) {
		// A null context or an empty URL shows the loading resource directly, without Picasso.
		if (mContext == null) {
			imageView.setImageResource(loading);
		} else {
			if (TextUtils.isEmpty(imgUrl)) {
				imageView.setImageResource(loading);
			} else {
				String Url = imgUrl;
				if (!imgUrl.contains("")) {
					Url = "" + imgUrl;
				}
				try {
					// Picasso shows loading while fetching and fail on a load error; the catches
					// only cover errors thrown while setting up the request.
					Picasso.with(mContext).load(Url).noFade()
							.placeholder(loading).error(fail).into(imageView);
				} catch (OutOfMemoryError e) {
					Picasso.with(mContext).load(loading).into(imageView);
				} catch (Exception e) {
					Picasso.with(mContext).load(loading).into(imageView);
				}
			}
		}
	}
//	创建登陆对话框
	public void createLoginDialog(final Activity context){
		final OrderCancelDialog cancelDialog = new OrderCancelDialog(context,
				R.style.order_dialog, "login");
		Window window = cancelDialog.getWindow();
		// Blurs whatever is behind the dialog window.
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog
				.setCancelListener(new OrderCancelDialog.CancelListener() {

					@Override
					public void think() {
						cancelDialog.dismiss();
						// Declining closes both the dialog and the calling activity.
						context.finish();
					}
					@Override
					public void sure() {
						cancelDialog.dismiss();
						// Accepting clears the login flag and opens LoginActivity through goLogin.
						goLogin(context);
					}
				});
		cancelDialog.show();
	}
		
	
}
