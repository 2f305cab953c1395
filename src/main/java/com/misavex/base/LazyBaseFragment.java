package com.misavex.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*******************************
 * 作用：懒加载Fragment基类，页面可见且控件已初始化时调用lazyLoad()
 ********************************/
public abstract class LazyBaseFragment extends Fragment implements View.OnClickListener {
	protected View rootView;
	protected Context mContext;
	protected Activity mActivity;
	private boolean isPrepared;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(setView(), container, false);
		initView();
		isPrepared = true;
		if (getUserVisibleHint()) {
			lazyLoad();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isPrepared) {
			lazyLoad();
		}
	}

	/**
	 * 返回布局id
	 */
	protected abstract int setView();

	/**
	 * 初始化控件，rootView已加载
	 */
	protected abstract void initView();

	/**
	 * 页面可见时加载数据
	 */
	protected abstract void lazyLoad();

	@Override
	public void onClick(View v) {
	}
}
