/*
 * Shows a message list inside the shared person-page frame, filled with thirty placeholder rows
 * and wired for pull-to-refresh. initChildView sets the title, hides the right button, inflates
 * the content and registers itself as the base listener before building the list. Back finishes
 * the host activity, and retry rechecks connectivity.
 */
package com.misavex.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.misavex.R;
import com.misavex.adapter.MessageAdapter;
import com.misavex.http.OKHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends PersonBaseFragment implements PersonBaseFragment.BaseListener {

	private ListView lvMessage;
	private MessageAdapter messageAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	public void setBack() {
		mActivity.finish();
	}

	@Override
	public void setRight() {

	}

	@Override
	public void refreshLoad() {
		setConnectVisiable();
	}

	@Override
	protected void initChildView() {
		setTitle("我的消息");
		setRightVisiable(View.INVISIBLE);
		setContentLayout(R.layout.activity_message_center);
		setBaseListener(this);
		lvMessage = (ListView) contentView.findViewById(R.id.lv_message);
		swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.srl_refresh);
		setUpView();
	}
	
	/**
	 * Builds the strings "0" through "29" as adapter data. It must run after both views are found,
	 * since initRefresh uses swipeRefreshLayout.
	 */
	public void setUpView() {
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < 30; i++){
			list.add(i+"");
		}
		messageAdapter = new MessageAdapter(list);
		lvMessage.setAdapter(messageAdapter);
		initRefresh();
	}

	/**
	 * 下拉刷新监听
	 */
	public void initRefresh(){
        swipeRefreshLayout.setColorSchemeResources(R.color.xm_yellow, R.color.xm_red);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
				// refresh() has only queued the stop, so when offline the spinner is also stopped
				// at once here.
				if(!OKHttpUtils.isNetWorkConnected(mActivity, false)){
					swipeRefreshLayout.setRefreshing(false);
				}
            }
        });
	}

	/**
	 * 刷新数据
	 */
	private void refresh() {
        // Posting queues the stop to run on a later UI-thread pass rather than during onRefresh
        // itself.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
            	swipeRefreshLayout.setRefreshing(false);
            }
        });
	}
	
	@Override
	protected void lazyLoad() {
		// Passing false only reads the login and network state, and no login screen is started.
		updateLoginState(false);
	}
}
