/*
 * Shows the current user's invitation page in a WebView and offers a share board that sends a
 * referral link, built from the user's uid, to several platforms. The title bar comes from
 * PersonBaseActivity, and its back and right buttons reach this class through BaseListener, where
 * the right button opens share(). A private WebViewClient keeps all navigation inside the WebView
 * and shows a loading dialog while each page loads. The back key steps back through WebView
 * history before closing the screen, and replies tagged 1 store the invite code in a field.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.bean.InviteBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.view.dialog.LoadingDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Map;

import okhttp3.Request;

/**
 * 邀请好友页面
 */
public class InviteActivity extends PersonBaseActivity implements ResultCallBack ,PersonBaseActivity.BaseListener  {
    private WebView inviteWv;
    private String shareUrl;
    private LoadingDialog loadingDialog;
    private String codeStr;
    private TextView codeTv;
    private Button addBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_invite_new);
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    private void initView() {
        setTitle("邀请好友");
        setRightImag(R.drawable.activity_invite_share_imag);
        setBaseListener(this);
        // Built once here and reused by every share branch, so a uid change after this point is
        // not reflected in shared links.
        shareUrl = "https://api.repair-service.example/exm_api2.0/r/r.htm?u=" + BaseSharedPreferences.getInstance(this).getsUid();
        inviteWv=(WebView)findViewById(R.id.activity_invite_wv);
        loadingDialog = new LoadingDialog(this);
        inviteWv.getSettings().setJavaScriptEnabled(true);
        // The page URL carries the uid and a fixed type of 2; script is turned on just before this
        // load.
        inviteWv.loadUrl("https://api.repair-service.example/exm_api2.0/AppPage/InvitationCode.html?uid=" + BaseSharedPreferences.getInstance(this).getsUid()+"&type=2");
        inviteWv.setWebViewClient(new InviteWebViewClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog is not left attached to a window that is being destroyed.
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_person_common_title_back_btn:
                finish();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous WebView page while there is one and finishes otherwise; false
        // is returned for every key, including back after it has been handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inviteWv.canGoBack()) {
                inviteWv.goBack(); //goBack()表示返回WebView的上一页面
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Tag 1 routes the reply to onSuccess, which keeps only the first item's code in codeStr.
     */
    private void getInviteCode() {

        RequestParams requestParams = new RequestParams();
        // 网络请求邀请码
        Map<String, String> inviteParams = requestParams.inviteCode(BaseSharedPreferences.getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this).getToken());
        // type:1,邀请码
        OKHttpUtils.postAsync(this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/GetUserInviteCode",
                inviteParams, this, true, 1);
    }

    /**
     * 分享
     */
    private void share() {
        // The board lists five platforms; picking one builds a separate ShareAction for that
        // platform, and every one of them reports to umShareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.SMS,SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA
                )
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                        // The logo image is attached on every branch except SMS.
                        UMImage shareImag=new UMImage(InviteActivity.this, R.drawable.xiaoma_logo);
                        // Sina puts the link inside the text and also sets it as the target URL;
                        // QQ and the default branch, which covers both chat platforms, use a
                        // title, a short text and the link.
                        if (share_media == SHARE_MEDIA.SINA) {
                            new ShareAction(InviteActivity.this)
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .withTitle("维修帮")
                                    .withText("下载维修帮，立享优惠,下载地址：" + shareUrl)
                                    .withTargetUrl(shareUrl)
                                    .withMedia(shareImag)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.QQ) {
                            new ShareAction(InviteActivity.this)
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .withTitle("HI,您的好友邀请您加入维修帮~")
                                    .withText("下载维修帮，立享优惠")
                                    .withTargetUrl(shareUrl)
                                    .withMedia(shareImag)
                                    .share();
                        } else if (share_media == SHARE_MEDIA.SMS) {
                            // SMS carries only text, so the link is written into the message body.
                            new ShareAction(InviteActivity.this)
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .withText("您的好友邀请你加入维修帮，新用户注册，立享优惠，下载地址：" + shareUrl)
                                    .share();
                        } else {
                            new ShareAction(InviteActivity.this)
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .withTitle("HI,您的好友邀请您加入维修帮~")
                                    .withText("下载维修帮，立享优惠")
                                    .withTargetUrl(shareUrl)
                                    .withMedia(shareImag)
                                    .share();
                        }
                    }
                })
                .open();
    }

    /**
     * A result is only logged, while an error or a cancel shows a toast naming the platform.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            platform.name().equals("WEIXIN_FAVORITE");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InviteActivity.this,platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InviteActivity.this,platform + " 分享取消了",Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it can finish a share that went through another
        // app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Log.d("result","onActivityResult");
    }


    private class InviteWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The same dialog is closed and opened again on each page start, so redirects that
            // start several pages reuse one dialog.
            loadingDialog.dismiss();
            loadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded into this same WebView, and returning true keeps the system
            // from opening it elsewhere.
            view.loadUrl(url);
            return true;
        }

    }

    @Override
    public void onSuccess(String result, int type) {
        switch (type) {
            case 1:
                InviteBean inviteBean = JSON.parseObject(result, InviteBean.class);
                // Takes the first item's code; an empty items list would throw here, since this
                // branch has no try.
                codeStr = inviteBean.items.get(0).inviteCode;//邀请码
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int type) {

    }

    /**
     * Called by the base class for its back button.
     */
    @Override
    public void setBack() {

        //返回

        finish();
    }

    @Override
    public void setRight() {

        //分享

        share();
    }

    @Override
    public void refreshLoad() {
        // Delegates to the base class when it asks for a reload.
        setConnectVisiable();
    }
}
