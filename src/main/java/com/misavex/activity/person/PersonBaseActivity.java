/*
 * Provides a shared screen shell for the personal-area activities. It has a title bar with back
 * and right-hand buttons, a content container that a subclass fills through setContentLayout, and
 * a panel shown when the network is down. onCreate sends the user to LoginActivity and finishes if
 * they are not logged in or are offline, then binds the shell views. Button clicks are routed to a
 * BaseListener that the subclass registers, so a subclass should call setContentLayout and
 * setBaseListener after super.onCreate. Each instance registers itself with ExitManager.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.activity.LoginActivity;
import com.misavex.base.BaseActivity;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.NetUtils;

public class PersonBaseActivity extends BaseActivity {
	private RelativeLayout titleLayout;
	private Button backBtn;
	private Button setBtn;
	private TextView titleTv;
	
	private LinearLayout contentLayout;
	private LinearLayout unConnectLayout;
	private View contentView;
	private Button tryBtn;
	
	/**
	 * Receives title-bar and retry clicks. It stays null until setBaseListener is called, and
	 * while it is null those clicks only reach the superclass handler.
	 */
	private BaseListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_base);
		// Runs before the views are bound. finish() only schedules the close, so initView below
		// and any subclass onCreate code still run after a redirect.
		updateLoginState();
		initView();
		ExitManager.getInstance().addActivity(this);
	}
	
	private void updateLoginState(){
		boolean isLogin=BaseSharedPreferences.getInstance(this).getIsLogin();
		boolean isConnect=NetUtils.isConnected(this);
		if(!isLogin || !isConnect){			/*未登录或无网络*/
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}
	}
	
	/**
	 * Binds only the shell views from activity_person_base. All three buttons use this activity as
	 * their click listener, and onClick dispatches by view id.
	 */
	private void initView() {
		titleTv=(TextView)findViewById(R.id.activity_person_common_title_title_tv);
		backBtn=(Button)findViewById(R.id.activity_person_common_title_back_btn);
		backBtn.setOnClickListener(this);
		
		setBtn =(Button)findViewById(R.id.activity_person_common_title_set_btn);
		setBtn.setOnClickListener(this);
		
		contentLayout=(LinearLayout)findViewById(R.id.activity_person_base_content_layout);
		unConnectLayout=(LinearLayout)findViewById(R.id.activity_person_base_unconnect_layout);
		titleLayout=(RelativeLayout)findViewById(R.id.activity_person_common_title_layout);
		tryBtn=(Button)findViewById(R.id.activity_person_base_unconnect_try_btn);
		tryBtn.setOnClickListener(this);
	}
	
	
	public void setContentLayout(int layoutId){
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		// Inflating with a null root yields no layout params, so full-size MATCH_PARENT params are
		// set explicitly before the view is added.
		contentView = mInflater.inflate(layoutId, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		contentView.setBackgroundDrawable(null);
		// contentLayout is non-null only after onCreate has run initView. Calling this earlier
		// inflates the view but never attaches it.
		if(contentLayout!=null){
			contentLayout.addView(contentView);
			// Rechecks connectivity each time content is attached, and shows or hides the offline
			// panel to match.
			setConnectVisiable();
		}
	}

	public Button getSetBtn() {
		return setBtn;
	}



	public void setSetBtn(Button setBtn) {
		this.setBtn = setBtn;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*无网络布局尝试按钮*/
		case R.id.activity_person_base_unconnect_try_btn:
			if(listener!=null)
				listener.refreshLoad();
			break;
			/*标题栏回退按钮*/
		case R.id.activity_person_common_title_back_btn:
			if(listener!=null)
				listener.setBack();
			break;
			/*标题栏设置按钮*/
		case R.id.activity_person_common_title_set_btn:
			if(listener!=null)
				listener.setRight();
			default:
				break;
		}
		// Runs after the listener dispatch for every click, including ids this switch does not
		// handle, so subclasses that call super.onClick also reach BaseActivity's handler.
		super.onClick(v);
	}
	
	
	/**
	 * 设置标题的文字
	 */
	public void setTitle(String titleStr){
		titleTv.setText(titleStr);
	}
	
	
	/**
	 * 设置标题栏右上角按钮的文字
	 */
	public void setRightTitle(String setStr){
		setBtn.setText(setStr);
	}
	
	/**
	 * 设置标题栏右上角按钮的背景图片
	 */
	public void setRightImag(int id){
		setBtn.setBackgroundDrawable(getResources().getDrawable(id));
	}
	
	/**
	 * 标题栏右上角按钮的显示和隐藏
	 */
	public void setRightVisiable(int visiable){
		setBtn.setVisibility(visiable);
	}
	
	/**
	 * 设置无网络时候布局的显示和隐藏
	 */
	public void setConnectVisiable(){
		// Called from setContentLayout and from the subclasses' refreshLoad, so a retry only
		// re-evaluates this panel and does not reload the content.
		if(NetUtils.isConnected(this)){				/*有网络，则隐藏无网络布局*/
			unConnectLayout.setVisibility(View.GONE);
		}else{
			unConnectLayout.setVisibility(View.VISIBLE);			/*无网络，则显示无网络布局*/
		}
	}
	
	/**
	 * 设置整个标题栏的显示和隐藏
	 */
	public void setTitleVisiable(int vis){
		titleLayout.setVisibility(vis);
	}

	/**
	 * The title-bar buttons and the retry button act only after this is called. A later call
	 * replaces the previous listener.
	 */
	public void setBaseListener(BaseListener listener){
		this.listener=listener;
	}

	// =================================================  以下是供子类实现的接口回调
	public interface BaseListener{
		/**
		 * Invoked by the offline panel's retry button.
		 */
		void refreshLoad();

		/**
		 * Invoked by the title-bar back button.
		 */
		void setBack();

		/**
		 * Invoked by the title-bar right-hand button.
		 */
		void setRight();
	}
}
