/*
 * Login form built as a custom view. It inflates the form, pre-fills saved phone and password, and
 * validates input when login is tapped. It then posts the credentials asynchronously with request
 * flag 1. When the response code is "1", it saves token, uid, login flag, phone, password and the
 * first item as JSON, and registers a JPush alias. Depending on the view's Boolean tag, it then
 * either reopens the main activity or finishes the host with RESULT_OK.
 */
package com.misavex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.misavex.MyMainActivity;
import com.misavex.R;
import com.misavex.activity.ForgetActivity;
import com.misavex.bean.LoginBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ToastUtils;

import java.util.Map;
import java.util.Set;

import okhttp3.Request;

public class LoginView extends LinearLayout implements View.OnClickListener, ResultCallBack {


    /**
     * Kept as an Activity because ToastUtils casts its context to Activity and the forgot-password
     * link starts an activity from it.
     */
    private Activity context;

    private View loginView;
    private EditText phoneEt;
    private EditText passEt;
    private TextView forgerTv;
    private Button loginBtn;
    private String phoneStr;
    private String userPwd;
    /**
     * Push alias made of the device id joined with AppUtil.nextInt(1, 10000). It is computed once
     * in initView and reused for every login attempt from this view.
     */
    private String udidStr;


    /**
     * 按回车键时隐藏软键盘
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes every Enter event, down and up, after hiding the keyboard. Any other key
            // returns false and reaches the EditText as usual.
            boolean isKey = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // 隐藏软键盘start
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // 隐藏软键盘end
                isKey = true;
            }
            return isKey;
        }
    };

    public LoginView(Activity context) {
        super(context);
        this.context = context;
        initView();
    }

    public View getLoginView() {
        return loginView;
    }

    /**
     * 完成控件的加载操作
     */
    private void initView() {
        // Inflated with no parent, so the form is not a child of this LinearLayout. Hosts must add
        // getLoginView() to their layout.
        loginView = LayoutInflater.from(context).inflate(R.layout.activity_login_include_login, null);
        phoneEt = (EditText) loginView.findViewById(R.id.view_login_phone_et);
        passEt = (EditText) loginView.findViewById(R.id.view_login_pass_et);
        forgerTv = (TextView) loginView.findViewById(R.id.view_login_forger_tv);
        forgerTv.setOnClickListener(this);
        loginBtn = (Button) loginView.findViewById(R.id.view_login_login_btn);
        loginBtn.setOnClickListener(this);
        passEt.setOnKeyListener(onKey);

        // Both fields show the values saved by the last successful login, or empty strings on
        // first use.
        phoneEt.setText(BaseSharedPreferences.getInstance(context).getPhoneNumber());
        passEt.setText(BaseSharedPreferences.getInstance(context).getPassword());
        udidStr = AppUtil.getDeviceId(context) + AppUtil.nextInt(1, 10000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_login_login_btn://登陆
                phoneStr = phoneEt.getText().toString();
                // Stored in a field so onSuccess can save exactly the password that was sent.
                userPwd = passEt.getText().toString();
                String passStr = passEt.getText().toString();
                String ipStr = AppUtil.getLocalIpAddress(context);
                if (AppUtil.isEmpty(phoneStr)) {
                    ToastUtils.getInstance().makeText(context, "电话号码不能为空");
                    return;
                }
                if (!AppUtil.checkOutIsPhoneNumber(phoneStr)) {
                    ToastUtils.getInstance().makeText(context, "电话号码格式不对");
                    return;
                }
                if (AppUtil.isEmpty(passStr)) {
                    ToastUtils.getInstance().makeText(context, "密码不能为空");
                    return;
                }
                // The checks run in order: empty phone, phone format, empty password, then length
                // 6 to 18 plus AppUtil.check. The first failure shows a toast and stops. For
                // example, "abc12" passes the emptiness check but fails at length 5.
                if (passStr.length() < 6 || passStr.length() > 18 || !AppUtil.check(passStr)) {
                    ToastUtils.getInstance().makeText(context, "密码只能由6-18位的数字和字母组成");
                    return;
                }


                sendRequest(phoneStr, passStr, ipStr, udidStr);


                break;
            case R.id.view_login_forger_tv://忘记密码
                context.startActivity(new Intent(context, ForgetActivity.class));
                break;
            default:
                break;
        }
    }

    private void sendRequest(String phoneStr, String passStr, String ipStr, String udidStr) {
        RequestParams requestParams = new RequestParams();
        Map<String, String> loginParams = requestParams.login(phoneStr, passStr, ipStr, udidStr);
        // The trailing 1 is the request flag passed back to onSuccess and onFailure, which selects
        // the login branch.
        OKHttpUtils.postAsync(context, "https://api.repair.example/api2.0/SEVALOAPI.svc/Json/UserLogging", loginParams,
                this, true, 1);
    }

    @Override
    public void onSuccess(String response, int flag) {
        // Only flag 1 is handled; responses with any other flag are ignored.
        switch (flag) {
            case 1:
                LoginBean loginBean = JSON.parseObject(response, LoginBean.class);
                // Any code other than "1" leaves the saved preferences untouched and shows no
                // message.
                if (loginBean.code.equals("1")) {
                    // Requires at least one entry in items whenever the code is "1".
                    BaseSharedPreferences.getInstance(context).setToken(loginBean.items.get(0).getToken());
                    BaseSharedPreferences.getInstance(context).setUid(loginBean.items.get(0).getUid());
                    BaseSharedPreferences.getInstance(context).setIsLogin(true);
                    BaseSharedPreferences.getInstance(context).setPhoneNumber(phoneStr);
                    BaseSharedPreferences.getInstance(context).setPassword(userPwd);
                    boolean isLogin = BaseSharedPreferences.getInstance(context).getIsLogin();
                    Log.e("login---->view", "isLogin:" + isLogin);
                    //保存有赞用户信息
                    initYouzanUser(loginBean.items.get(0));
                    // JPush is initialised before the alias is set, so udidStr is registered right
                    // after login.
                    JPushInterface.init(context);
                    JPushInterface.setAlias(context, udidStr, new TagAliasCallback() {
                        @Override
                        public void gotResult(int arg0, String arg1, Set<String> arg2) {
                            Log.e("Jpush---->applica", "arg0:" + arg0 + ",arg1:" + arg1);
                        }
                    });
                    // The host must set a Boolean tag before login succeeds; unboxing a null tag
                    // would throw here.
                    boolean isNeedRestart = (boolean) getTag();
                    if (isNeedRestart) {
                        Intent loginIntent = new Intent(getContext(), MyMainActivity.class);
                        // CLEAR_TOP brings an existing main activity forward and removes the
                        // activities above it, including this login screen.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(loginIntent);
                    } else {
                        ((Activity) getContext()).setResult(Activity.RESULT_OK);
                        ((Activity) getContext()).finish();
                    }
                }
        }
    }


    /**
     * 初始化有赞用户信息，保存用户信息
     */

    public void initYouzanUser(LoginBean.LoginItem loginItem) {
        // The whole login item is serialised under the youzanUser key, where getYouZanUser reads
        // it back.
        BaseSharedPreferences.getInstance(getContext()).setYouZanUser(JSON.toJSONString(loginItem));
    }


    @Override
    public void onFailure(Request request, Exception e, int flag) {
        // Every failure shows the same maintenance message, whatever the flag or cause.
        ToastUtils.getInstance().makeText(context, "系统正在维护中,请稍候......");
    }
}
