/*
 * Collects an insurance request and posts it to the AddInsurance endpoint together with the stored
 * user id and token. The request holds name, phone, device model, year, and an optional machine
 * number and remark. Tapping submit runs checkInput, which stops at the first empty required field
 * with a toast. The year field is filled only by YearPickerDialog through onSelected. A reply
 * whose code is "1" shows a confirmation and closes the screen.
 */
package com.misavex.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.base.BaseBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ToastUtils;
import com.misavex.view.YearPickerDialog;

import java.util.Map;

import okhttp3.Request;

public class NeedInsuranceActivity extends BaseActivity implements ResultCallBack, YearPickerDialog.ResultCallBack {
    //activity_need.xml
    private TextView tvTitle;
    private EditText etName;
    private EditText etTel;
    private EditText etType;
    private TextView tvYear;
    private EditText etNumber;
    private Button btnSubmit;
    private EditText etRemark;
    /**
     * Created on the first tap of the year field and reused for every tap after that.
     */
    private YearPickerDialog yearPickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need);
        initView();
        setUpViews();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
        etName = (EditText) findViewById(R.id.et_name);
        etTel = (EditText) findViewById(R.id.et_tel);
        etType = (EditText) findViewById(R.id.et_type);
        tvYear = (TextView) findViewById(R.id.tv_year);
        etNumber = (EditText) findViewById(R.id.et_number);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        etRemark = (EditText) findViewById(R.id.et_remark);
    }

    private void setUpViews() {
        findViewById(R.id.activity_person_common_title_set_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.activity_person_common_title_back_btn).setOnClickListener(this);
        tvTitle.setText("我要保险");
        btnSubmit.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        // Limits the remark to 100 characters as the user types.
        etRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_person_common_title_back_btn:
                onBackPressed();
                break;
            case R.id.tv_year: //选择年份
                if (yearPickerDialog == null) {
                    yearPickerDialog = new YearPickerDialog(this, this);
                }
                yearPickerDialog.show();
                break;
            case R.id.btn_submit:
                checkInput();
                break;
        }
    }

    private void checkInput() {
        String name = etName.getText().toString().trim();
        String phone = etTel.getText().toString().trim();
        String model = etType.getText().toString().trim();
        String year = tvYear.getText().toString().trim();
        String machineNumber = etNumber.getText().toString().trim();
        String remark = etRemark.getText().toString().trim();
        // Required fields are checked in this order, and only the first empty one is reported. The
        // machine number and remark may be left empty.
        if (name.isEmpty()) {
            ToastUtils.getInstance().makeText(this, "请输入姓名");
            etName.requestFocus();
        } else if (phone.isEmpty()) {
            ToastUtils.getInstance().makeText(this, "请输入手机号");
            etTel.requestFocus();
        } else if (model.isEmpty()) {
            ToastUtils.getInstance().makeText(this, "请输入设备型号");
            etType.requestFocus();
        } else if (year.isEmpty()) {
            // Unlike the other fields, no focus is requested here, because the year can only be
            // set through the picker.
            ToastUtils.getInstance().makeText(this, "请选择年限");
        } else {
            // A picked year such as "2015" is sent as "2015-01-01".
            year = year + "-01-01";
            submit(name, phone, model, year, machineNumber, remark);
        }
    }

    private void submit(String name, String phone, String model, String year, String machineNumber, String remark) {
        // The user id and token are read from shared preferences at submit time, not when the
        // screen opens.
        String sUid = BaseSharedPreferences.getInstance(this).getsUid();
        String token = BaseSharedPreferences.getInstance(this).getToken();
        Map<String, String> params = new RequestParams().addInsurance(sUid, token, name, phone, model, year, machineNumber, remark);
        // Flag 1 is the case that onSuccess handles.
        OKHttpUtils.postAsync(this, "https://api.service-host.example/exm_api2.0/SEVALOAPI.svc/Json/AddInsurance", params, this, true, 1);
    }


    @Override
    public void onSuccess(String jsStr, int flag) {
        switch (flag) {
            case 1:
                try {
                    BaseBean baseBean = JSON.parseObject(jsStr, BaseBean.class);
                    // Any other code leaves the screen open with no message. A reply that fails to
                    // parse is caught and only printed.
                    if (baseBean.getCode().equals("1")) {
                        ToastUtils.getInstance().makeText(this, "提交成功，我们稍后会联系您!");
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A failed request shows nothing and keeps the form as it is, so the user can tap submit
     * again.
     */
    @Override
    public void onFailure(Request request, Exception e, int flag) {

    }

    @Override
    public void onSelected(String year) {
        // The picker's result goes straight into the field, and checkInput later reads it back
        // from there.
        tvYear.setText(year);
    }
}
