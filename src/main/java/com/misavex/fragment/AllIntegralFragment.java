/*
 * Shows one tab of points detail records as a paged list with pull-to-refresh and scroll-to-bottom
 * paging. The status argument, minus one, becomes the type sent to the server and given to the
 * adapter. initData posts the current page, and onSuccess hands each response page to the adapter
 * together with loadType, which tells it whether the page follows a refresh or a load-more. page,
 * noMore and loadType are shared state that onRefresh and onScrollStateChanged set before they
 * call initData again.
 */
package com.misavex.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.IntegralDetailAdapter;
import com.misavex.base.BaseFragment;
import com.misavex.bean.IntegralSignBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 明细标签fragment
 */
public class AllIntegralFragment extends BaseFragment implements ResultCallBack,
		AbsListView.OnScrollListener ,SwipeRefreshLayout.OnRefreshListener {

	private int currentPager; // 当前页
	private List listDatas = new ArrayList();
	private IntegralDetailAdapter integralDetailAdapter;
	private ArrayList<IntegralSignBean.Items.IntegralDetailsList> integralDetailsList = new ArrayList<>();
	/**
	 * Page number sent with every request, starting at 1; onRefresh resets it to 1 and each
	 * load-more adds 1.
	 */
	private int page = 1;
	private Boolean showLoadingDialog = true;
	private int status;
	private String loadType = "1";
	private int type;
	/**
	 * Set once a later page comes back empty; it blocks further load-more until onRefresh clears
	 * it.
	 */
	private Boolean noMore = false;
	private LinearLayout linearIsNull;
	private SwipeRefreshLayout refreshLayout;
	private ListView pullRefreshListView;

	/**
	 * Both values go into the arguments bundle under the keys onCreate reads back, so they are
	 * still there when the fragment is recreated.
	 */
	public static AllIntegralFragment newInstance(int currentPager, int status) {
		AllIntegralFragment fragment = new AllIntegralFragment();
		Bundle args = new Bundle();
		args.putInt("currentPager", currentPager);
		args.putInt("orderStatus", status);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPager = getArguments().getInt("currentPager");
		status = getArguments().getInt("orderStatus");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all_integral, container, false);
		pullRefreshListView = (ListView) view.findViewById(R.id.pull_refresh_list);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		linearIsNull = (LinearLayout) view.findViewById(R.id.linear_is_null);
		// The adapter gets the same type, status - 1, that initData sends; for example status 2
		// gives type 1.
		integralDetailAdapter = new IntegralDetailAdapter(getActivity(), integralDetailsList, R.layout.integral_detial_item,status-1);
		pullRefreshListView.setOnScrollListener(this);
		pullRefreshListView.setAdapter(integralDetailAdapter);
		//设置下拉刷新的按钮的颜色
		AppUtil.initSwipeRefreshLayoutColor(getActivity(), refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		return view;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first request runs here, after onCreateView has created the views that onSuccess
		// writes to.
		initData();
	}

	/**
	 * 请求积分明细的数据
	 */
	private void initData() {
		type = status-1;
		RequestParams params = new RequestParams();
		Map<String, String> integralDetailsParam = params.integralDetails(
				BaseSharedPreferences.getInstance(getActivity()).getsUid(),
				BaseSharedPreferences.getInstance(getActivity()).getToken(),
				type+"",page+"","10");
		// Requests 10 records per page; flag 1 comes back to onSuccess and onFailure, and
		// showLoadingDialog is false only after a pull-to-refresh, where the swipe spinner already
		// shows progress.
		OKHttpUtils.postAsync(getActivity(), "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/getIntegralDetail",
				integralDetailsParam, this, showLoadingDialog, 1);
	}

	@Override
	protected int setView() {
		return 0;
	}

	@Override
	protected void initView() {
	}

	private String getStatus(int state) {
		// Maps 2 to "2" and every other value, including 1, to "1".
		return state == 1 ? "1" : state == 2 ? "2" : "1";
	}

	@Override
	public void onSuccess(String response, int flag) {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		IntegralSignBean integralSignBean = JSON.parseObject(response,IntegralSignBean.class);
		// Only the first element of items is read, and the field is replaced by this page's
		// records rather than appended to.
		integralDetailsList = integralSignBean.items.get(0).integralDetailsList;
		if (integralDetailsList == null) {
			integralDetailsList = new ArrayList<>();
		}
		// Only the first page decides between the list and the empty-state layout; a later page
		// that comes back empty just sets noMore.
		if (page == 1) {
			if (integralDetailsList.isEmpty()) {
				pullRefreshListView.setVisibility(View.GONE);
				linearIsNull.setVisibility(View.VISIBLE);
			}
			else{
				pullRefreshListView.setVisibility(View.VISIBLE);
				linearIsNull.setVisibility(View.GONE);
			}
		}else {
			// 判断是否还有更多数据
			if (integralDetailsList.isEmpty()) {
				noMore = true;
			}
		}
		// The adapter receives this page with loadType, which is "isRefresh" after a pull,
		// "isMore" after a bottom scroll and "1" for the first load.
		integralDetailAdapter.newsList(integralDetailsList, loadType);
	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {
		// Only the refresh spinner is reset; page keeps any increment already made by
		// onScrollStateChanged.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {//当不滚动时
		// 判断滚动到底部
		case SCROLL_STATE_IDLE:
			// Loads more only when the list comes to rest with its last row visible; for example
			// with 10 rows a last visible position of 9 requests page 2.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (!noMore) {
					page = page + 1;
					showLoadingDialog = true;
					loadType = "isMore";
					initData();
				}
				
			}
			break;
		}

	}

	@Override
	public void onRefresh() {
			page = 1;
			noMore = false;
			showLoadingDialog=false;
			loadType = "isRefresh";
			initData();
	}

}
