/*
 * Shows the settings screen inside the PersonBaseActivity shell and handles four entries:
 * feedback, version check, password change and logout. Feedback and password change just start
 * other activities. Logout and version check post requests through OKHttpUtils with this activity
 * as the ResultCallBack, tagged with flag 1 or 2 so onSuccess can tell the replies apart. A
 * successful logout clears the stored credentials, logs out of the Youzan SDK and returns to
 * MyMainActivity, while a newer version opens an UpdataDialog. The activity is also its own
 * BaseListener for the title bar.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.misavex.MyMainActivity;
import com.misavex.R;
import com.misavex.base.BaseBean;
import com.misavex.bean.VersionBean;
import com.misavex.http.HttpAddress;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.DownLoadDialog;
import com.misavex.view.dialog.UpdataDialog;
import com.youzan.sdk.YouzanSDK;

import java.util.Map;

import okhttp3.Request;

public class SetActivity extends PersonBaseActivity implements ResultCallBack,UpdataDialog.UpStatusCallBack,PersonBaseActivity.BaseListener{
	private LinearLayout suggestLayout;
	private LinearLayout checkLayout;
	private LinearLayout changeLayout;
	private Button outBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate so the shell's content container exists. It must also precede
		// initView, because the settings rows looked up there live in this inflated layout.
		setContentLayout(R.layout.activity_set);
		initView();
		ExitManager.getInstance().addActivity(this);
	}

	/**
	 * Private, so it does not override the base initView; both run, the base one inside
	 * super.onCreate.
	 */
	private void initView() {
		setTitle("设置");
		// Hides the right-hand title button, which this screen does not use, and setRight is
		// empty.
		setRightVisiable(View.GONE);
		setBaseListener(this);
		
		
		suggestLayout=(LinearLayout)findViewById(R.id.activity_person_suggest_layout);
		suggestLayout.setOnClickListener(this);
		checkLayout=(LinearLayout)findViewById(R.id.activity_person_check_layout);
		checkLayout.setOnClickListener(this);
		changeLayout=(LinearLayout)findViewById(R.id.activity_person_change_layout);
		changeLayout.setOnClickListener(this);
		outBtn=(Button)findViewById(R.id.activity_person_loginout_btn);
		outBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*标题栏回退按钮*/
		case R.id.activity_person_common_title_back_btn:
			// super.onClick also passes this back click on to the base handler, which calls
			// setBack and so calls finish as well.
			finish();
			break;
		case R.id.activity_person_suggest_layout:
			startActivity(new Intent(this,SuggestActivity.class));
			break;
		case R.id.activity_person_check_layout:
			checkVersion();
			break;
		case R.id.activity_person_change_layout:
			startActivity(new Intent(this,ChangePassActivity.class));
			break;
		case R.id.activity_person_loginout_btn:
			loginOut();
			break;
		default:
			break;
		}
		// Passes every click to the base class, where the retry and title buttons reach the
		// BaseListener callbacks below.
		super.onClick(v);
	}
	
	private void loginOut(){
		RequestParams requestParams=new RequestParams();
		// Sends the stored uid and token, and the reply arrives in onSuccess with flag 1.
		Map<String, String> logoutParams=requestParams.loginOut(BaseSharedPreferences.getInstance(SetActivity.this).getsUid(),
				BaseSharedPreferences.getInstance(SetActivity.this).getToken());
		OKHttpUtils.getInstance().postAsync(this, "https://api.service-host.example/exm_api2.0/SEVALOAPI.svc/Json/UserLoginOut", logoutParams, this,true,1);
	}
	
	
	/**
	 * 检查版本更新
	 */
	private void checkVersion(){
		RequestParams requestParams=new RequestParams();
		Map<String, String> versionParams=requestParams.checkVersion();
		// The trailing 2 tags the reply so that onSuccess handles it as a version check.
		OKHttpUtils.getInstance().postAsync(SetActivity.this, "https://api.service-host.example/exm_api2.0/SEVALOAPI.svc/Json/GetSoftwareUpgrading", versionParams, this,true,2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the user returns while a download dialog is showing, setComplete is called on it.
		if(DownLoadDialog.getInstance(SetActivity.this, false)!=null){
			if (DownLoadDialog.getInstance(SetActivity.this, false).isShowing()){
				DownLoadDialog.getInstance(SetActivity.this,false).setComplete();
			}
		}
	}


	@Override
	public void onSuccess(String response, int flag) {
		switch (flag) {
		case 1:			// 退出登录
			BaseBean baseBean=JSON.parseObject(response, BaseBean.class);
			// Code "1" is treated as success. Any other code leaves the stored login untouched and
			// the screen open.
			if(baseBean.getCode().equals("1")){
				BaseSharedPreferences.getInstance(SetActivity.this).setToken("");
				BaseSharedPreferences.getInstance(SetActivity.this).setUid("");
				BaseSharedPreferences.getInstance(SetActivity.this).setIsLogin(false);
				BaseSharedPreferences.getInstance(SetActivity.this).setPassword("");
				YouzanSDK.userLogout(this);
				// The token, uid, password and login flag are cleared before leaving, so the next
				// PersonBaseActivity opened sees isLogin as false and redirects to LoginActivity.
				finish();
				startActivity(new Intent(SetActivity.this,MyMainActivity.class));

				HttpAddress.IS_REFRESH = 200;
			}
			break;
		case 2:			// 检查更新
			VersionBean verBean=JSON.parseObject(response, VersionBean.class);
			if(verBean.code.equals("1")){
				int version = AppUtil.getVersionCode(this);
				// Only the first item is read. An update is offered when the installed version
				// code is below either versionId or versionMini. For example, installed 5 with
				// versionId 6 shows the dialog, while installed 6 with versionId 6 and versionMini
				// 4 shows the up-to-date toast.
				if(version<verBean.items.get(0).versionId || version<verBean.items.get(0).versionMini){
					UpdataDialog updateDialog=new UpdataDialog(SetActivity.this, true, verBean.items.get(0).apkUrl,this);
					updateDialog.show();
				}else{
					ToastUtils.getInstance().makeText(this,"当前已是最新版");
				}
			}
		default:
			break;
		}
	}

	/**
	 * Failures are ignored, so a failed logout or version check gives the user no message.
	 */
	@Override
	public void onFailure(Request request, Exception e, int flag) {
	}

	/**
	 * The UpdataDialog callbacks do nothing on either choice.
	 */
	@Override
	public void commit() {
	}

	@Override
	public void cancle() {
	}

	@Override
	public void setBack() {
		finish();
	}


	@Override
	public void setRight() {

	}

	@Override
	public void refreshLoad() {
		// Only re-evaluates connectivity to show or hide the offline panel, without repeating any
		// request.
		setConnectVisiable();
	}

}
