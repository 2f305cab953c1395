/*
 * Shows the logged-in user's service orders as a paged list, with pull-to-refresh, load-more on
 * scroll, and cancel and confirm actions. The view is inflated once and kept in mCommonFragment,
 * and lazyLoad fetches the first page only after that and only while the fragment is visible. Each
 * request goes through getOrderList, cancelOrder or sureService to OKHttpUtils.postAsync with this
 * fragment as callback, tagged 1, 2 or 3, and onSuccess and onFailure branch on that tag. The
 * adapter keeps the page number and receives handler, which turns ORDER_CANCEL and ORDER_SURE
 * messages into server calls, while loadtype tells the list response which branch to take.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.RepairAdapter;
import com.misavex.base.BaseBean;
import com.misavex.bean.RepairItem;
import com.misavex.bean.RepairModel;
import com.misavex.http.HttpAddress;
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

/**           
 *  所有订单页面
 */
@SuppressLint("InlinedApi")
public class RepairFragment extends LazyFragment implements View.OnClickListener, ResultCallBack {

    protected View mCommonFragment;
    public SwipeRefreshLayout mSwipeRefresh;
    public MyPullUpListView mOrderListView;
    private LinearLayout noDataLayout;
    /**
     * Holds every item received so far across pages; the adapter is built over this same list, and
     * each new page is appended to it after a duplicate check.
     */
    private List<RepairItem> totalList = new ArrayList<>();
    /**
     * Replaced by the items of each order-list response, whatever page they came from; being
     * static, it is shared by all instances.
     */
    public static List<RepairItem> list = new ArrayList<>();
    /**
     * Message codes read by handler; each message must carry the target RepairItem in obj.
     */
    public static final int ORDER_CANCEL = 1003;
    public static final int ORDER_SURE = 1004;
    private LoadingDialog loadDialog;
    /**
     * Values for loadtype, set before each list request so onSuccess and onFailure know whether it
     * was a first-page reload or a next-page load.
     */
    private static final int REFRESH_LIST = 1001;
    private static final int LOAD_LIST = 1002;
    private int loadtype;
    private ImageView mHintImg;
    private RepairAdapter orderListViewAdapter;
    private int itemType;
    /**
     * Set only after the view is built, so lazyLoad never reaches null widgets.
     */
    private boolean isPrepared;
    private LayoutInflater inflater;


    /**
     * Used when the system recreates the fragment; itemType then stays 0.
     */
    public RepairFragment() {
    }

    public RepairFragment(int itemType) {
        this.itemType = itemType;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same tree and initView
        // and its listeners run only once per instance.
        if (mCommonFragment == null) {
            mCommonFragment = inflater.inflate(R.layout.activity_myorder_machine_fragment,
                    container, false);
            initView();
            isPrepared = true;
        }
        this.inflater = inflater;
        return mCommonFragment;
    }

