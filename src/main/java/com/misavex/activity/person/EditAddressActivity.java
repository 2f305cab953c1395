/*
 * Lets the user edit one saved address passed in through the intent extra "address", prefilling
 * contact name, phone, area and detail from it. Tapping the area row starts LocationActivity for a
 * result, and the returned PoiItem is kept in poiItem and replaces the area label and detail text.
 * Save checks the fields in a fixed order, fills addressChangeModel from either the picked PoiItem
 * or the original model, and posts it asynchronously with flag 1. onSuccess for flag 1 closes the
 * screen when the response code is "1" and sets HttpAddress.IS_REFRESH.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.PoiItem;
import com.misavex.R;
import com.misavex.base.BaseBean;
import com.misavex.bean.MyAddressModel;
import com.misavex.http.HttpAddress;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.dialog.AddressDialog;

import java.util.Map;

import okhttp3.Request;

public class EditAddressActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {
    private LinearLayout brandLayout;
    private LinearLayout areaLayout;
    private EditText nameEt;
    private EditText mobileEt;
    private TextView areaTv;
    private EditText addressEt;
    private Button saveBtn;
    /**
     * Null until LocationActivity returns a location; once set, save takes province, city,
     * district, short name and coordinates from it instead of addressModel.
     */
    private PoiItem poiItem;
    /**
     * Address being edited, read from the intent in initView; save always reads its csid and,
     * without a picked location, its area fields and coordinates.
     */
    private MyAddressModel addressModel;
    /**
     * One instance reused across save taps, so each tap overwrites the same fields before posting.
     */
    private MyAddressModel addressChangeModel = new MyAddressModel();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_address_edit);
        initView();
        ExitManager.getInstance().addActivity(this);
    }
    private void initView() {
        // When the extra is absent this yields null and the prefill block below is skipped.
        addressModel = (MyAddressModel) getIntent().getSerializableExtra("address");
        setTitle("编辑地址");
        setRightVisiable(View.GONE);
        setBaseListener(this);
        brandLayout = (LinearLayout) findViewById(R.id.activity_device_add_brand_layout);
        nameEt = (EditText) findViewById(R.id.activity_address_add_name_et);
        mobileEt = (EditText) findViewById(R.id.activity_address_add_mobile_et);
        areaLayout = (LinearLayout) findViewById(R.id.activity_address_add_area_layout);
        // The activity listens to both the area row and the save button, and onClick routes by
        // view id.
        areaLayout.setOnClickListener(this);
        areaTv = (TextView) findViewById(R.id.activity_address_add_area_tv);
        addressEt = (EditText) findViewById(R.id.activity_address_add_address_et);
        saveBtn = (Button) findViewById(R.id.activity_address_add_save_btn);
        saveBtn.setOnClickListener(this);
        if(addressModel != null) {
            nameEt.setText(addressModel.getLinkman());
            mobileEt.setText(addressModel.getLinkphone());
            // Area is shown as province-city-district, e.g. names A, B and C give "A-B-C"; a
            // picked location is shown in the same format.
            areaTv.setText(addressModel.getProvinceName()+"-"+addressModel.getCityName()+"-"+addressModel.getDistrictName());
            addressEt.setText(addressModel.getDetail());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_address_add_area_layout:
                Intent addressIntent = new Intent(this, LocationActivity.class);
                // Request code 5 must match the case in onActivityResult, or the picked location
                // is never read back.
                startActivityForResult(addressIntent, 5);
                break;
            case R.id.activity_address_add_save_btn:
                String nameStr = nameEt.getText().toString();
                String phoneStr = mobileEt.getText().toString();
                String detailStr = addressEt.getText().toString();
                // Checks stop at the first failure with a toast, in this order: name empty, phone
                // empty, phone format, detail empty; the area is not checked because it falls back
                // to addressModel.
                if(AppUtil.isEmpty(nameStr)){
                    ToastUtils.getInstance().makeText(this,"请输入联系人姓名");
                    return ;
                }
                if(AppUtil.isEmpty(phoneStr)){
                    ToastUtils.getInstance().makeText(this,"电话号码不能为空");
                    return ;
                }
                if(!AppUtil.checkOutIsPhoneNumber(phoneStr)){
                    ToastUtils.getInstance().makeText(this,"电话号码格式不对");
                    return ;
                }
                if(AppUtil.isEmpty(detailStr)){
                    ToastUtils.getInstance().makeText(this,"详细地址不能为空");
                    return ;
                }
                addressChangeModel.setLinkman(nameStr);
                addressChangeModel.setLinkphone(phoneStr);
                // The csid comes from addressModel in both branches below.
                addressChangeModel.setCsid(addressModel.getCsid());
                // With a picked location the district comes from getAdName and the short name from
                // getTitle; otherwise the location fields are copied unchanged from addressModel.
                // Both branches take detail from the edit text, so a hand-edited detail is saved
                // either way.
                if(poiItem != null){
                    addressChangeModel.setType("3");
                    addressChangeModel.setProvinceName(poiItem.getProvinceName());
                    addressChangeModel.setCityName(poiItem.getCityName());
                    addressChangeModel.setDistrictName(poiItem.getAdName());
                    addressChangeModel.setDetail(detailStr);
                    addressChangeModel.setAddressabb(poiItem.getTitle());
                    addressChangeModel.setLongitude(String.valueOf(poiItem.getLatLonPoint().getLongitude()));
                    addressChangeModel.setLatitude(String.valueOf(poiItem.getLatLonPoint().getLatitude()));
                }else{
                    addressChangeModel.setType("3");
                    addressChangeModel.setProvinceName(addressModel.getProvinceName());
                    addressChangeModel.setCityName(addressModel.getCityName());
                    addressChangeModel.setDistrictName(addressModel.getDistrictName());
                    addressChangeModel.setDetail(detailStr);
                    addressChangeModel.setAddressabb(addressModel.getAddressabb());
                    addressChangeModel.setLongitude(addressModel.getLongitude());
                    addressChangeModel.setLatitude(addressModel.getLatitude());
                }
                editMyAddress(addressChangeModel);
                break;
            default:
                break;
        }
        // Failed checks return early and skip this call; the area tap and a full save both reach
        // it.
        super.onClick(v);
    }
    private void editMyAddress(MyAddressModel model){
        RequestParams requestParams = new RequestParams() ;
        // uid and token are read from shared preferences on every save, and the model plus type
        // "3" are turned into the request map by RequestParams.editAddress.
        Map<String, String> editParams = requestParams.editAddress(BaseSharedPreferences.getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this).getToken(),model,"3") ;
        // The reply comes back to this activity's onSuccess or onFailure with flag 1, the only
        // flag onSuccess handles.
        OKHttpUtils.getInstance().postAsync(this , "https://api.service.example/exm_api2.0/SEVALOAPI.svc/Json/UserUpAddress", editParams,this,true,1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // A null Intent leaves the previous poiItem and labels as they were; resultCode is
                // not checked.
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("address");
                    // The PoiItem sits in a Bundle stored under "address", inside the extra that
                    // is also named "address".
                    poiItem = bundle.getParcelable("address");
                    areaTv.setText(poiItem.getProvinceName()+"-"+poiItem.getCityName()+"-"+poiItem.getAdName());
                    // The detail field is overwritten with the location title, which the user can
                    // still edit before saving.
                    addressEt.setText(poiItem.getTitle());
                }
            break;
        }
    }

    /**
     * Shows AddressDialog pinned to the bottom with a blurred background, wired to handler so a
     * selection reaches the area label.
     */
    private void createAddressDialog() {
        AddressDialog addressDialog = new AddressDialog(this, R.style.order_dialog,
                handler);
        Window window = addressDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        // Zero decor padding together with MATCH_PARENT width lets the dialog span the screen edge
        // to edge, while its height wraps the content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = addressDialog.getWindow()
                .getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        addressDialog.setCanceledOnTouchOutside(true);
        addressDialog.show();
    }

    /**
     * SELECT_ADDRESS carries a display string for the area label only. It changes neither poiItem nor
     * the saved model, so save does not use it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AddressDialog.SELECT_ADDRESS:
                    String addressStr = (String) msg.obj;
                    areaTv.setText(addressStr);
                    break;
            }
        }
    };

    @Override
    public void onSuccess(String resultStr, int flag) {
        switch (flag){
            case 1:
                // A code other than "1" gives no toast and keeps the screen open.
                BaseBean changeBean = JSON.parseObject(resultStr, BaseBean.class);
                if(changeBean.getCode().equals("1")){
                    ToastUtils.getInstance().makeText(this,"修改地址成功");
                    finish();
                    // finish() does not end this method, so the static flag is still set after it.
                    HttpAddress.IS_REFRESH = 200;
                }
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {

    }

    @Override
    public void setBack() {
        finish();
    }

    @Override
    public void setRight() {

    }

    @Override
    public void refreshLoad() {
        setConnectVisiable();
    }
}
