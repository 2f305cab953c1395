/*
 * Lets the user register a device: tapping the brand or model row opens SelectBrandModelActivity,
 * and its result fills the brand and model text fields and stores the type, brand and model ids in
 * fields. Save checks that the two text fields are filled. It then posts those stored ids and the
 * typed VIN text to the UserAddModel endpoint under tag 1. A response code of "1" opens a dialog
 * that either closes the screen or clears the fields for another entry. The title bar back button
 * and the BaseListener back callback both finish the activity.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.activity.SelectBrandModelActivity;
import com.misavex.bean.AddDeviceBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.dialog.OrderCancelDialog;

import java.util.Map;

import okhttp3.Request;

/**
 * 添加设备
 */
public class AddDeviceActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {

    private LinearLayout brandLayout;
    private EditText brandEt;
    private LinearLayout machineLayout;
    private EditText machineEt;
    private LinearLayout deviceLayout;
    private EditText deviceEt;
    private Button saveBtn;
    /**
     * These are set only by onActivityResult from the picker. The ids are what addDevice sends,
     * while the names are only shown in the text fields.
     */
    private String brandName;
    private String modelName;
    private String brandId;
    private String modelId;
    private String typeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_device_add);
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    /**
     * Both row layouts and the save button send their clicks to this activity's onClick. The VIN
     * row layout is looked up but gets no listener.
     */
    private void initView() {
        setTitle("添加设备");
        setRightVisiable(View.GONE);
        setBaseListener(this);
        brandLayout = (LinearLayout) findViewById(R.id.activity_device_add_brand_layout);
        brandLayout.setOnClickListener(this);
        brandEt = (EditText) findViewById(R.id.activity_device_add_brand_et);
        machineLayout = (LinearLayout) findViewById(R.id.activity_device_add_machine_layout);
        machineLayout.setOnClickListener(this);
        machineEt = (EditText) findViewById(R.id.activity_device_add_machine_et);
        deviceLayout = (LinearLayout) findViewById(R.id.activity_device_add_device_layout);
        deviceEt = (EditText) findViewById(R.id.activity_device_add_device_et);
        saveBtn = (Button) findViewById(R.id.activity_device_add_save_btn);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The brand and model rows open the same picker because it returns both values together in
        // one result.
        switch (v.getId()) {
            case R.id.activity_device_add_brand_layout:
                selectDevice();
                break;
            case R.id.activity_device_add_machine_layout:
                selectDevice();
                break;
            case R.id.activity_device_add_save_btn:
                String brandStr = brandEt.getText().toString();
                String machineStr = machineEt.getText().toString();
                String deviceStr = deviceEt.getText().toString();
                // Validation reads the text fields, but the request sends the ids stored from the
                // picker. An early return here also skips super.onClick below.
                if (AppUtil.isEmpty(brandStr)) {
                    ToastUtils.getInstance().makeText(this, "品牌名称不能为空");
                    return;
                } else if (AppUtil.isEmpty(machineStr)) {
                    ToastUtils.getInstance().makeText(this, "机型名称不能为空");
                    return;
                } else {
                    addDevice(typeId, brandId, modelId, deviceStr);
                }
                break;
            // The shared title bar's back button id is handled here too, and it closes the screen.
            case R.id.activity_person_common_title_back_btn:
                finish();
                break;

        }
        // This runs for every click that did not return early above, so the base class still
        // receives it.
        super.onClick(v);
    }

    private void selectDevice() {
        // Request code 10 must match the case in onActivityResult. The "tag" extra of "add" is
        // passed on to the picker.
        Intent intent = new Intent(this, SelectBrandModelActivity.class);
        intent.putExtra("tag", "add");
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // A result without data leaves earlier picks and the text fields as they were.
                // With data, all five extras are cast to String and the two names are shown.
                if (data != null) {
                    brandName = (String) data.getSerializableExtra("BrandName");
                    brandId = (String) data.getSerializableExtra("BrandId");
                    modelName = (String) data.getSerializableExtra("ModelName");
                    modelId = (String) data.getSerializableExtra("ModelId");
                    typeId = (String) data.getSerializableExtra("TypeId");
                    brandEt.setText(brandName);
                    machineEt.setText(modelName);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 添加设备
     *
     * @param deviceTypeId 设备类型id
     * @param deviceBrand  品牌id
     * @param deviceModel  机型id
     * @param vinno        vin号
     */
    private void addDevice(String deviceTypeId, String deviceBrand, String deviceModel, String vinno) {
        RequestParams requestParams = new RequestParams();
        // The user id and token come from BaseSharedPreferences. The arguments follow the order of
        // RequestParams.addDevice, with the fixed "1" in second place.
        Map<String, String> deviceParams = requestParams.addDevice(BaseSharedPreferences.getInstance(this).getsUid(), "1", BaseSharedPreferences.getInstance(this).getToken(), deviceTypeId, deviceBrand, deviceModel, vinno);
        // Tag 1 is handed back with the response, so case 1 in onSuccess handles it.
        OKHttpUtils.getInstance().postAsync(this, "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/UserAddModel", deviceParams, this, true, 1);
    }

    @Override
    public void onSuccess(String result, int tag) {
        switch (tag) {
            case 1:
                AddDeviceBean addBean = JSON.parseObject(result, AddDeviceBean.class);
                // Only a code of "1" counts as success. Any other code leaves the screen
                // unchanged.
                if (addBean.getCode().equals("1")) {

                    createContinueDialog();

                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int tag) {

    }

    /**
     * 添加成功创建是否继续添加对话框
     */
    private void createContinueDialog() {
        // The "device" argument and the dialog style go to the OrderCancelDialog constructor. Blur
        // is set on the dialog window, and tapping outside dismisses the dialog.
        final OrderCancelDialog cancelDialog = new OrderCancelDialog(AddDeviceActivity.this, R.style.order_dialog, "device");
        Window window = cancelDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        cancelDialog.setCanceledOnTouchOutside(true);
        cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
            @Override
            public void think() {
                cancelDialog.dismiss();
                finish();
            }

            @Override
            public void sure() {
                cancelDialog.dismiss();
                brandEt.setText("");
                machineEt.setText("");
                deviceEt.setText("");
            }
        });
        cancelDialog.show();
    }

    /**
     * These are BaseListener callbacks from PersonBaseActivity: back finishes the screen, and
     * refresh calls the base setConnectVisiable.
     */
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
