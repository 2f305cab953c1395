/*
 * Shows the user's exchanged items page by page, 10 per request, using its own page counter.
 * initData sends the request for the current page. onRefresh resets page to 1, and
 * onScrollStateChanged advances it when the list stops at its last row. Each reply reaches
 * onSuccess, which hands that page's items to the adapter along with isRefreshOrMore, the mode set
 * by whichever path sent the request.
 */
package com.misavex.activity.person;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.MyExchangeAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.MyExchangeBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class MyExchangeActivity extends BaseActivity implements ResultCallBack, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Page to request next; starts at 1 and goes back to 1 on refresh.
	 */
	private int page = 1;
	private SwipeRefreshLayout refreshLayout;
	private TextView tvIsNull;
	private ImageView ivIsNull;
	/**
	 * Never changed in this class, so initData always passes true as postAsync's fifth argument.
	 */
	private Boolean isRefresh = false;
	private ListView pullRefreshList;
	private MyExchangeAdapter myExchangeAdapter;
	private List<MyExchangeBean.Items.ItemList> itemList = new ArrayList<MyExchangeBean.Items.ItemList>();
	/**
	 * Mode handed to the adapter with each page: "1" for the first load, then "isRefresh" or
	 * "More" depending on which path sent the request.
	 */
	private String isRefreshOrMore = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_exchange_product);
		initView();
		initData();

	}

	private void initData() {
		Map<String, String> myExchange = new RequestParams().getMyExchange(
				BaseSharedPreferences.getInstance(MyExchangeActivity.this).getsUid(),
				BaseSharedPreferences.getInstance(MyExchangeActivity.this).getToken(), page + "", "10");

		// Flag 1 is the only flag this screen uses, so onSuccess does not check it.
		OKHttpUtils.postAsync(MyExchangeActivity.this, "https://api.repair.example/api2.0/SEVALOAPI.svc/Json/getItemList", myExchange,
				MyExchangeActivity.this, !isRefresh, 1);

	}

	private void initView() {
		pullRefreshList = (ListView) findViewById(R.id.pull_refresh_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		ivIsNull = (ImageView) findViewById(R.id.iv_is_null);
		tvIsNull = (TextView) findViewById(R.id.tv_is_null);

		TextView activityPersonCommonTitleTitleTv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
		Button activityPersonCommonTitleSetBtn = (Button) findViewById(R.id.activity_person_common_title_set_btn);
		Button activityPersonCommonTitleBackBtn = (Button) findViewById(R.id.activity_person_common_title_back_btn);

		activityPersonCommonTitleBackBtn.setOnClickListener(this);
		activityPersonCommonTitleSetBtn.setVisibility(View.GONE);
		activityPersonCommonTitleTitleTv.setText("我的兑换");

		AppUtil.initSwipeRefreshLayoutColor(this, refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		pullRefreshList.setOnScrollListener(this);
		myExchangeAdapter = new MyExchangeAdapter(MyExchangeActivity.this, itemList, R.layout.my_exchange_items);
		pullRefreshList.setAdapter(myExchangeAdapter);

	}

	@Override
	public void onSuccess(String response, int flag) {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		MyExchangeBean exchangeBean = JSON.parseObject(response, MyExchangeBean.class);
		// Expects items to have at least one element; only the first one's itemList is used, and
		// it replaces the field the adapter was built with.
		itemList = exchangeBean.items.get(0).itemList;
		// Only an empty first page shows the empty state; an empty later page, such as page 3,
		// keeps the list visible.
		if (page == 1 && itemList.isEmpty()) {
			pullRefreshList.setVisibility(View.GONE);
			ivIsNull.setVisibility(View.VISIBLE);
			tvIsNull.setVisibility(View.VISIBLE);
		} else {
			pullRefreshList.setVisibility(View.VISIBLE);
			ivIsNull.setVisibility(View.GONE);
			tvIsNull.setVisibility(View.GONE);
		}
		myExchangeAdapter.newsList(itemList, isRefreshOrMore);
	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {
		// A failure on any page hides the whole list and shows the empty image; the empty text
		// keeps its earlier visibility.
		refreshLayout.setRefreshing(false);
		pullRefreshList.setVisibility(View.GONE);
		ivIsNull.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 滑动到底部时加载下一页
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				page++;
				isRefreshOrMore = "More";
				initData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		isRefreshOrMore = "isRefresh";
		initData();
	}

	@Override
	public void onClick(View v) {
		// The base click handling runs first, then the back button closes the screen.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_person_common_title_back_btn:
			finish();
			break;
		}

	}

}
