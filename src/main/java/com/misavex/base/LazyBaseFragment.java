/*
 * Defers loading until the fragment is both visible and has its views. It calls lazyLoad from
 * whichever comes last, view creation or the visibility change.
 */
package com.misavex.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/*******************************
 * 作用：懒加载Fragment基类，页面可见且控件已初始化时调用lazyLoad()
 ********************************/
public abstract class LazyBaseFragment extends BaseFragment {
	/**
	 * Set once the views exist and never cleared, so lazyLoad runs again each time the page
	 * becomes visible later.
	 */
	private boolean isPrepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		isPrepared = true;
		if (getUserVisibleHint()) {
			lazyLoad();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// setUserVisibleHint can arrive before onCreateView; isPrepared keeps lazyLoad from
		// touching views that do not exist yet.
		if (isVisibleToUser && isPrepared) {
			lazyLoad();
		}
	}

	/**
	 * 页面可见时加载数据
	 */
	protected abstract void lazyLoad();
}
