/*
 * Runs the second step of password recovery: it takes the phone number and code passed from
 * ForgetActivity, validates a new password typed twice, and posts it to the reset endpoint. The
 * reply arrives in onSuccess tagged 1. On a "1" result, this screen and the recovery screen behind
 * it are both finished; failures change nothing.
 */
package com.misavex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.bean.ChangePassBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;

import java.util.Map;

import okhttp3.Request;

public class ForgetUpdateActivity extends BaseActivity implements ResultCallBack {
    private EditText newEt, newAginEt;
    private Button updateBtn;
    /**
     * Copied from the "phone" and "code" extras in initView; only the phone number is sent with
     * the reset.
     */
    private String codeStr, phoneStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_update);
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.activity_person_common_title_title_tv)).setText("重置密码");
        ((Button) findViewById(R.id.activity_person_common_title_back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.activity_person_common_title_set_btn)).setVisibility(View.GONE);
        // The extras were stored with putExtra(String, String), so reading them back as
        // Serializable and casting to String returns the same text.
        phoneStr = (String) getIntent().getSerializableExtra("phone");
        codeStr = (String) getIntent().getSerializableExtra("code");
        newEt = (EditText) findViewById(R.id.activity_pass_update_new_et);
        newAginEt = (EditText) findViewById(R.id.activity_pass_update_new_agin_et);
        updateBtn = (Button) findViewById(R.id.activity_pass_update_update_btn);
        updateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_pass_update_update_btn:
                String newStr = newEt.getText().toString();
                String newAgainStr = newAginEt.getText().toString();
                if (AppUtil.isEmpty(newStr)) {
                    ToastUtils.getInstance().makeText(this, "新密码不能为空");
                    return;
                }
                if (AppUtil.isEmpty(newAgainStr)) {
                    ToastUtils.getInstance().makeText(this, "请再次输入新密码");
                    return;
                } else if (newAgainStr.length() < 6 || newAgainStr.length() > 18 || !AppUtil.check(newStr) || AppUtil.isContainsChinese(newStr)) {
                    ToastUtils.getInstance().makeText(this, "密码只能由6-18位的数字和字母组成");
                    return;
                } else if (!newStr.equals(newAgainStr)) {
                    ToastUtils.getInstance().makeText(this, "两次密码输入不一致");
                    return;
                }
                Log.e("da", "phoneStr" + phoneStr);
                // Both entries are sent, and by this point they are known to be equal.
                sendRequest(phoneStr, newStr, newAgainStr);
                break;
            case R.id.activity_person_common_title_back_btn:
                finish();
                break;
        }
        super.onClick(view);
    }

    private void sendRequest(String phoneStr, String passStr, String newAgain) {
        RequestParams params = new RequestParams();
        Map<String, String> dataMap = params.forgetPass(phoneStr, passStr, newAgain);
        // Tag 1 is the only value onSuccess handles.
        OKHttpUtils.postAsync(this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/ResetPassword", dataMap, this, true, 1);
    }

    @Override
    public void onSuccess(String json, int selectType) {
        switch (selectType) {
            case 1:
                ChangePassBean changePassBean = JSON.parseObject(json, ChangePassBean.class);
                if (changePassBean.code.equals("1")) {
                    finish();
                    // Works because ForgetActivity sets forgetActivity in its onCreate before
                    // starting this screen. Closing both returns the user to whatever lay below
                    // the recovery flow.
                    ForgetActivity.forgetActivity.finish();
                }
                break;
        }
    }

    /**
     * Failures are ignored, leaving the user on the form to try again.
     */
    @Override
    public void onFailure(Request request, Exception e, int selectType) {
    }
}
