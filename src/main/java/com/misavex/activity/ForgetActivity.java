/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server to
 * send a verification code, then submits the phone number and code for checking. Both requests go
 * through OKHttpUtils.postAsync with this activity as the ResultCallBack. The trailing integer (1
 * for sending, 2 for checking) comes back as selectType, so onSuccess and onFailure can tell the
 * replies apart. A TimeCount bound to the code button runs while a send is pending and is torn
 * down when the send fails. A successful check opens ForgetUpdateActivity, which later finishes
 * this screen through the static forgetActivity field.
 */
package com.misavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.base.BaseBean;
import com.misavex.bean.GetCodeBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.TimeCount;

import java.util.Map;

import okhttp3.Request;

public class ForgetActivity extends BaseActivity implements ResultCallBack {
    /**
     * Static handle set in onCreate so ForgetUpdateActivity can close this screen after a
     * successful reset; it holds the most recently created instance.
     */
    public static Activity forgetActivity;
    private EditText phoneEt, codeEt;
    private Button codeBtn, nextBtn;
    /**
     * Replaced with a new TimeCount on every send; the reply handlers act on whichever instance is
     * current.
     */
    private TimeCount count;
    private String codeStr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        // Set here so that ForgetUpdateActivity, which is started from this screen, can finish it
        // once the reset succeeds.
        forgetActivity = this;
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.activity_person_common_title_title_tv)).setText("找回密码");
        ((Button) findViewById(R.id.activity_person_common_title_back_btn)).setOnClickListener(this);
        ((Button) findViewById(R.id.activity_person_common_title_set_btn)).setVisibility(View.GONE);
        phoneEt = (EditText) findViewById(R.id.activity_forget_phone_et);
        codeEt = (EditText) findViewById(R.id.activity_forget_code_et);
        codeBtn = (Button) findViewById(R.id.activity_forget_code_btn);
        codeBtn.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.activity_forget_next_btn);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A rejected input returns before super.onClick, so the base handler never sees that tap;
        // valid taps and the back button fall through to it after the switch.
        switch (view.getId()) {
            case R.id.activity_forget_code_btn:
                String phoneStr = phoneEt.getText().toString();
                if (AppUtil.isEmpty(phoneStr)) {
                    ToastUtils.getInstance().makeText(this, "电话号码不能为空");
                    return;
                } else if (!AppUtil.checkOutIsPhoneNumber(phoneStr)) {
                    ToastUtils.getInstance().makeText(this, "电话号码格式不对");
                    return;
                }
                // The countdown starts before the request is sent, so the button is already
                // counting when a failure reply arrives to cancel it.
                count = new TimeCount(60000, 1000, codeBtn);
                count.start();
                sendRequest(phoneStr);
                break;
            case R.id.activity_forget_next_btn:
                String phone = phoneEt.getText().toString();
                String code = codeEt.getText().toString();
                if (AppUtil.isEmpty(phone)) {
                    ToastUtils.getInstance().makeText(this, "电话号码不能为空");
                    return;
                } else if (!AppUtil.checkOutIsPhoneNumber(phone)) {
                    ToastUtils.getInstance().makeText(this, "电话号码格式不对");
                    return;
                } else if (AppUtil.isEmpty(code)) {
                    ToastUtils.getInstance().makeText(this, "验证码不能为空");
                    return;
                }
                // Both fields are validated again here rather than reusing the values from the
                // send step, so the user may change the number between sending and checking.
                checkRequest(phone, code);
                break;
            case R.id.activity_person_common_title_back_btn:
                finish();
                break;
        }
        super.onClick(view);
    }

    /**
     * 获取验证码
     */
    private void sendRequest(String phoneStr) {
        RequestParams params = new RequestParams();
        Map<String, String> dataMap = params.getCode(phoneStr);
        // The trailing 1 is the tag handed back as selectType for this request.
        OKHttpUtils.postAsync(this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/RetrievePassword", dataMap, this, true, 1);
    }

    /**
     * 验证验证码
     */
    private void checkRequest(String phoneStr, String captcha) {
        RequestParams params = new RequestParams();
        Map<String, String> dataMap = params.checkCode(phoneStr, captcha);
        // Tagged 2 so the reply is handled by the check branch of onSuccess.
        OKHttpUtils.postAsync(this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/CheckCode", dataMap, this, true, 2);
    }

    @Override
    public void onSuccess(String json, int selectType) {
        BaseBean checkBean;
        String resultCode = "";
        switch (selectType) {
            case 1:
                GetCodeBean bean = JSON.parseObject(json, GetCodeBean.class);
                // A code of "1" counts as a successful send, and the captcha is taken from the
                // first item of the reply list. Any other code is treated as a failed send, and
                // the button text, enabled state and clickable state are restored directly so the
                // user can ask again at once.
                if (bean.code.equals("1")) {
                    ToastUtils.getInstance().makeText(this, "验证码已成功发送，请注意查收");
                    this.codeStr = bean.items.get(0).captcha;
                } else {
                    count.cancel();
                    codeBtn.setText("获取验证码");
                    codeBtn.setEnabled(true);
                    codeBtn.setClickable(true);
                }
                break;
            case 2:
                checkBean = JSON.parseObject(json, BaseBean.class);
                resultCode = checkBean.getCode();
                // Only a "1" result moves on; any other result leaves the user on this screen with
                // no message.
                if (resultCode.equals("1")) {
                    Intent updateIntent = new Intent(this, ForgetUpdateActivity.class);
                    // Phone and code are read from the fields when the reply arrives and passed on
                    // as the "phone" and "code" extras that the reset screen reads.
                    updateIntent.putExtra("phone", phoneEt.getText().toString());
                    updateIntent.putExtra("code", codeEt.getText().toString());
                    startActivity(updateIntent);
                }
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int selectType) {
        // Only a failed send touches the countdown; a failed check changes nothing on screen.
        if (selectType == 1) {
            count.cancel();
            count.onFinish();
        }
    }
}
