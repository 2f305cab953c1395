/*
 * Lets the user type feedback and submits it with the stored uid and token through OKHttpUtils,
 * tagged with flag 1 so onSuccess can recognize the reply. PersonBaseActivity supplies the title
 * bar and offline panel. This activity registers itself as the BaseListener, so back closes it and
 * retry rechecks the network. Empty input is rejected with a toast before any request is sent, and
 * a reply with code "1" shows a success toast and closes the screen.
 */
package com.misavex.activity.person;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.base.BaseBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;

import java.util.Map;

import okhttp3.Request;

/** 
* 用户意见反馈界面
*/
public class SuggestActivity extends PersonBaseActivity implements ResultCallBack,PersonBaseActivity.BaseListener{
	private EditText contentEt;
	private Button updateBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because the feedback field and the submit button are in this
		// inflated layout.
		setContentLayout(R.layout.activity_suggest);
		initView();
		ExitManager.getInstance().addActivity(this);
	}

	private void initView() {
		setTitle("意见反馈");
		setBaseListener(this);
		setRightVisiable(View.GONE);
		contentEt=(EditText)findViewById(R.id.activity_suggest_content_et);
		updateBtn=(Button)findViewById(R.id.activity_suggest_update_btn);
		updateBtn.setOnClickListener(this);
	}
	
	/**
	 * 提交意见反馈
	 */
	private void updateSuggest(String content){
		RequestParams requestParams=new RequestParams();
		Map<String, String> suggestParams=requestParams.suggest(BaseSharedPreferences.getInstance(SuggestActivity.this).getsUid(),
				BaseSharedPreferences.getInstance(SuggestActivity.this).getToken(),content);
		OKHttpUtils.getInstance().postAsync(this, "https://api.service-host.example/exm_api2.0/SEVALOAPI.svc/Json/ComplainCommit", suggestParams, this,true,1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_suggest_update_btn:
			String contentStr=contentEt.getText().toString();
			// Empty input stops here with a toast, and the break also skips super.onClick.
			if(AppUtil.isEmpty(contentStr)){
				ToastUtils.getInstance().makeText(SuggestActivity.this, "请输入您的意见");
				break;
			}
			// There is no break, so execution falls into default and super.onClick also runs for
			// the submit button, where it matches no base case.
			updateSuggest(contentStr);
		default:
			super.onClick(v);
			break;
		}
	}
	
	

	@Override
	public void onSuccess(String response,int flag) {
		switch (flag) {
		case 1:
			BaseBean baseBean=JSON.parseObject(response, BaseBean.class);
			// Any code other than "1" leaves the text in place and the screen open, with no
			// message.
			if(baseBean.getCode().equals("1")){
				ToastUtils.getInstance().makeText(SuggestActivity.this, "提交成功");
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Failures are ignored, and the typed text stays so the user can submit again.
	 */
	@Override
	public void onFailure(Request request, Exception e,int flag) {
	}

	/*===============标题栏的回调===================*/
	@Override
	public void setBack() {
		finish();
	}

	@Override
	public void setRight() {
	}

	@Override
	public void refreshLoad() {
		setConnectVisiable();
	}

}
