/*
 * Shows a paged list of engineers that the user can narrow by service type or by a search term,
 * and opens an engineer's detail screen when a row is tapped. onCreate builds the views and then
 * sends two requests: the first page of engineers (flag 1) and the service-type list (flag 2).
 * Both replies come back through onSuccess, which tells them apart by flag. The service-type
 * popup, the search result and scrolling to the bottom all call loadEngneerData and share the
 * fields page, isNextPage, serverType and searchData. A new type or search resets page to 1 and
 * isNextPage to true before reloading.
 */
package com.misavex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.activity.application.XMApplication;
import com.misavex.adapter.MaintinEngneerAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.EngneerDataBean;
import com.misavex.bean.ServiceTypeBean;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.holder.CommonViewHolder;
import com.misavex.http.OKHttpUtils;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.view.ListViewToBottom;
import com.misavex.view.ScrollViewToBottom;
import com.misavex.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

@SuppressLint("ClickableViewAccessibility")
public class MaintinEngineerActivity extends BaseActivity implements View.OnTouchListener,
        AdapterView.OnItemClickListener, ScrollViewToBottom.OnBorderListener, ResultCallBack {

    private TextView mEngneerSearch;
    private View mServiceType;
    private ListViewToBottom mEngListView;
    private TextView mServiceTypeText;
    private ListView mPopListView;
    private PopupWindow popupWindow;
    private MaintinEngneerAdapter adapter;
    /**
     * Starts empty. The first list reply replaces it with the parsed list, and the adapter is
     * built on that list; later pages are added to or replace the contents of that same list
     * object.
     */
    private List<EngneerDataBean.Items.SuList> engneerData = new ArrayList<>();
    private ServiceTypeBean serviceTypeBean;

    private LoadingDialog loadingDialog;
    /**
     * Set to the tapped engineer's area code just after the detail screen is started; as a static
     * field, the value stays after this activity is gone.
     */
    public static String areaCode = "";

    /**
     * Sent unchanged in every list request; it is empty until a service type is picked in the
     * popup.
     */
    private String serverType = "";
    /**
     * Sent unchanged in every list request; it is empty until a non-empty search result comes back
     * in onActivityResult.
     */
    private String searchData = "";
    /**
     * Index of the last page requested. onBottom raises it before sending, and onFailure lowers it
     * again if that request fails.
     */
    private int page = 1;
    /**
     * Cleared when a page comes back with no engineers, which stops onBottom from asking for more
     * until a new type or search sets it again.
     */
    private boolean isNextPage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_maintin_engineer);

        initView();

        // page is still 1 here, so this asks for page "1" with a page size of "10".
        loadEngneerData(page + "", "10");
        loadServiceType();

        ExitManager.getInstance().addActivity(this);
    }

    private void loadServiceType() {
        OKHttpUtils
                .postAsync(
                        this,
                        "https://api.service-host.example/exm_api2.0/SEVALOAPI.svc/Json/GetMolesList",
                        null, this, false, 2);
    }

    private void loadEngneerData(String page, String pageNumber) {
        // Shown before every list request; onSuccess or onFailure dismisses it.
        loadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("longitude",
                XMApplication.getDefaultAddress().getLongitude() + "");
        params.put("latitude",
                XMApplication.getDefaultAddress().getLatitude() + "");
        params.put("range", "");
        params.put("serverType", serverType);
        params.put("sort", "1");
        params.put("searchData", searchData);
        params.put("pageIndex", page);
        params.put("pageNumber", pageNumber);
        // Falls back to an empty string when no "DeviceModel" value has been stored.
        params.put("deviceModelId", BaseSharedPreferences.getInstance(this)
                .getSP().getString("DeviceModel", ""));
        // initView checks the same TYPE value to choose the maintenance label, so type "1" is sent
        // alongside that label and "0" alongside the repair label.
        if (MainActivityFragment.TYPE == 1) {
            params.put("type", "1");
        } else {
            params.put("type", "0");
        }
        // Flag 1 is how onSuccess and onFailure recognise a list reply.
        OKHttpUtils
                .postAsync(
                        this,
                        "https://api.service-host.example/exm_api2.0/SEVALOAPI.svc/Json/ServiceStaffList",
                        params, this, false, 1);
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.xm_common_title_tv)).setText("工程师");
        findViewById(R.id.xm_common_back).setOnClickListener(this);

        mEngneerSearch = (TextView) findViewById(R.id.xm_maintin_engneer_search_text);
        findViewById(R.id.xm_maintin_engneer_search).setOnClickListener(this);
        mEngListView = (ListViewToBottom) findViewById(R.id.xm_maintin_eng_listview);
        mEngListView.setOnScrollToBottomLintener(this);
        mEngListView.setOnItemClickListener(this);
        mServiceType = findViewById(R.id.xm_engneer_service_type);
        mServiceType.setOnClickListener(this);
        mServiceTypeText = (TextView) findViewById(R.id.xm_engneer_service_type_tv);

        View mPopView = getLayoutInflater().inflate(R.layout.xm_maintin_eng_dialog, null);
        popupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopListView = (ListView) mPopView.findViewById(R.id.xm_maintin_eng_dialog_listview);
        mPopListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPopListView.setOnItemClickListener(this);
        // A touch on the popup's root view goes to onTouch, which closes the popup and clears the
        // selected state of the service-type view.
        mPopView.setOnTouchListener(this);
        if (MainActivityFragment.TYPE == 1) {
            ((TextView) findViewById(R.id.xm_engneer_brandmodel)).setText("保养设备   " + SelectEquiActivity.BRAND_MODEL);
        } else {
            ((TextView) findViewById(R.id.xm_engneer_brandmodel)).setText("维修设备   " + SelectEquiActivity.BRAND_MODEL);
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.xm_engneer_service_type://切换服务类型
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // The selected state records that the popup was opened from this view;
                    // onItemClick applies a type choice only while it is set.
                    v.setSelected(true);
                    popupWindow.showAsDropDown(v, 0, 0, 0);
                }
                break;
            case R.id.xm_maintin_engneer_search://搜索
                startActivityForResult(new Intent(this, SearchAcitivity.class), 5);
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (popupWindow.isShowing()) {
            mServiceType.setSelected(false);
            popupWindow.dismiss();
            // Returning true consumes the touch that closed the popup.
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.xm_maintin_eng_listview://Item点击
                Intent intent = new Intent(this, EngneerDeatailsActivity.class);
                // position is used directly as an index into engneerData, the list the adapter was
                // built on.
                intent.putExtra("suId", engneerData.get(position).getSuId());
                intent.putExtra("Province", engneerData.get(position).provinceId);
                startActivity(intent);
                // The name is kept in a static field of the adapter class and the area code in
                // areaCode; both are set after the detail screen has been started.
                MaintinEngneerAdapter.ENGNEERNAME = engneerData.get(position).getName();
                areaCode = engneerData.get(position).areaCode;
                break;
            case R.id.xm_maintin_eng_dialog_listview: //dialog Item点击
                TextView childView = (TextView) v.findViewById(R.id.xm_brand_model_child_tv);
                // Picks made while the service-type view is not selected are ignored, although the
                // popup is still closed below.
                if (mServiceType.isSelected()) {
                    mServiceTypeText.setText(childView.getText());
                    loadingDialog.show();
                    // position indexes serviceTypeBean.items, the same list that ScreenAdapter
                    // shows in the popup.
                    serverType = serviceTypeBean.items.get(position).molesId;
                    // adapter is still null if no list reply has arrived yet; in that case the
                    // next reply builds it.
                    if (adapter != null) {
                        adapter.clean();
                    }
                    page = 1;
                    isNextPage = true;
                    loadEngneerData("1", "10");
                }
                break;

            default:
                break;
        }
        // Runs after a tap in either list, so the popup never stays open after a choice.
        if (popupWindow.isShowing()) {
            mServiceType.setSelected(false);
            popupWindow.dismiss();
        }
    }

    //服务类型弹出框
    class ScreenAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads serviceTypeBean, so this adapter is only set on the popup list after the flag
            // 2 reply has been parsed.
            return serviceTypeBean.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder viewHolder = CommonViewHolder.getViewHolder(
                    parent.getContext(), convertView, parent,
                    R.layout.xm_brand_child_item);
            TextView mServiceTypeText = viewHolder.getView(R.id.xm_brand_model_child_tv);
            mServiceTypeText.setText(serviceTypeBean.items.get(position).molesName);
            return viewHolder.getMConvertView();
        }

    }

    @Override
    public void onBottom() {
        if (isNextPage) {
            // The pre-increment moves page from 1 to 2 and sends "2"; if that request fails,
            // onFailure moves it back.
            loadEngneerData((++page) + "", "10");
        }
    }

    @Override
    public void onTop() {
    }

    @Override
    public void onSuccess(String jsStr, int flag) {
        switch (flag) {
            case 1://工程师数据
                System.out.println(jsStr.toString());
                EngneerDataBean engneerBean = JSON.parseObject(jsStr, EngneerDataBean.class);
                // On the first reply, the parsed list itself becomes engneerData. After that, a
                // page-1 reply (following a reset) replaces the contents, and any other page is
                // appended. For example, page 3 adds up to 10 rows after the 20 already shown.
                if (adapter == null) {
                    engneerData = engneerBean.items.get(0).getSuList();
                    adapter = new MaintinEngneerAdapter(engneerData);
                    mEngListView.setAdapter(adapter);
                } else {
                    if (page != 1) {
                        engneerData.addAll(engneerBean.items.get(0).getSuList());
                    } else {
                        engneerData.clear();
                        engneerData.addAll(engneerBean.items.get(0).getSuList());
                    }
                    adapter.setEngneerData(engneerData);    //更新数据
                }
                // An empty page marks the end, so later scrolls to the bottom send no more
                // requests.
                if (engneerBean.items.get(0).getSuList().isEmpty()) {
                    isNextPage = false;
                }

                break;
            case 2: //服务type
                serviceTypeBean = JSON.parseObject(jsStr, ServiceTypeBean.class);
                mPopListView.setAdapter(new ScreenAdapter());
                break;
        }
        // Runs for both flags, although the dialog is only shown before list requests.
        loadingDialog.dismiss();

    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {
        System.out.println(e.toString());
        // Only list requests past page 1 roll back. If page 3 fails, page goes back to 2, so the
        // next scroll to the bottom asks for page 3 again.
        if (flag == 1 && page > 1) {
            page--;
        }
        loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 8 is handled; the request code 5 used when opening the search screen is
        // not checked.
        if (resultCode == 8) {
            String searchText = data.getStringExtra("search");
            System.out.println(searchText);
            // An empty search text leaves the current search term and list unchanged.
            if (!searchText.equals("")) {
                if (adapter != null) {
                    adapter.clean();
                }
                searchData = data.getStringExtra("search");
                page = 1;
                isNextPage = true;
                loadEngneerData("1", "10");
                mEngneerSearch.setText(searchText);
            }

        }
    }

    @Override
    public void onScroll(int currentY, int maxY) {

    }


}