    /**
     * Wires the list, the refresh control and the adapter; every widget comes from
     * mCommonFragment, so this must run after inflation.
     */
    @SuppressLint("InlinedApi")
    private void initView() {
        // One dialog is shared: shown for next-page loads, dismissed on a list reply, on any
        // failure and at the end of each pull refresh.
        loadDialog = new LoadingDialog(getContext());
        mOrderListView = (MyPullUpListView) mCommonFragment
                .findViewById(R.id.activity_myorder_machine_listview);
        mOrderListView.setLayoutAnimation(new LayoutAnimationController(AnimationUtils
                .loadAnimation(getActivity(), R.animator.bl_anim_right_in)));
        mSwipeRefresh = (SwipeRefreshLayout) mCommonFragment
                .findViewById(R.id.activity_myorder_machine_refresh);
        noDataLayout = (LinearLayout) mCommonFragment
                .findViewById(R.id.activity_myorder_machine_nodata_layout);
        mCommonFragment.findViewById(R.id.iv_refresh).setOnClickListener(this);

        // ============== 刷新 ================
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.e("------>repair", "正在刷新");
                // When offline no request is sent, so the spinner is stopped here; otherwise the
                // reply or failure callback stops it.
                if (!NetUtils.isConnected(getContext())) {
                    mSwipeRefresh.setRefreshing(false);
                } else {
                    // Re-enables load-more, since an earlier page may have told the list there was
                    // no more data.
                    mOrderListView.setIsMore("yes");
                    getOrderList("refresh");
                    loadtype = REFRESH_LIST;
                }
                loadDialog.dismiss();
            }
        });

        // ================== 加载更多监听 ==============
        mOrderListView.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {
            @Override
            public void scrollBottomState() {
                Log.e("------>repair", "加载更多");
                // Asks for the next page; the adapter's page counter moves forward before the
                // request is sent.
                getOrderList("load");
                loadtype = LOAD_LIST;
            }
        });

        // The adapter gets handler so its rows can request a cancel or a confirm through
        // ORDER_CANCEL or ORDER_SURE messages.
        orderListViewAdapter = new RepairAdapter(getActivity(), totalList, handler);
        orderListViewAdapter.newsList(totalList);
        mOrderListView.setAdapter(orderListViewAdapter);
        orderListViewAdapter.notifyDataSetChanged();

    }

    /**
     * Public entry for other callers; it goes through lazyLoad, so it does nothing until the view
     * exists, the fragment is visible and the user is logged in.
     */
    public void refresh() {
        lazyLoad();
    }

    /**获得订单列表*/
    private void getOrderList(String tag) {
        // Any tag other than "refresh" is treated as a next-page load.
        if (tag.equals("refresh")) {
            orderListViewAdapter.resetPage();
            loadtype = REFRESH_LIST;
        } else {
            orderListViewAdapter.nextPage();
            loadtype = LOAD_LIST;
            loadDialog.show();
        }

        RequestParams requestParams = new RequestParams();
        // Sends the user id and token from shared preferences, plus the adapter's current page as
        // the page argument.
        Map<String, String> params = requestParams.getOrderList(BaseSharedPreferences
                .getInstance(getContext()).getsUid(), BaseSharedPreferences
                .getInstance(getContext()).getToken(), "2", String.valueOf(orderListViewAdapter.getPage()), "10");

        // Tag 1 routes the reply to the list branch of onSuccess.
        OKHttpUtils.postAsync(getActivity(), HttpAddress.ORDER_LIST, params, RepairFragment.this, false, 1);

    }

    /**取消服务单*/
    private void cancelOrder(String orderId) {
        RequestParams requestParams = new RequestParams();
        Map<String, String> params = requestParams.cancelOrder(BaseSharedPreferences
                .getInstance(getContext()).getsUid(), BaseSharedPreferences
                .getInstance(getContext()).getToken(), orderId);
        // Tag 2; on a "1" code the list is reloaded from the first page.
        OKHttpUtils.postAsync(getActivity(), HttpAddress.ORDER_CANCEL, params, RepairFragment.this, true, 2);
    }

    /**确认服务单*/
    private void sureService(String orderId) {
        RequestParams requestParams = new RequestParams();
        Map<String, String> params = requestParams.sureService(BaseSharedPreferences
                .getInstance(getContext()).getsUid(), BaseSharedPreferences
                .getInstance(getContext()).getToken(), orderId);
        // Tag 3; a "1" code triggers the same first-page reload as a cancel.
        OKHttpUtils.postAsync(getActivity(), HttpAddress.ORDER_SURE, params, RepairFragment.this, true, 3);
    }


    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ORDER_CANCEL:
                    // A message whose obj is not a RepairItem fails this cast.
                    RepairItem orderToCancel = (RepairItem) msg.obj;
                    cancelOrder(orderToCancel.obid);
                    break;
                case ORDER_SURE:
                    RepairItem orderToConfirm = (RepairItem) msg.obj;
                    sureService(orderToConfirm.obid);
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The refresh button reloads the first page just as a pull refresh does.
            case R.id.iv_refresh:
                getOrderList("refresh");
                break;

            default:
                break;
        }
    }

    /**
     * Branches on the tag given to postAsync: 1 for the list, 2 for cancel, 3 for confirm.
     */
    @Override
    public void onSuccess(String result, int reqType) {
        switch (reqType) {
            case 1:
                // Dialog and spinner are cleared before parsing, so they stop even when the code
                // is not "1".
                loadDialog.dismiss();
                mSwipeRefresh.setRefreshing(false);
                RepairModel repairModel = JSON.parseObject(result, RepairModel.class);
                list = repairModel.items;
                // A code other than "1", or no items, leaves the list and the empty-state view as
                // they are.
                if (repairModel.code.equals("1") && list != null) {
                    if (loadtype == REFRESH_LIST) {
                        orderListViewAdapter.clean();
                        // Duplicates are judged by RepairItem equality: if every received item is
                        // already held nothing is appended, and an empty page always counts as
                        // already held.
                        if (!totalList.containsAll(list)) {

                            totalList.addAll(list);
                            orderListViewAdapter.newsList(totalList);
                            orderListViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Example: a load that returns only items already held, or none at all,
                        // makes containsAll true, so the list is told there is no more data and
                        // break skips the empty-state update below.
                        if (totalList.containsAll(list)) {
                            // 没有更多数据
                            mOrderListView.setIsMore("no");
                            break;
                        } else {
                            totalList.addAll(list);
                            orderListViewAdapter.newsList(totalList);
                            orderListViewAdapter.notifyDataSetChanged();
                        }
                    }


                    // The empty-state layout shows only when nothing has been collected.
                    if (totalList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 2:
                BaseBean baseBean = JSON.parseObject(result, BaseBean.class);
                // Only code "1" triggers a reload; any other reply leaves the list untouched.
                if (baseBean.getCode().equals("1")) {
                    getOrderList("refresh");
                    loadtype = REFRESH_LIST;
                }
                break;
            case 3:
                BaseBean sureBean = JSON.parseObject(result, BaseBean.class);
                if (sureBean.getCode().equals("1")) {
                    getOrderList("refresh");
                    loadtype = REFRESH_LIST;
                }
                break;
            default:
                break;


        }

    }

    /**
     * Any failed request clears the spinner and the dialog.
     */
    @Override
    public void onFailure(Request request, Exception e, int reqType) {
        mSwipeRefresh.setRefreshing(false);
        loadDialog.dismiss();
        // Only a failed next-page list request rolls the page back: if page 3 fails the counter
        // returns to 2, so the next scroll asks for page 3 again.
        if (reqType == 1 && loadtype == LOAD_LIST) {
            orderListViewAdapter.setPage(orderListViewAdapter.getPage() - 1);
        }

    }

    @Override
    protected void lazyLoad() {
        // isVisible is inherited from LazyFragment; a call before onCreateView or while hidden is
        // dropped.
        if (!isPrepared || !isVisible) {
            return;
        }
        boolean isLogin = BaseSharedPreferences.getInstance(getContext()).getIsLogin();
        // Logged-out users get no request, and the list keeps whatever it showed.
        if (isLogin) {
            getOrderList("refresh");
        }
    }
}
