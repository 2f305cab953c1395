/*
 * Changes the signed-in user's password. The update button runs a chain of checks on the current,
 * new and repeated password fields and shows a toast for the first rule that fails. When all
 * checks pass, the three values go with the stored user id and token to the UserUpdatePassword
 * endpoint under tag 1. A response code of "1" shows a success toast and starts LoginActivity with
 * is_need_restart set to true.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.activity.LoginActivity;
import com.misavex.bean.ChangePassBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;

import java.util.Map;

import okhttp3.Request;

/**
 * 修改密码
 */
public class ChangePassActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {

    private EditText currentEt;
    private EditText newEt;
    private EditText aginEt;
    private Button updateBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_change_pass);
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    private void initView() {
        setTitle("修改密码");
        setRightVisiable(View.GONE);
        setBaseListener(this);

        currentEt = (EditText) findViewById(R.id.activity_change_current_et);
        newEt = (EditText) findViewById(R.id.activity_change_new_et);
        aginEt = (EditText) findViewById(R.id.activity_change_agin_et);

        updateBtn = (Button) findViewById(R.id.activity_change_update_btn);
        updateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_change_update_btn:
                String currentStr = currentEt.getText().toString();
                String newStr = newEt.getText().toString();
                String aginStr = aginEt.getText().toString();
                // Checks run in this order and stop at the first failure: current empty, new
                // empty, new length outside 6 to 18 or failing AppUtil.check or containing
                // Chinese, repeat empty, repeat different. For example, "abc12" fails on length
                // (5) before the repeat is looked at.
                if (AppUtil.isEmpty(currentStr)) {
                    ToastUtils.getInstance().makeText(this, "请输入当前密码");
                    return;
                } else if (AppUtil.isEmpty(newStr)) {
                    ToastUtils.getInstance().makeText(this, "新密码不能为空");
                    return;
                } else if (newStr.length() < 6 || newStr.length() > 18 || !AppUtil.check(newStr) || AppUtil.isContainsChinese(newStr)) {
                    ToastUtils.getInstance().makeText(this, "密码只能由6-18位的数字和字母组成");
                    return;
                } else if (AppUtil.isEmpty(aginStr)) {
                    ToastUtils.getInstance().makeText(this, "请再次输入新密码");
                    return;
                } else if (!aginStr.equals(newStr)) {
                    ToastUtils.getInstance().makeText(this, "两次新密码不一致");
                    return;
                } else {
                    // The arguments follow changePass's order: new, repeat, then current.
                    changePass(newStr, aginStr, currentStr);
                }
                break;
        }
        // This is reached only when validation passes or another view was clicked.
        super.onClick(v);
    }

    /**
     * 修改密码
     *
     * @param newPassword   新密码
     * @param againPassword 再次输入新密码
     * @param oldPassword   当前密码
     */
    private void changePass(String newPassword, String againPassword, String oldPassword) {
        RequestParams requestParams = new RequestParams();
        // The user id and token stored in BaseSharedPreferences go with the three passwords, in
        // the order RequestParams.changePass takes them.
        Map<String, String> passwordParams = requestParams.changePass(BaseSharedPreferences.getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this).getToken(), newPassword, againPassword, oldPassword);
        // Tag 1 comes back with the response and is matched by case 1 in onSuccess.
        OKHttpUtils.postAsync(this, "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/UserUpdatePassword", passwordParams, this, true, 1);
    }

    @Override
    public void onSuccess(String result, int tag) {
        switch (tag) {
            case 1:
                ChangePassBean changeBean = JSON.parseObject(result, ChangePassBean.class);
                // Success is a code of "1". This activity is not finished here; the login screen
                // is started on top of it.
                if (changeBean.code.equals("1")) {
                    ToastUtils.getInstance().makeText(this, "修改密码成功");
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_need_restart", true);
                    startActivity(intent);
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
     * This is the BaseListener back callback from the title bar, and it closes this screen.
     */
    @Override
    public void setBack() {
        finish();
    }

    @Override
    public void setRight() {

    }

    /**
     * The refresh callback only calls the base setConnectVisiable.
     */
    @Override
    public void refreshLoad() {
        setConnectVisiable();
    }
}
