/*
 * Shows a paged list of exchange items sortable by points or by popularity, and opens
 * ExchangeDetailsActivity for a tapped row. Sort taps, pull-to-refresh and stopping at the list
 * bottom each set page and isRefreshOrMore, then call initDate, which posts one request of page
 * size 10 with flag 1. onSuccess passes each page to the adapter together with isRefreshOrMore and
 * updates the points-sort arrow. Because page, integralOrPopularity, selectIntegral and
 * isRefreshOrMore are shared by all these paths, each caller sets them before calling initDate.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.IntegralExchangeAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.IntegralExchangeListBean;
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
 * 积分兑换
 */
public class IntegralExchangeActivity extends BaseActivity implements AbsListView.OnScrollListener, ResultCallBack, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Sort direction sent as the sort parameter, 0 or 1; points taps toggle it and popularity taps
     * force it to 1.
     */
    private int selectIntegral = 1;
    private ImageView ivIntegralPopularitySort;
    private ImageView ivIntegralSort;
    /**
     * Order type sent to the server: "0" for points, "1" for popularity.
     */
    private String integralOrPopularity = "0";
    private IntegralExchangeAdapter integralExchangeAdapter;
    /**
     * List handed to the adapter at creation; later pages reach the adapter through newsList
     * instead.
     */
    private List<IntegralExchangeListBean.Items> productList = new ArrayList<IntegralExchangeListBean.Items>();
    private ListView lvProductItem;
    private SwipeRefreshLayout refreshLayout;
    /**
     * 1-based page number, reset to 1 by every sort tap and refresh, and incremented when the list
     * bottom is reached.
     */
    private int page = 1;
    /**
     * Passed to the adapter with each page: starts as "1", sort taps and refresh set "isRefresh",
     * and the bottom-of-list load sets "More".
     */
    private String isRefreshOrMore = "1";
    /**
     * Holds the last non-empty page received; an empty page leaves the previous one in place.
     */
    private List<IntegralExchangeListBean.Items> itemsList = new ArrayList<IntegralExchangeListBean.Items>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_integral);

        initView();
        // The first load uses points order, direction 1 and page 1.
        initDate(integralOrPopularity, selectIntegral);
    }

    private void initView() {
        LinearLayout llIntegralSort = (LinearLayout) findViewById(R.id.ll_integral_sort);
        LinearLayout llIntegralPopularitySort = (LinearLayout) findViewById(R.id.ll_integral_popularity_sort);
        ivIntegralSort = (ImageView) findViewById(R.id.iv_integral_sort);
        ivIntegralPopularitySort = (ImageView) findViewById(R.id.iv_integral_popularity_sort);
        lvProductItem = (ListView) findViewById(R.id.lv_product_item);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        //titlebar组件
        TextView activityPersonCommonTitleTitleTv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
        Button activityPersonCommonTitleSetBtn = (Button) findViewById(R.id.activity_person_common_title_set_btn);
        Button activityPersonCommonTitleBackBtn = (Button) findViewById(R.id.activity_person_common_title_back_btn);
        activityPersonCommonTitleBackBtn.setOnClickListener(this);

        activityPersonCommonTitleSetBtn.setVisibility(View.GONE);
        activityPersonCommonTitleTitleTv.setText("积分兑换");

        lvProductItem.setOnScrollListener(this);
        llIntegralSort.setOnClickListener(this);
        llIntegralPopularitySort.setOnClickListener(this);
        integralExchangeAdapter = new IntegralExchangeAdapter(IntegralExchangeActivity.this,productList, R.layout.integral_exchange_item);
        lvProductItem.setAdapter(integralExchangeAdapter);
        lvProductItem.setOnItemClickListener(this);
        AppUtil.initSwipeRefreshLayoutColor(IntegralExchangeActivity.this,refreshLayout);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * 功能描述：按钮点击事件初始化数据
     */
    @Override
    public void onClick(View v) {
        // The base class sees every click before this switch runs.
        super.onClick(v);

        switch (v.getId()){

            case R.id.activity_person_common_title_back_btn:// 后退按钮
                finish();
                break;
            case R.id.ll_integral_sort://积分排序
                integralOrPopularity = "0";
                isRefreshOrMore = "isRefresh";
                page = 1;
                // Only the popularity icon is reset here; the points arrow is set in onSuccess
                // once data arrives.
                ivIntegralPopularitySort.setImageResource(R.drawable.popularity_sort_defult);
                // Each tap on the points header flips the direction: from the initial 1, the first
                // tap sends 0 and the next sends 1 again.
                if(selectIntegral==0){
                    selectIntegral = 1;
                    initDate(integralOrPopularity,selectIntegral);
                }else{
                    selectIntegral = 0;
                    initDate(integralOrPopularity,selectIntegral);
                }
              break;
            case R.id.ll_integral_popularity_sort://人气排序
                selectIntegral =1;
                integralOrPopularity = "1";
                isRefreshOrMore = "isRefresh";
                page = 1;
                // Popularity has no direction toggle: it always sends sort 1 and resets the points
                // icon to its default.
                ivIntegralPopularitySort.setImageResource(R.drawable.paixu_renqi_x_05);
                ivIntegralSort.setImageResource(R.drawable.integral_sort_defult);
                initDate(integralOrPopularity,selectIntegral);
              break;
            default:
              break;
        }
    }

    private void initDate(String orderType, int sort) {
        RequestParams params = new RequestParams();
        Map<String, String> integralList = params.getIntegralList(BaseSharedPreferences.getInstance(this).getsUid(),
                BaseSharedPreferences.getInstance(this).getToken(),orderType,sort+"",page+"","10");
        OKHttpUtils.postAsync(this, "https://api.service.example/exm_api2.0/SEVALOAPI.svc/Json/GetActivityItemsList", integralList, IntegralExchangeActivity.this, true, 1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Fires on every idle stop while the last row is visible, so repeated stops at the
                // bottom ask for successive pages, e.g. 2 and then 3.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滑动到最底部，加载更多操作，查询这个页面的积分、人气数据再次填充进去listView

                    page++;
                    isRefreshOrMore = "More";
                    initDate(integralOrPopularity, selectIntegral);
        }
            break;
        }
    }

    @Override
    public void onSuccess(String resultStr, int flag) {
        // Stops the spinner whether this response came from pull-to-refresh or from another load.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);

        }
        IntegralExchangeListBean exchangeListBean = JSON.parseObject(resultStr, IntegralExchangeListBean.class);
        if(!exchangeListBean.items.isEmpty()){
            itemsList = exchangeListBean.items;
        }
        // The adapter receives the page even when it is empty.
        integralExchangeAdapter.newsList(exchangeListBean.items, isRefreshOrMore);
        // The points arrow follows the direction only while ordering by points; under popularity
        // the icon set in onClick stays.
        if(selectIntegral==0&&integralOrPopularity.equals("0")){
            ivIntegralSort.setImageResource(R.drawable.paixu_jifen_s);
        }else if(selectIntegral==1&&integralOrPopularity.equals("0")){
            ivIntegralSort.setImageResource(R.drawable.paixu_jifen_x);
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {
        // A failure only stops the spinner; page, sort and mode keep the values set before the
        // request.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Refresh keeps the current order type and direction and reloads from the first page.
        page = 1;
        isRefreshOrMore = "isRefresh";
        initDate(integralOrPopularity,selectIntegral);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

        // The id is read from the adapter's own list, so position indexes whatever rows the
        // adapter currently holds.
        String itemsId = integralExchangeAdapter.getListDatas().get(position).aiId;
        Intent intent = new Intent(IntegralExchangeActivity.this,ExchangeDetailsActivity.class);
        intent.putExtra("itemsId",itemsId);
        startActivity(intent);
    }
}
