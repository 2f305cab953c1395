/*
 * Splash screen: it starts an asynchronous version check and shows a full-screen splash
 * background. After 2000 ms it opens GuideActivity when the stored getisFirst flag is false, or
 * MyMainActivity otherwise, and then finishes. A response tagged with flag 1 is parsed, and when
 * its code is "1" the first item's fields are saved to shared preferences. Failures are ignored.
 */
package com.misavex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.base.BaseActivity;
import com.misavex.bean.VersionBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;

import java.util.Map;

import okhttp3.Request;

/**
 * 欢迎界面.
 */
public class WelcomeActivity extends BaseActivity implements ResultCallBack{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request runs while the splash is shown; its result only updates preferences and does
		// not hold back navigation.
		checkVersion();
		final boolean isfrist =  BaseSharedPreferences.getInstance(WelcomeActivity.this).getisFirst();
		//获取到 是否 第一次。这里将该变量声明为final ,因为要在new Handler 调用,非final修饰的变量不能在内部类调用。
		TextView textView = new  TextView(this);
		textView.setBackgroundResource(R.drawable.xm_splash);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(textView);
			// The handler is created on the main thread and receives message 0 after 2000 ms.
			// finish() then drops the splash so back navigation skips it.
			new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						if(!isfrist ){
							//第一次打开
							Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
							startActivity(intent);
							
						}else{
							Intent intent = new Intent(WelcomeActivity.this, MyMainActivity.class);
							startActivity(intent);
						}
						finish();
					break;
					default:
						break;
					}
				}
			}.sendEmptyMessageDelayed(0, 2000);
	}
	
	/**
	 * 检查版本
	 */
	private void checkVersion() {
		RequestParams requestParams = new RequestParams();
		Map<String, String> versionParams = requestParams.checkVersion();
		// Flag 1 tags this request so onSuccess can pick its response out by the switch.
		OKHttpUtils.getInstance().postAsync(this, "https://api.service.example/api2.0/SEVALOAPI.svc/Json/GetSoftwareUpgrading", versionParams, this, false , 1);
	}
	@Override
	public void onSuccess(String result, int flag) {
		switch (flag) {
		case 1:
			VersionBean verBean = JSON.parseObject(result, VersionBean.class);
			// Only a code of "1" is stored, and only the first entry of items is read.
			if(verBean.code.equals("1")){
				BaseSharedPreferences.getInstance(this).setVersionId(verBean.items.get(0).versionId);
				BaseSharedPreferences.getInstance(this).setVersionMini(verBean.items.get(0).versionMini);
				BaseSharedPreferences.getInstance(this).setApkUrl(verBean.items.get(0).apkUrl);
				BaseSharedPreferences.getInstance(this).setStatus(verBean.items.get(0).status);
				BaseSharedPreferences.getInstance(this).setUpdateMessage(verBean.items.get(0).upgradePoint);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onFailure(Request request, Exception e, int flag) {
		
	}
	
	
}
