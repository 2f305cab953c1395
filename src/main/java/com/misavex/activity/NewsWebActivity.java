/*
 * Shows a web page whose address comes from the URL extra and lets a logged-in user share the news
 * detail page currently open. The WebViewClient checks each link: one containing "getDetail" shows
 * the share button, retitles the screen and records the link in shareUrl and its first parameter
 * value in id. Pressing share fetches share data for that id (flag 2), onSuccess then opens the
 * share board, and a successful share posts a points request (flag 1). Both back paths step back
 * in the web view, hide the share button and restore the list title.
 */
package com.misavex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.bean.ShareBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.view.dialog.LoadingDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import okhttp3.Request;

/**
 * 资讯详情
 */
public class NewsWebActivity extends BaseActivity implements
		ResultCallBack {

	/**
	 * Address of the first page, read once from the intent extra named by URL.
	 */
	private String mUrl;
	private WebView wvNews;
	private Button btnBack;
	private LoadingDialog loadingDialog;
	/**
	 * Intent extra key under which callers pass the start address.
	 */
	public static final String URL = "URL";
	private Button btnShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.activity_person_common_title_back_btn);
		btnShare = (Button) findViewById(R.id.activity_person_common_title_set_btn);
		// 设置title
		TextView tv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
		tv.setText("资讯中心");
		btnShare.setBackgroundResource(R.drawable.activity_invite_share_imag);
		// The share button starts hidden; only a detail link seen in shouldOverrideUrlLoading
		// makes it visible.
		btnShare.setVisibility(View.INVISIBLE);

		mUrl = getIntent().getStringExtra(URL);
		Log.e("url", "url" + mUrl);
		wvNews = (WebView) findViewById(R.id.web_view);
		loadingDialog = new LoadingDialog(this);
		wvNews.getSettings().setJavaScriptEnabled(true);
		// Routing link clicks through InviteWebViewClient keeps the share button, the title, id
		// and shareUrl in step with the page being shown.
		wvNews.setWebViewClient(new InviteWebViewClient());
		wvNews.loadUrl(mUrl);
		btnBack.setOnClickListener(this);
		btnShare.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.activity_person_common_title_back_btn:
			// While the web view has history, back steps back a page instead of leaving; the
			// previous page is treated as the list, so the share button is hidden and the list
			// title restored.
			if (wvNews.canGoBack()) {
				wvNews.goBack();
				btnShare.setVisibility(View.INVISIBLE);
				TextView tv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
				tv.setText("资讯中心");
			} else {
				finish();
			}
			break;
		case R.id.activity_person_common_title_set_btn:
			// Sharing needs a login; a logged-out user is sent to LoginActivity and no request is
			// made.
			boolean isLogin = BaseSharedPreferences.getInstance(this)
					.getIsLogin();
			if (!isLogin) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				// Asks for share data of the page whose id was taken from the detail link; the
				// answer arrives in onSuccess with flag 2.
				OKHttpUtils.getAsync(this, "https://api.service.example/exm_api2.0/information/getShare",
						new RequestParams().getShare(id), this, true, 2);
			}
			break;
		}

	}

	/**
	 * Only a successful share leads to the points request; errors and cancels just show a toast
	 * naming the platform.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {

			Log.d("plat", "platform" + platform);
			addUserGetIntegral();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {

			Toast.makeText(NewsWebActivity.this, platform + " 分享失败啦",
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

			Toast.makeText(NewsWebActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	// 分享页面

	private void share(final String url, final String title, final String content) {

		// Opens a share board with four platforms; the url argument is the cover image, while the
		// link shared is the shareUrl field recorded from the detail page.
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.SMS)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform,
							SHARE_MEDIA share_media) {

						// The image is built before the platform is checked; every branch but SMS
						// attaches it, while SMS sends plain text of the title, a newline and the
						// link.
						UMImage urlImage = new UMImage(NewsWebActivity.this,
								url);

						if (share_media == SHARE_MEDIA.SINA) {
							new ShareAction(NewsWebActivity.this)
									.setPlatform(share_media)
									.setCallback(umShareListener)
									.withTitle(title)
									.withText("点击查看详情")
									.withTargetUrl(shareUrl).withMedia(urlImage)
									.share();
						} else if (share_media == SHARE_MEDIA.QQ) {
							new ShareAction(NewsWebActivity.this)
									.setPlatform(share_media)
									.setCallback(umShareListener)
									.withTitle(title)
									.withText("点击查看详情")
									.withTargetUrl(shareUrl).withMedia(urlImage)
									.share();
						} else if (share_media == SHARE_MEDIA.SMS) {
							new ShareAction(NewsWebActivity.this)
									.setPlatform(share_media)
									.setCallback(umShareListener)
									.withText(title + "\n" + shareUrl).share();
						} else {
							new ShareAction(NewsWebActivity.this)
									.setPlatform(share_media)
									.setCallback(umShareListener)
									.withTitle(title)
									.withText("点击查看详情")
									.withTargetUrl(shareUrl).withMedia(urlImage)
									.share();
						}

					}
				}).open();

	}

	/**
	 * Client for every page load in the web view; a loading dialog covers each load, and clicked
	 * links are loaded here by hand so detail links are spotted first.
	 */
	private class InviteWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog stays up from page start until onPageFinished dismisses it.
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

			// Detail pages are recognised by "getDetail" in the URL. For "...getDetail?id=42",
			// parameters is "id=42" and id becomes "42". Only the text after the first "=" up to
			// the next "=" or "&" is kept, so "a=1&b=2" gives "1". Without "=" the index throws and id
			// keeps its old value.
			if (url.contains("getDetail")) {
				Log.e("", "url" + url);
				btnShare.setVisibility(View.VISIBLE);
				// share links to this field, so it is set here before the share button can be
				// pressed.
				shareUrl = url;
				String parameters = url.substring(url.indexOf("?") + 1);
				TextView tv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
				tv.setText("资讯详情");
				try {
					id = parameters.split("[=&]")[1];
				} catch (Exception e) {

				}
			} else {
				// Any other link hides the share button; id and shareUrl from an earlier detail
				// page stay stored but can't be reached until another detail link appears.
				btnShare.setVisibility(View.INVISIBLE);
			}

			// Loading the link here and returning true keeps navigation inside this web view, with
			// the checks above applied to each clicked link.
			view.loadUrl(url);
			return true;
		}

	}

	// 加积分

	public void addUserGetIntegral() {

		// The points request sends the stored user id and token; its response comes back in
		// onSuccess with flag 1, where it is only logged.
		String uid = BaseSharedPreferences.getInstance(this).getsUid();
		String token = BaseSharedPreferences.getInstance(this).getToken();

		OKHttpUtils.postAsync(
				NewsWebActivity.this,
				"https://api.service.example/exm_api2.0/SEVALOAPI.svc/Json/UserGetIntegral",
				new RequestParams().userGetIntegral(uid, token, "7"),
				NewsWebActivity.this, true, 1);

	}

	/**
	 * Set by shouldOverrideUrlLoading from detail links and read when share is pressed; both stay
	 * null until a detail link has been seen.
	 */
	private String id;
	private String shareUrl;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share SDK so a share started here can finish and
		// report through umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放对话框
		loadingDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rules as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wvNews.canGoBack()) {
				wvNews.goBack();
				btnShare.setVisibility(View.INVISIBLE);
				TextView tv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
				tv.setText("资讯中心");
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onSuccess(String response, int flag) {

		Log.d("response", "response" + response);
		// The flag tells which request answered: 1 is the points request, 2 the share data
		// request.
		switch (flag) {
		case 1:
			Log.d("response", "response" + response);
			break;
		case 2:
			try {
				ShareBean shareBean = JSON
						.parseObject(response, ShareBean.class);

				// Code "1" marks success and only the first item is used; a missing code, an empty
				// item list or an unparsable body ends in the catch, so no share board opens.
				if (shareBean.getCode().equals("1")) {
					share(shareBean.getItems().get(0).getCover_img(),
							shareBean.getItems().get(0).getTitle(), shareBean
									.getItems().get(0).getContant());
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Failures of either request are only printed; nothing is shown to the user.
	 */
	@Override
	public void onFailure(Request request, Exception e, int flag) {
		e.printStackTrace();
	}
}
