/*
 * Hosts the login and register forms under two tabs, swapping a LoginView or RegisterView into a
 * single content container when a tab is tapped. The restart flag from the launching intent is
 * read before the forms are built, then handed to both forms through setTag so each can act on it.
 * The login form is shown first.
 */
package com.misavex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.utils.ExitManager;
import com.misavex.view.LoginView;
import com.misavex.view.RegisterView;

/**
 * 登入/注册界面
 */
public class LoginActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        /*获取是否需要重启的标记*/
        isNeedRestart = getIntent().getBooleanExtra(IS_NEED_RESTART, false);
        // Must come after the flag is read, because initView passes isNeedRestart to both forms.
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    private LoginView loginForm;
    private RegisterView registerForm;
    private View loginView, registerView;
    private TextView loginTv, registerTv;
    private RelativeLayout loginLayout, registerLayout;
    private LinearLayout contentLayout;
    private boolean isLogin;

    private void initView() {
        loginLayout = (RelativeLayout) findViewById(R.id.actvity_login_login_layout);
        loginLayout.setOnClickListener(this);
        loginTv = (TextView) findViewById(R.id.actvity_login_login_tv);
        loginView = findViewById(R.id.actvity_login_login_view);
        registerLayout = (RelativeLayout) findViewById(R.id.actvity_login_register_layout);
        registerLayout.setOnClickListener(this);
        registerTv = (TextView) findViewById(R.id.actvity_login_register_tv);
        registerView = findViewById(R.id.actvity_login_register_view);
        contentLayout = (LinearLayout) findViewById(R.id.actvity_login_content_layout);
        // Both forms are built once here and reused on every tab switch; only the view placed in
        // the container changes.
        loginForm = new LoginView(this);
        registerForm = new RegisterView(this);
        // Clearing first leaves the container holding only the login form, whatever the layout
        // file placed there.
        contentLayout.removeAllViews();
        contentLayout.addView(loginForm.getLoginView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loginForm.setTag(isNeedRestart);
        registerForm.setTag(isNeedRestart);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actvity_login_login_layout:
                updateLayout("login");
                break;
            case R.id.actvity_login_register_layout:
                updateLayout("register");
                break;
        }
        super.onClick(view);
    }

    /**
     * Any type other than "login" selects the register tab. The chosen tab gets yellow text and a
     * visible yellow underline, while the other tab gets grey text and a hidden underline. The
     * container is emptied before the matching form view is added, so the two forms never stack.
     */
    private void updateLayout(String type) {
        if (type.equals("login")) {
            registerTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            registerView.setBackgroundColor(getResources().getColor(R.color.xm_dark_grey));
            registerView.setVisibility(View.GONE);
            loginTv.setTextColor(getResources().getColor(R.color.xm_yellow));
            loginView.setBackgroundColor(getResources().getColor(R.color.xm_yellow));
            loginView.setVisibility(View.VISIBLE);
            contentLayout.removeAllViews();
            contentLayout.addView(loginForm.getLoginView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            registerTv.setTextColor(getResources().getColor(R.color.xm_yellow));
            registerView.setBackgroundColor(getResources().getColor(R.color.xm_yellow));
            registerView.setVisibility(View.VISIBLE);
            loginTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            loginView.setBackgroundColor(getResources().getColor(R.color.xm_dark_grey));
            loginView.setVisibility(View.GONE);
            contentLayout.removeAllViews();
            contentLayout.addView(registerForm.getRegisterView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * The false default holds only until onCreate overwrites it with the intent extra, which also
     * falls back to false when the extra is absent.
     */
    private boolean isNeedRestart = false;
    /**
     * Intent extra key that callers use to pass the restart flag into this screen.
     */
    public static final String IS_NEED_RESTART = "is_need_restart";
}
