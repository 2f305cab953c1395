/*
 * Shows the user's repair orders as a paged list with pull-to-refresh, pull-up load-more, and
 * cancel and confirm actions that the adapter raises through handler. Every network call returns
 * to onSuccess or onFailure with a flag: 1 for the list, 2 for cancel and 3 for confirm, and a
 * successful cancel or confirm triggers a list refresh. The page number lives in the adapter,
 * while loadtype records whether the pending list request replaces or extends totalList. The view
 * is built once; after that lazyLoad reloads the list whenever the fragment is prepared and
 * visible and the user is logged in.
 */
package com.misavex.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.MyOrderAdapter;
import com.misavex.base.BaseBean;
import com.misavex.bean.MyOrderModel;
import com.misavex.bean.OrderItem;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.NetUtils;
import com.misavex.view.MyPullUpListView;
import com.misavex.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/*******************************
 * 作用：维修订单
 ********************************/
@SuppressLint("InlinedApi")
public class MaintainFragment extends LazyFragment implements
		View.OnClickListener, ResultCallBack {
	protected View mCommonFragment;

	// 定义四个状态值
	public static final int ORDER_CANCEL = 1003;
	public static final int ORDER_SURE = 1004;
	/**
	 * Values of loadtype; ORDER_CANCEL and ORDER_SURE above are the message codes that handler
	 * accepts.
	 */
	private static final int REFRESH_LIST = 1001;
	private static final int LOAD_LIST = 1002;
	private int itemType;
	private MyOrderAdapter orderListViewAdapter;
	public MyPullUpListView mOrderListView;
	private List<OrderItem> totalList = new ArrayList<OrderItem>();
	private LoadingDialog loadDialog;
	private LinearLayout noDataLayout;
	private LayoutInflater inflater;
	/**
	 * Static, so every instance shares it; it holds the items of the latest list response.
	 */
	public static List<OrderItem> list = new ArrayList<OrderItem>(); // 单次加载更多的数据
	private int loadtype; // 加载数据的类型 1001：刷新加载 1002 ：加载更多
	/**
	 * Set after the first view inflation; lazyLoad does nothing before that.
	 */
	private boolean isPrepared;
	public SwipeRefreshLayout mSwipeRefresh;
	public MaintainFragment() { }
	
	public MaintainFragment(int type) {
		this.itemType = type;

	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused, so initView and its first request run only once
		// per instance.
		if (mCommonFragment == null) {
			mCommonFragment = inflater.inflate(R.layout.activity_myorder_machine_fragment, container, false);
            this.initView();
            isPrepared = true;
		}
		this.inflater = inflater;
		return mCommonFragment;
	}

	private void initView() {
		loadDialog = new LoadingDialog(getContext());
		mOrderListView = (MyPullUpListView) mCommonFragment.findViewById(R.id.activity_myorder_machine_listview);
		mOrderListView.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(getActivity(),R.animator.bl_anim_right_in)));
		mSwipeRefresh = (SwipeRefreshLayout) mCommonFragment.findViewById(R.id.activity_myorder_machine_refresh);
		noDataLayout = (LinearLayout) mCommonFragment.findViewById(R.id.activity_myorder_machine_nodata_layout);
		mCommonFragment.findViewById(R.id.iv_refresh).setOnClickListener(this);// 点击重试
		// The adapter gets handler so its rows can post cancel and confirm requests back to this
		// fragment.
		orderListViewAdapter = new MyOrderAdapter(getActivity(),totalList,handler);
		orderListViewAdapter.newsList(totalList); // 放入原始适配器
		mOrderListView.setAdapter(orderListViewAdapter);
		orderListViewAdapter.notifyDataSetChanged();
		/*********** 下拉刷新 *************/
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e("------>maintain", "正在刷新");
				loadDialog.dismiss();
				// When offline the spinner is stopped at once and no request is sent.
				if (!NetUtils.isConnected(getContext())) {
					mSwipeRefresh.setRefreshing(false);
				} else {
					// Turns load-more back on in case an earlier repeated page switched it off.
					mOrderListView.setIsMore("yes");
					getOrderList("refresh");
				}
			}
		});
		// 设置底部加载更多
		mOrderListView.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
			@Override
			public void scrollBottomState() {
				Log.e("------>maintain", "加载更多");
				getOrderList("load"); // 加载更多数据
			}
		});
		// The first load runs only for a logged-in user; otherwise the list stays empty until a
		// later refresh.
		boolean isLogin = BaseSharedPreferences.getInstance(getContext()).getIsLogin();
		if (isLogin) {
			getOrderList("refresh"); 
		}
	}
    
	 /**
	  * Goes through lazyLoad, so the call has no effect until the view exists and the fragment is
	  * visible.
	  */
	 public void refresh() {
		 this.lazyLoad();
	}
	
	// 对每一条订单进行取消
	private void cancelOrder(String orderSn) {
		// 请求地址
		RequestParams requestParams = new RequestParams();
		Map<String, String> params = requestParams.cancelOrder(BaseSharedPreferences
				.getInstance(getContext()).getsUid(), BaseSharedPreferences
				.getInstance(getContext()).getToken(), orderSn);
		// Flag 2 routes the answer to the cancel branch of onSuccess; sureService below uses flag
		// 3 the same way.
		OKHttpUtils.postAsync(getActivity(), "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/CancelOrder",
				params, this, true, 2);
	}
	// 确认到店服务
	private void sureService(String orderSn) {
		// 请求地址
		RequestParams requestParams = new RequestParams();
		Map<String, String> params = requestParams
				.sureService(BaseSharedPreferences.getInstance(getContext())
						.getsUid(), BaseSharedPreferences
						.getInstance(getContext()).getToken(), orderSn);
		OKHttpUtils.postAsync(getActivity(), "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/VerifyOrder",
				params, this, true, 3);
	}
	/**
	 * 获取当前的维修订单的订单数据
	 * 
	 * @param tag
	 *            请求类型:"refresh"：刷新 其他：加载更多
	 */
	private void getOrderList(String tag) {
		// A refresh starts over at page 1 and relies on the swipe spinner; any other tag advances
		// the page and shows loadDialog, for example from page 2 to page 3.
		if (tag.equals("refresh")) { // 刷新
			orderListViewAdapter.resetPage(); // 设置页数为1
			loadtype = REFRESH_LIST; // 设置为刷新状态，
		}else {
			orderListViewAdapter.nextPage(); // 设置页数加一
			loadtype = LOAD_LIST; // 设置为加载更多状态，
			loadDialog.show();
		}
		// 请求地址
		RequestParams requestParams = new RequestParams();
		Map<String, String> params = requestParams.getOrderList(
				BaseSharedPreferences.getInstance(getContext()).getsUid(),
				BaseSharedPreferences.getInstance(getContext()).getToken(),
				"1", String.valueOf(orderListViewAdapter.getPage()), "10");
		// Asks for 10 orders of the adapter's current page under flag 1.
		OKHttpUtils.postAsync(getActivity(), "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/GetOrderList",
				params, this, false, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_refresh: // 当网络出现错误是，重试获取
			getOrderList("refresh");
			break;

		default:
			break;
		}
	}

	/**
	 * 请求成功的返回
	 * 
	 * @param response
	 *            返回数据
	 * @param tag
	 *            请求编号 1:加载或刷新订单列表; 2：取消订单 3：订单已服务
	 */
	@Override
	public void onSuccess(String response, int tag) {
		switch (tag) {// 根据不同通道差异化返回内容
		case 1: // 加载或刷新订单
			loadDialog.dismiss();
			mSwipeRefresh.setRefreshing(false);
			MyOrderModel orderModel = JSON.parseObject(response,MyOrderModel.class);
			list = orderModel.items;
			// The screen changes only when code is "1" and items is present, though the dialog and
			// spinner have already been stopped.
			if (orderModel.code.equals("1")) { // 调用成功
				if (list != null) { //获取到数据了
					if (loadtype == REFRESH_LIST) { //刷新数据
						orderListViewAdapter.clean();
						// Orders are appended only if the response holds at least one item that
						// totalList does not contain, as judged by containsAll.
						if (totalList.containsAll(list)) { //单次加载更多的数据与总数据相同
						} else {
							totalList.addAll(list); 
							orderListViewAdapter.newsList(totalList);
							orderListViewAdapter.notifyDataSetChanged();
						}
					} else { // 加载更多的数据
						// A load-more page whose items are all already present is taken as the
						// end: load-more is switched off, and the break skips the empty-state
						// update below.
						if (totalList.containsAll(list)) {  //单次加载更多的数据与总数据相同
								mOrderListView.setIsMore("no"); //以后不再加载更多
								break;
							} else {   //单次加载更多的数据与总数据不相同
								totalList.addAll(list);
								orderListViewAdapter.newsList(totalList);
								orderListViewAdapter.notifyDataSetChanged();
							}
					}
					// The no-data layout shows only when totalList ends up empty.
					if (totalList.size() > 0) { //数据大于0
						noDataLayout.setVisibility(View.GONE);
					} else { //数据等于0
						noDataLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		case 2: // 取消订单
			BaseBean baseBean = JSON.parseObject(response,BaseBean.class);
			if (baseBean.getCode().equals("1")) { // 成功取消
				// A successful cancel or confirm reloads the list from page 1.
				getOrderList("refresh");
				loadtype = REFRESH_LIST; // 设置为刷新状态，
			}
			break;
		case 3: // 服务确认
			BaseBean sureBean = JSON.parseObject(response,BaseBean.class);
			if (sureBean.getCode().equals("1")) { // 成功
				getOrderList("refresh");
				loadtype = REFRESH_LIST; // 设置为刷新状态，
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() { //接收子项传来的一些回调
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ORDER_CANCEL: // 手动取消订单
				OrderItem orderToCancel = (OrderItem) msg.obj;
				cancelOrder(orderToCancel.obid);
				break;
			case ORDER_SURE: // 到服务确认
				OrderItem orderToConfirm = (OrderItem) msg.obj;
				sureService(orderToConfirm.obid);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onFailure(Request request, Exception e, int flag) {
		mSwipeRefresh.setRefreshing(false);
		loadDialog.dismiss();
		// A failed load-more steps the page back, so the next pull-up asks for the same page
		// again; for example page 3 fails, the page returns to 2, and the next nextPage gives 3.
		if (flag == 1 && loadtype == LOAD_LIST) { // 加载更多失败，页数退回
			orderListViewAdapter.setPage(orderListViewAdapter.getPage() - 1);
		}
	}
	@Override
	protected void lazyLoad() {
		// isVisible comes from LazyFragment; both flags must be set before anything loads.
		if (!isPrepared || !isVisible) {
			return;
		}
		Log.e("lazyLoad","lazyLoad");
        boolean isLogin = BaseSharedPreferences.getInstance(getContext()).getIsLogin();
		if (isLogin) {
			getOrderList("refresh");
		}
		
	}
}
