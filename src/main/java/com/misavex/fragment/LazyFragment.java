/*
 * Tracks whether the fragment's page is shown to the user and calls lazyLoad each time it becomes
 * visible, so subclasses can put off loading until then.
 */
package com.misavex.fragment;

import android.support.v4.app.Fragment;

/*******************************
 * 作用：懒加载Fragment，页面对用户可见时调用lazyLoad()
 ********************************/
public abstract class LazyFragment extends Fragment {
	/** 当前页面是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads back the hint that super has just stored; lazyLoad runs on every call that passes
		// true, not only the first.
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	/**
	 * 可见时加载数据，子类自行判断控件是否已初始化
	 */
	protected abstract void lazyLoad();
}
