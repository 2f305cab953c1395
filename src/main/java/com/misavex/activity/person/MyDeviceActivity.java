/*
 * Shows the signed-in user's devices and lets a row be deleted. onResume and pull-to-refresh call
 * getDeviceList, whose reply returns to onSuccess with flag 1 and is merged into totalList, the
 * list the adapter was built over. The adapter posts DEVICE_DELETE with the row to handler, which
 * sends deleteDevice. A successful reply with flag 2 removes that row locally without reloading.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.MyDeviceAdapter;
import com.misavex.base.BaseBean;
import com.misavex.bean.MyDeviceModel;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.NetUtils;
import com.misavex.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class MyDeviceActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {
    private Button addBtn;
    private LinearLayout noDataLayout;
    private ListView mydeviceLv;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rows of the latest list reply only; replaced on every reply.
     */
    private List<MyDeviceModel.DeviceItem> list = new ArrayList<>();//我的设备列表
    /**
     * Everything shown on screen; the adapter is constructed over this same list object.
     */
    private List<MyDeviceModel.DeviceItem> totalList = new ArrayList<>();
    private static final int REFRESH_LIST = 1001;
    private static final int LOAD_LIST = 1002;
    /**
     * Code the adapter posts to handler, with the row's DeviceItem as msg.obj.
     */
    public static final int DEVICE_DELETE = 10;//删除设备
    private MyDeviceAdapter deviceAdapter;
    /**
     * Row awaiting deletion, kept so that the flag 2 reply can remove it from totalList.
     */
    private MyDeviceModel.DeviceItem deleteModel;
    private int loadtype;//当前是哪种操作
    private LoadingDialog loadDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_mydevice);
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    private void initView() {
        loadDialog=new LoadingDialog(MyDeviceActivity.this);
        setTitle("我的设备");
        setBaseListener(this);
        getSetBtn().setBackgroundColor(getResources().getColor(R.color.trans));
        getSetBtn().setText("添加");
        getSetBtn().setWidth(200);
        getSetBtn().setTextColor(getResources().getColor(R.color.xm_black));

        //初始化无数据
        noDataLayout = (LinearLayout) findViewById(R.id.activity_mydevice_nodata_layout);
        mydeviceLv = (ListView) findViewById(R.id.activity_mydevice_lv);
        deviceAdapter = new MyDeviceAdapter(this, totalList, handler);
        mydeviceLv.setAdapter(deviceAdapter);
        deviceAdapter.newsList(totalList);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_mydevice_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.e("------>mydevice", "正在刷新");
                // Offline, no request is sent and the spinner stops at once.
                if (NetUtils.isConnected(MyDeviceActivity.this)) {
                    getDeviceList("refresh");//刷新数据
                    loadtype = REFRESH_LIST;
                } else {
                    refreshLayout.setRefreshing(false);//禁用刷新控件
                }
                loadDialog.dismiss();
            }
        });

    }

    /**
     * msg.obj has to be a non-null DeviceItem, since its deviceId is read directly before the
     * delete request is sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEVICE_DELETE:
                    deleteModel = (MyDeviceModel.DeviceItem) msg.obj;
                    deleteDevice(deleteModel.deviceId);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen returns, such as after AddDeviceActivity, so a newly added
        // device appears.
        getDeviceList("refresh");//刷新数据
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

    /*获取我的设备列表*/
    private void getDeviceList(String tag) {
        // The adapter's page counter moves, but the request below sends only uid and token, so
        // each call fetches the whole device list.
        if (tag.equals("refresh")) {
            deviceAdapter.resetPage();
            // With no connection no request is sent, so no dialog waits for it.
            if (NetUtils.isConnected(MyDeviceActivity.this)) {
                loadDialog.show();
            }
        } else {
            deviceAdapter.nextPage();
        }
        RequestParams requestParams = new RequestParams();
        Map<String, String> listParams = requestParams.getDeviceList(BaseSharedPreferences.getInstance(MyDeviceActivity.this).getsUid(), BaseSharedPreferences.getInstance(MyDeviceActivity.this).getToken());
        // Flag 1 routes the reply to the list branch of onSuccess.
        OKHttpUtils.getInstance().postAsync(MyDeviceActivity.this, "https://api.repair.example/api2.0/SEVALOAPI.svc/Json/UserModelList", listParams, MyDeviceActivity.this, false, 1);
    }
    /*删除设备*/
    private void deleteDevice(String deviceId){
        RequestParams requestParams = new RequestParams();
        Map<String, String> deleteParams = requestParams.deleteDevice(BaseSharedPreferences.getInstance(MyDeviceActivity.this).getsUid(), BaseSharedPreferences.getInstance(MyDeviceActivity.this).getToken(),deviceId);
        // Flag 2 marks the reply as a delete result.
        OKHttpUtils.getInstance().postAsync(MyDeviceActivity.this, "https://api.repair.example/api2.0/SEVALOAPI.svc/Json/UserDeleteModel", deleteParams, MyDeviceActivity.this, true, 2);
    }

    @Override
    public void onSuccess(String response, int flag) {
        switch (flag) {
            case 1://获取设备列表
                loadDialog.dismiss();
                MyDeviceModel deviceModel=JSON.parseObject(response,MyDeviceModel.class);
                list=deviceModel.items;
                if (loadtype == REFRESH_LIST) {
                    refreshLayout.setRefreshing(false);//禁用刷新控件
                    deviceAdapter.clean();
                    // containsAll uses equals: a reply whose rows are all in totalList adds
                    // nothing, an empty reply included, and if any row is new the whole reply is
                    // appended. For example, with totalList holding A and B, a reply of A and B
                    // changes nothing.
                    if (!(totalList.containsAll(list))) {
                        totalList.addAll(list);
                        deviceAdapter.newsList(totalList);
                        deviceAdapter.notifyDataSetChanged();
                    }
                } else {
                    // The same merge runs whenever loadtype is anything other than REFRESH_LIST.
                    if (!(totalList.containsAll(list))) {
                        totalList.addAll(list);
                        deviceAdapter.newsList(totalList);
                        deviceAdapter.notifyDataSetChanged();
                    }

                }
                // The empty view shows only while totalList is empty.
                if (totalList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                break;
                case 2:
                    BaseBean deleteBean=JSON.parseObject(response,BaseBean.class);
                    // Only code "1" removes the row; the list is not fetched again after a delete.
                    if (deleteBean.getCode().equals("1")){
                        totalList.remove(deleteModel);
                        deviceAdapter.newsList(totalList);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {
        // Any failed request, list or delete, only stops the spinner and the dialog; totalList is
        // left as it was.
        refreshLayout.setRefreshing(false);//禁用刷新控件
        loadDialog.dismiss();
    }

    @Override
    public void setBack() {
        this.finish();
    }

    @Override
    public void setRight() {
        // No extras are passed; onResume reloads the list on return.
        Intent intent = new Intent(MyDeviceActivity.this, AddDeviceActivity.class);
        MyDeviceActivity.this.startActivity(intent);
    }

    @Override
    public void refreshLoad() {
        setConnectVisiable();
    }

}
