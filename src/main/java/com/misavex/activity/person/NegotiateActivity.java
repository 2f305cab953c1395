/*
 * Shows one of two fixed web pages in a WebView, picked from the "tag" intent extra, with the
 * title text set to match. A loading dialog is shown when each page starts loading and dismissed
 * when it finishes or when the activity is destroyed. The title bar's back button closes the
 * screen.
 */
package com.misavex.activity.person;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.view.dialog.LoadingDialog;

public class NegotiateActivity extends BaseActivity {
    private String       tag;
    private WebView      negotiateWv;
    private LoadingDialog loadingDialog;
    private String        webUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negotiate);
        initView();
    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
        findViewById(R.id.activity_person_common_title_back_btn).setOnClickListener(this);
        findViewById(R.id.activity_person_common_title_set_btn).setVisibility(View.GONE);
        tag = (String) getIntent().getSerializableExtra("tag");
        // Only the exact value "register" selects the usage agreement page; any other tag value
        // loads the about page.
        if (tag.equals("register")) {
            titleTv.setText("用户使用协议");
            webUrl = "https://api.shop.example/app_api/AppPage/protocol.html";
        } else {
            titleTv.setText("关于小鹿");
            webUrl = "https://api.shop.example/app_api/AppPage/about.html";
        }
        negotiateWv = (WebView) findViewById(R.id.activity_negotiate_wv);
        // The dialog must exist before page loading begins, because the client's onPageStarted
        // calls show on it.
        loadingDialog = new LoadingDialog(this);
        negotiateWv.getSettings().setJavaScriptEnabled(true);
        negotiateWv.loadUrl(webUrl);
        negotiateWv.setWebViewClient(new InviteWebViewClient());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_person_common_title_back_btn:
                finish();
                break;
        }
        // The back button is handled above, and every click is still passed on to the base class.
        super.onClick(v);
    }

    private class InviteWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links tapped inside the page open in this same WebView. Returning true tells the
            // WebView that the navigation has been handled here.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing for an unfinished page load when the activity goes
        // away.
        loadingDialog.dismiss();
    }
}
