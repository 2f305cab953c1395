/*
 * Base fragment that inflates the layout id from setView into rootView and then calls initView, so
 * subclasses can find views through $ from initView on. onAttach keeps the context and host
 * activity for later use.
 */
package com.misavex.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*******************************
 * 作用：Fragment基类，setView()给出布局，initView()初始化控件
 ********************************/
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	protected View rootView;
	protected Context mContext;
	protected Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		// getActivity is already set when onAttach runs, so mActivity holds the host activity.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(setView(), container, false);
		initView();
		return rootView;
	}

	/**
	 * 返回布局id
	 */
	protected abstract int setView();

	/**
	 * 初始化控件，rootView已加载
	 */
	protected abstract void initView();

	protected View $(int id) {
		// Works only from initView onward; before onCreateView, rootView is null.
		return rootView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}
}
