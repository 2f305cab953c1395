/*
 * Provides a shared frame for person pages: a title bar with back and right buttons, a content
 * area, and an offline panel with a retry button. initView finds these in the base layout, routes
 * their clicks to onClick, and then calls initChildView. There a subclass sets titles and inflates
 * its own content through setContentLayout. Button presses are forwarded to an optional
 * BaseListener.
 */
package com.misavex.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.misavex.base.LazyBaseFragment;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.NetUtils;

public abstract class PersonBaseFragment extends LazyBaseFragment{

	private Button backBtn;
	private Button setBtn;
	private TextView titleTv;
	private LinearLayout contentLayout;
	private LinearLayout unConnectLayout;
	private RelativeLayout titleLayout;
	private Button tryBtn;
	private BaseListener listener;
	public View contentView;
	
	/**
	 * Opens the login screen only when isNeed is true and the user is either logged out or
	 * offline. For example, isNeed true with the user logged in but offline still starts
	 * LoginActivity.
	 */
	public void updateLoginState(boolean isNeed){
		boolean isLogin = BaseSharedPreferences.getInstance(mContext).getIsLogin();
		boolean isConnect = NetUtils.isConnected(mContext);
		if(isNeed){
			if(!isLogin || !isConnect){
				startActivity(new Intent(mContext, LoginActivity.class));
			}
		}
	}
	
	@Override
	protected void initView() {
		ExitManager.getInstance().addActivity(mActivity);
		
		titleTv = (TextView) rootView.findViewById(R.id.activity_person_common_title_title_tv);
		backBtn = (Button) rootView.findViewById(R.id.activity_person_common_title_back_btn);
		backBtn.setOnClickListener(this);
		
		setBtn = (Button) rootView.findViewById(R.id.activity_person_common_title_set_btn);
		setBtn.setOnClickListener(this);
		
		contentLayout = (LinearLayout) rootView.findViewById(R.id.activity_person_base_content_layout);
		unConnectLayout = (LinearLayout) rootView.findViewById(R.id.activity_person_base_unconnect_layout);
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.activity_person_common_title_layout);
		tryBtn = (Button) rootView.findViewById(R.id.activity_person_base_unconnect_try_btn);
		tryBtn.setOnClickListener(this);
		
		// Runs last so that the title, buttons and content area are already found when the
		// subclass uses them.
		initChildView();
	}
	
	public void setContentLayout(int resId){
		// The view_title block is shown only on devices without on-screen navigation keys.
		if(!BaseActivity.hasSoftKeys(getActivity().getWindowManager())){
			rootView.findViewById(R.id.view_title).setVisibility(View.VISIBLE);
		}
		LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the layout's root parameters, which is why
		// match-parent sizes are set on the next line.
		contentView = mInflater.inflate(resId, null);
		
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.setBackgroundDrawable(null);
		
		// After the content is added, the offline panel is shown or hidden to match the current
		// network state.
		if(contentLayout != null){
			contentLayout.addView(contentView);
			setConnectVisiable();
		}
	}
	
	protected abstract void initChildView();
	
	public Button getBackButton(){
		return backBtn;
	}
	
	public Button getSetBtn(){
		return setBtn;
	}

	public void setSetBtn(Button setBtn) {
		this.setBtn = setBtn;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_person_common_title_back_btn:
			// Each title button maps to one listener callback, and with no listener set the press
			// is ignored. super.onClick still runs for every click.
			if(listener != null){
				listener.setBack();
			}
			break;
		case R.id.activity_person_common_title_set_btn:
			if(listener != null){
				listener.setRight();
			}
			break;
		case R.id.activity_person_base_unconnect_try_btn:
			if(listener != null){
				listener.refreshLoad();
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	public void setTitle(String titleStr){
		titleTv.setText(titleStr);
	}
	
	public void setRightTitle(String setStr){
		setBtn.setText(setStr);
	}
	
	public void setRightImag(int id){
		setBtn.setBackgroundDrawable(getResources().getDrawable(id));
	}
	
	public void setRightVisiable(int visibility){
		setBtn.setVisibility(visibility);
	}
	
	public void setConnectVisiable(){
		// Shows the offline panel with its retry button when NetUtils reports no connection, and
		// removes it from the layout otherwise.
		if(NetUtils.isConnected(mContext)){
			unConnectLayout.setVisibility(View.GONE);
		}else{
			unConnectLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTitleVisiable(int visibility){
		titleLayout.setVisibility(visibility);
	}
	
	@Override
	protected int setView() {
		return R.layout.fragment_person_base;
	}
	
	/**
	 * Implemented by subclasses and registered through setBaseListener to receive back,
	 * right-button and retry presses.
	 */
	public interface BaseListener{
		public void setBack();
		public void setRight();
		public void refreshLoad();
	}
	
	public void setBaseListener(BaseListener listener){
		this.listener = listener;
	}
}
