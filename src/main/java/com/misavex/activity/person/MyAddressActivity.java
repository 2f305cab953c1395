/*
 * Shows the signed-in user's service addresses as a paged list of 10 rows per page, and lets a row
 * be deleted or made the default. Pull-to-refresh, onResume and the list's bottom callback all go
 * through getMyAddressList. Its reply returns to onSuccess with flag 1, where loadtype decides
 * whether the page is merged into totalList as a refresh or as a further page. The adapter posts
 * delete or set-default messages to handler, which sends them through deleteMyAddress with flag 2,
 * and a successful reply requests the first page again. When started with tag "selector", tapping
 * a row returns that address to the caller.
 */
package com.misavex.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.MyAddressAdapter;
import com.misavex.base.BaseBean;
import com.misavex.bean.MyAddressListBean;
import com.misavex.bean.MyAddressModel;
import com.misavex.http.HttpAddress;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.NetUtils;
import com.misavex.utils.ToastUtils;
import com.misavex.view.MyPullUpListView;
import com.misavex.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class MyAddressActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {
    private Button addBtn;
    private LinearLayout noDataLayout;
    private MyPullUpListView myaddressLv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds only the rows of the latest list reply and is replaced on each one, while totalList
     * collects what is shown.
     */
    private List<MyAddressModel> list = new ArrayList<>();//我的地址列表
    /**
     * Rows shown so far, in arrival order; onItemClick reads the tapped row from it by list
     * position.
     */
    private List<MyAddressModel> totalList = new ArrayList<>();
    private static final int REFRESH_LIST = 1001;
    private static final int LOAD_LIST = 1002;
    /**
     * Set to the most recently created instance in onCreate; being static, it can be reached from
     * other classes without a reference to this screen.
     */
    public static Activity myAddressActivity;
    /**
     * Message code for a row's delete action, posted to handler with the row's MyAddressModel as
     * msg.obj; ADDRESS_SET below works the same way for making a row the default.
     */
    public static final int DELETE_ADDRESS = 20;//删除地址

    public static final int ADDRESS_SET = 21;//地址设为默认
    private MyAddressAdapter addressAdapter;
    /**
     * deleteModel and setModel keep the row of the pending update, so the reply in onSuccess knows
     * which row it applies to.
     */
    private MyAddressModel deleteModel;
    private MyAddressModel setModel;
    /**
     * Holds REFRESH_LIST or LOAD_LIST; onSuccess reads it to choose how a list reply is merged,
     * and onFailure reads it to decide whether to roll the page back.
     */
    private int loadtype;//当前是哪种操作
    private LoadingDialog loadDialog;
    /**
     * Type sent with the last update, "2" for delete or "1" for default; onSuccess case 2 picks
     * its branch and toast from it.
     */
    private String typeStr;
    /*由于地址列表公用，需要有一个参数判断是不是从选择服务地址跳转过来的*/
    private String tag = "add";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_myaddress);
        initView();
        ExitManager.getInstance().addActivity(this);
        myAddressActivity=this;
    }

    private void initView() {
        loadDialog = new LoadingDialog(MyAddressActivity.this);
        // A missing or empty extra falls back to "add"; the value is also handed to the adapter
        // and to AddAddressActivity.
        tag = (String) getIntent().getSerializableExtra("tag");
        if (AppUtil.isEmpty(tag)) {
            tag = "add";
        }
        setTitle("我的服务地址");
        setBaseListener(this);
        getSetBtn().setBackgroundColor(getResources().getColor(R.color.trans));
        getSetBtn().setText("添加");
        getSetBtn().setWidth(200);
        getSetBtn().setTextColor(getResources().getColor(R.color.xm_black));

        //初始化无数据
        noDataLayout = (LinearLayout) findViewById(R.id.activity_myaddress_nodata_layout);
        myaddressLv = (MyPullUpListView) findViewById(R.id.activity_myaddress_lv);
        // The adapter gets handler so its row buttons can post DELETE_ADDRESS or ADDRESS_SET back
        // to this screen.
        addressAdapter = new MyAddressAdapter(this, list, handler, tag);
        myaddressLv.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_myaddress_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.e("------>mydevice", "正在刷新");
                // Offline, no request is sent, so the spinner is stopped at once.
                if (NetUtils.isConnected(MyAddressActivity.this)) {
                    getMyAddressList("refresh");//刷新数据
                    loadtype = REFRESH_LIST;
                    // Turns loading more back on after an earlier load reply set it to "no".
                    myaddressLv.setIsMore("yes");
                } else {
                    refreshLayout.setRefreshing(false);//禁用刷新控件
                }
                loadDialog.dismiss();
            }
        });
        myaddressLv.setMyPullUpListViewCallBack(new MyPullUpListView.MyPullUpListViewCallBack() {

            @Override
            public void scrollBottomState() {
                Log.e("------>mydevice", "加载更多");
                // getMyAddressList advances the page only when connected; loadtype marks the reply
                // to be appended rather than treated as a refresh.
                getMyAddressList("load");//加载更多
                loadtype = LOAD_LIST;
            }
        });
        myaddressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap does something only in selector mode; position indexes totalList, so it
                // has to match the adapter's rows.
                if (!AppUtil.isEmpty(MyAddressActivity.this.tag) && MyAddressActivity.this.tag.equals("selector")) {//选择服务地址
                    MyAddressModel addressModel = totalList.get(position);

                    Intent intent = new Intent();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", addressModel);
                    intent.putExtra("address", bundle);
                    // Result code 6, with the address wrapped in a Bundle stored under "address"
                    // inside an intent extra of the same key, which is where the caller reads it.
                    setResult(6, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Bound to the thread that creates the activity; each case records the row and sends the
     * matching update, and a message with no row is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_ADDRESS:
                    deleteModel = (MyAddressModel) msg.obj;
                    if (deleteModel != null) {
                        typeStr = "2";
                        deleteMyAddress(String.valueOf(deleteModel.getCsid()), "2");
                    }
                    break;
                case ADDRESS_SET:

                    setModel = (MyAddressModel) msg.obj;
                    if (setModel != null) {
                        typeStr = "1";
                        deleteMyAddress(String.valueOf(setModel.getCsid()), "1");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for instance after AddAddressActivity, so new
        // addresses show without a manual refresh.
        getMyAddressList("refresh");//刷新数据
        loadtype = REFRESH_LIST;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_person_common_title_back_btn:
                this.finish();
                break;
        }
        super.onClick(v);
    }

    /*获取我的服务地址列表*/
    private void getMyAddressList(String tag) {
        // refresh resets the adapter's page counter. load advances it first, so the request below
        // asks for the next page, at 10 rows per page. With no connection no request is sent, so a
        // load leaves the page and the dialog as they are.
        if (tag.equals("refresh")) {
            addressAdapter.resetPage();
            loadtype = REFRESH_LIST;
        } else if (NetUtils.isConnected(MyAddressActivity.this)) {
            addressAdapter.nextPage();
            loadtype = LOAD_LIST;
            loadDialog.show();
        }
        RequestParams requestParams = new RequestParams();
        // Sends uid and token from shared preferences, the adapter's current page and a page size
        // of "10".
        Map<String, String> listParams = requestParams.getAddressList(BaseSharedPreferences.getInstance(MyAddressActivity.this).getsUid(),
                BaseSharedPreferences.getInstance(MyAddressActivity.this).getToken(), String.valueOf(addressAdapter.getPage()), "10");
        // Flag 1 routes the reply to the list branch of onSuccess, or to the page rollback in
        // onFailure.
        OKHttpUtils.getInstance().postAsync(MyAddressActivity.this, "https://api.repair.example/api2.0/SEVALOAPI.svc/Json/UserAddressList", listParams, MyAddressActivity.this, false, 1);
    }

    /*删除地址或设为默认地址，type为"2"删除，"1"设为默认*/
    private void deleteMyAddress(String csid, String type) {
        RequestParams requestParams = new RequestParams();
        Map<String, String> updateParams = requestParams.deleteAddress(BaseSharedPreferences.getInstance(MyAddressActivity.this).getsUid(),
                BaseSharedPreferences.getInstance(MyAddressActivity.this).getToken(), csid, type);
        // Flag 2 routes the reply to the update branch; the same endpoint handles both delete and
        // set-default, told apart by type.
        OKHttpUtils.getInstance().postAsync(MyAddressActivity.this, "https://api.repair.example/api2.0/SEVALOAPI.svc/Json/UserUpAddress", updateParams, MyAddressActivity.this, true, 2);
    }

    @Override
    public void onSuccess(String response, int flag) {
        switch (flag) {
            case 1://获取我的地址列表
                loadDialog.dismiss();
                // items holds one page; it replaces list before being merged.
                MyAddressListBean addressListBean = JSON.parseObject(response, MyAddressListBean.class);
                list = addressListBean.items;
                if (loadtype == REFRESH_LIST) {

                    refreshLayout.setRefreshing(false);//禁用刷新控件
                    addressAdapter.clean();
                    // containsAll compares by equals, so a page whose rows are all present already
                    // adds nothing, and an empty page counts as present. If even one row is new,
                    // the whole page is appended.
                    if (!(totalList.containsAll(list))) {
                        totalList.addAll(list);
                        addressAdapter.newsList(totalList);
                        addressAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A load reply with nothing new, such as an empty page, ends paging;
                    // setIsMore("no") and break also skip the empty-view update below.
                    if (totalList.containsAll(list)) {
                        myaddressLv.setIsMore("no");   //是否还加载更多
                        break;
                    } else {
                        totalList.addAll(list);
                        addressAdapter.newsList(totalList);
                        addressAdapter.notifyDataSetChanged();
                    }

                }
                // The no-data layout shows only when nothing has been collected, for example after
                // an empty first page.
                if (totalList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2:

                BaseBean changeBean = JSON.parseObject(response, BaseBean.class);
                // Only code "1" changes anything; any other code leaves the screen as it is.
                if (changeBean.getCode().equals("1")) {
                    // Both kinds of update end by requesting the first page again and setting
                    // HttpAddress.IS_REFRESH to 200; only a delete also drops the row from
                    // totalList and shows the shorter list at once.
                    if (typeStr.equals("2")) {
                        totalList.remove(deleteModel);
                        addressAdapter.newsList(totalList);
                        addressAdapter.notifyDataSetChanged();
                        ToastUtils.getInstance().makeText(MyAddressActivity.this, "删除地址成功");
                        getMyAddressList("refresh");//刷新数据
                        HttpAddress.IS_REFRESH=200;
                    } else {
                        ToastUtils.getInstance().makeText(MyAddressActivity.this, "设置默认地址成功");
                        getMyAddressList("refresh");//刷新数据
                        HttpAddress.IS_REFRESH=200;
                    }

                }
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {
        // Any failed request, list or update, ends here. A failed load-more gives its page back, so
        // the next load asks for it again.
        refreshLayout.setRefreshing(false);//禁用刷新控件
        loadDialog.dismiss();
        if (flag == 1 && loadtype == LOAD_LIST) {
            // For example, if page 3 fails the counter returns to 2, so the next nextPage asks for
            // 3 again.
            addressAdapter.setPage(addressAdapter.getPage() - 1);
        }
    }

    @Override
    public void setBack() {
        this.finish();

    }

    @Override
    public void setRight() {
        // Passes the same tag on to AddAddressActivity; onResume reloads the list when this screen
        // returns.
        Intent intent = new Intent(MyAddressActivity.this, AddAddressActivity.class);
        intent.putExtra("tag", tag);
        MyAddressActivity.this.startActivity(intent);
    }

    @Override
    public void refreshLoad() {
        setConnectVisiable();
    }

}
