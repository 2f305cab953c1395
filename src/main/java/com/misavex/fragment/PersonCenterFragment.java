/*
 * Drives the account screen: it shows the signed-in user's profile, lets them change their avatar,
 * and routes each tile to another screen. lazyLoad, onResume and pull-to-refresh all go through
 * updateLoginState, which asks for user data only when the saved login flag is set and the network
 * is up. The reply comes back through onSuccess with flag 1 and fills the name, avatar and
 * counters. A new avatar comes from the camera (onActivityResult) or from the album (onResume with
 * tag "select"). Either way the image is saved through FileUtils and sent as a multipart upload,
 * so the static FileUtils.formlist and Bimp.tempSelectBitmap lists are shared state between those
 * steps.
 */
package com.misavex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.activity.LoginActivity;
import com.misavex.activity.person.AboutActivity;
import com.misavex.activity.person.AlbumActivity;
import com.misavex.activity.person.IntegralExchangeActivity;
import com.misavex.activity.person.IntegralSignActivity;
import com.misavex.activity.person.InviteActivity;
import com.misavex.activity.person.MyAddressActivity;
import com.misavex.activity.person.MyDeviceActivity;
import com.misavex.activity.person.MyExchangeActivity;
import com.misavex.activity.person.MyOrderActivity;
import com.misavex.activity.person.SetActivity;
import com.misavex.base.BaseActivity;
import com.misavex.base.LazyBaseFragment;
import com.misavex.bean.UserBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.FormFile;
import com.misavex.utils.NetUtils;
import com.misavex.utils.ToastUtils;
import com.misavex.utils.photo.Bimp;
import com.misavex.utils.photo.FileUtils;
import com.misavex.view.CircleImageView;
import com.misavex.view.dialog.OrderCancelDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PersonCenterFragment extends LazyBaseFragment implements ResultCallBack {

	/**
	 * Static reference to the hosting activity, assigned in initView; it keeps that activity
	 * reachable until it is reassigned.
	 */
	public static Activity personActivity;
	private LinearLayout orderLayout, deviceLayout, addressLayout, invilateLayout,
			aboutLayout, customerLayout;
	private SwipeRefreshLayout personRefresh;
	private CircleImageView iconImag;
	private TextView phoneTv;
	private Button loginBtn;
	private TextView tvIntegral;
	private TextView tvExchange;
	private TextView tvEquipment;
	/**
	 * Cached copy of the saved login flag, refreshed only in updateLoginState; it stays false
	 * until that first runs, and it gates the avatar popup, the album upload in onResume and the
	 * points and exchange tiles.
	 */
	private boolean isLogin;

	private PopupWindow pop = null;

	private LinearLayout ll_popup;
	private static final int TAKE_PICTURE = 1;

	public static Bitmap bimap;

	/**
	 * Set to "take" or "select" by the popup buttons; only onResume reads it, acting on "select"
	 * and resetting it to "" after starting an upload.
	 */
	private String tag = "";// 做判断使用

	/**
	 * Content type given to the image part in sendImag, whatever format the saved file actually
	 * has.
	 */
	private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

	@Override
	protected int setView() {
		return R.layout.activity_person_main;
	}

	@Override
	public void onResume() {

		// Returning from AlbumActivity with a picked image, a "select" tag and a logged-in user
		// starts the upload instead of a profile refresh, so isLogin keeps its earlier value on
		// this pass.
		if (Bimp.tempSelectBitmap.size() > 0 && tag.equals("select") && isLogin) {
			// Bimp.tempSelectBitmap.size() > 0表示要上传图片
			// tag.equals("select")表示从相册上传
			// isLogin已经登录
			iconImag.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());

			// updateImag only sends formlist.get(0), so clearing first means the entry it reads
			// can only be one added by the save below.
			FileUtils.formlist.clear();
			FileUtils.saveBitmap(Bimp.tempSelectBitmap.get(0).getBitmap(), "header");
			updateImag();
			// Resetting the tag stops a later resume from uploading the same picture again while
			// Bimp.tempSelectBitmap still holds it.
			tag = "";
			Log.e("onResume", "onResumeupdateImg");
		} else {
			updateLoginState();
		}
		super.onResume();
	}

	private void updateLoginState() {
		isLogin = BaseSharedPreferences.getInstance(mContext).getIsLogin();
		boolean isConnect = NetUtils.isConnected(mContext);
		// Both the saved flag and connectivity are needed to show the profile; for example, saved
		// true but offline shows the login button, yet isLogin stays true so tapping the avatar
		// still opens the popup.
		if (isLogin && isConnect == true) {
			loginBtn.setVisibility(View.GONE);
			phoneTv.setVisibility(View.VISIBLE);

			Log.e("updateLoginState", "updateLoginState");
			userDetail();
		} else {
			loginBtn.setVisibility(View.VISIBLE);
			phoneTv.setVisibility(View.GONE);
			// No request is made on this branch, so the refresh spinner must be stopped here; on
			// the other branch onSuccess or onFailure stops it.
			personRefresh.setRefreshing(false);
			iconImag.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.activity_person_icon_imag));
		}
	}

	/**
	 * Posts the user id with type "1" alongside the first saved file; with an empty formlist
	 * nothing is sent and nothing is reported.
	 */
	private void updateImag() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", BaseSharedPreferences.getInstance(mContext).getsUid());
		params.put("type", "1");

		if (FileUtils.formlist.size() > 0) {
			sendImag("https://api.service.example/exm_api2.0/SEVALOAPI.svc/Json/UpLoadFilesConsumerUserHeadImg", params, FileUtils.formlist.get(0));
		}
	}

	@Override
	protected void initView() {

		// The popup is built first because the avatar click handler uses pop and ll_popup.
		initPopupWindow();

		personActivity = mActivity;
		ExitManager.getInstance().addActivity(mActivity);

		// The title spacer is shown only when BaseActivity.hasSoftKeys reports no on-screen
		// navigation keys.
		if (!BaseActivity.hasSoftKeys(getActivity().getWindowManager())) {
			rootView.findViewById(R.id.view_title).setVisibility(View.VISIBLE);
		}
		((TextView) rootView.findViewById(R.id.activity_person_common_title_title_tv)).setText("个人中心");
		((Button) rootView.findViewById(R.id.activity_person_common_title_back_btn)).setVisibility(View.INVISIBLE);
		((Button) rootView.findViewById(R.id.activity_person_common_title_set_btn)).setOnClickListener(this);

		personRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_person_refresh);

		iconImag = (CircleImageView) rootView.findViewById(R.id.activity_person_icon_imag);
		iconImag.setOnClickListener(this);
		phoneTv = (TextView) rootView.findViewById(R.id.activity_person_phone_tv);
		loginBtn = (Button) rootView.findViewById(R.id.activity_person_login_btn);
		tvIntegral = (TextView) rootView.findViewById(R.id.tv_user_integral);
		tvExchange = (TextView) rootView.findViewById(R.id.tv_user_integral_exchange);
		tvEquipment = (TextView) rootView.findViewById(R.id.tv_user_equipment);
		rootView.findViewById(R.id.linear_user_equipment).setOnClickListener(this);
		rootView.findViewById(R.id.linear_user_integral).setOnClickListener(this);
		rootView.findViewById(R.id.linear_user_exchange).setOnClickListener(this);

		loginBtn.setOnClickListener(this);

		orderLayout = (LinearLayout) rootView.findViewById(R.id.activity_person_order_layout);
		orderLayout.setOnClickListener(this);
		deviceLayout = (LinearLayout) rootView.findViewById(R.id.activity_person_device_layout);
		deviceLayout.setOnClickListener(this);
		addressLayout = (LinearLayout) rootView.findViewById(R.id.activity_person_address_layout);
		addressLayout.setOnClickListener(this);
		invilateLayout = (LinearLayout) rootView.findViewById(R.id.activity_person_invilate_layout);
		invilateLayout.setOnClickListener(this);
		aboutLayout = (LinearLayout) rootView.findViewById(R.id.activity_person_about_layout);
		aboutLayout.setOnClickListener(this);
		customerLayout = (LinearLayout) rootView.findViewById(R.id.activity_person_customer_layout);
		customerLayout.setOnClickListener(this);

		rootView.findViewById(R.id.activity_person_exchange_layout).setOnClickListener(this);

		personRefresh
				.setOnRefreshListener(new OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Offline, the spinner is stopped at once; online, updateLoginState ends
						// it either at once (not logged in) or when the profile reply arrives.
						if (NetUtils.isConnected(mContext)) {
							updateLoginState();
						} else {
							personRefresh.setRefreshing(false);
						}
					}
				});

	}

	/**
	 * 和上传头像有关的
	 */

	public void initPopupWindow() {
		pop = new PopupWindow(mActivity);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);

		pop.setHeight(LayoutParams.WRAP_CONTENT);

		// Older Android versions do not dismiss a PopupWindow on an outside touch or the back key
		// unless it has a background drawable.
		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setFocusable(true);

		pop.setOutsideTouchable(true);

		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);

		Button cameraBtn = (Button) view
				.findViewById(R.id.item_popupwindows_camera);

		Button albumBtn = (Button) view.findViewById(R.id.item_popupwindows_Photo);

		Button cancelBtn = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		// The parent layout fills the area around the sheet, so tapping it closes the popup just
		// like the cancel button.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		cameraBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
				tag = "take";// 通过相机上传
			}
		});

		albumBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The album screen returns here through onResume, which does the upload when tag
				// is "select" and Bimp.tempSelectBitmap is non-empty.
				startActivity(new Intent(mContext, AlbumActivity.class));
				mActivity.overridePendingTransition(R.animator.activity_translate_in,
						R.animator.activity_translate_out);

				pop.dismiss();
				ll_popup.clearAnimation();
				tag = "select";// 通过相册上传
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	// 拍照
	public void photo() {
		// 调用摄像头
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// No output URI is passed, so the camera returns only a small bitmap in the "data" extra,
		// which onActivityResult reads.
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * 处理拍照
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("TAKE_PICTURE", "TAKE_PICTURE" + 1);
		// resultCode is never checked; a cancelled capture is recognised only by the missing
		// intent or extras.
		switch (requestCode) {
			case TAKE_PICTURE:
				Log.e("----->person", "take");
				// no result data when the camera was cancelled
				if (data == null || data.getExtras() == null) {
					break;
				}
				// Camera shots get a timestamp file name, whereas album picks are always saved as
				// "header".
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				Log.e("----->person", "take" + "--->bm:" + bm);
				if (bm != null) {
					FileUtils.formlist.clear();
					FileUtils.saveBitmap(bm, fileName);
					iconImag.setImageBitmap(bm);
					// Calling run() executes the Runnable on the current thread, so updateImag is
					// called synchronously here and only the OkHttp call itself is queued.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (FileUtils.formlist.size() > 0) {
								updateImag();
							}
						}
					}).run();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Each case opens a screen or a dialog; super.onClick is still called after the switch for
		// every view.
		switch (view.getId()) {
			case R.id.activity_person_common_title_back_btn:
				mActivity.finish();
				break;

			case R.id.activity_person_common_title_set_btn:
				startActivity(new Intent(mContext, SetActivity.class));
				break;
			case R.id.activity_person_icon_imag:
				// An avatar tap while logged out only shows a toast; while logged in, ll_popup
				// slides in and the popup is shown at the bottom of the screen.
				if (isLogin == false) {
					ToastUtils.getInstance().makeText(mActivity, "请先登录");
				} else {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							mActivity, R.animator.activity_translate_in));

					pop.showAtLocation(LayoutInflater.from(mContext)
							.inflate(R.layout.activity_person_main, null),
							Gravity.BOTTOM, 0, 0);
				}
				break;
			case R.id.activity_person_login_btn:
				startActivity(new Intent(mContext, LoginActivity.class));
				break;
			case R.id.activity_person_order_layout:
				startActivity(new Intent(mContext, MyOrderActivity.class));
				break;
			// The points, my-exchange and exchange-shop tiles fall back to LoginActivity when
			// logged out; the order, device, address, invite and about tiles open without a login
			// check.
			case R.id.linear_user_integral:
				if (isLogin) {
					startActivity(new Intent(mContext, IntegralSignActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}

				break;
			case R.id.linear_user_exchange:
				if (isLogin) {
					startActivity(new Intent(mContext, MyExchangeActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}

				break;
			case R.id.linear_user_equipment:
				startActivity(new Intent(mContext, MyDeviceActivity.class));
				break;
			case R.id.activity_person_device_layout:
				startActivity(new Intent(mContext, MyDeviceActivity.class));
				break;
			case R.id.activity_person_address_layout:
				startActivity(new Intent(mContext, MyAddressActivity.class));
				break;
			case R.id.activity_person_exchange_layout:
				if (isLogin) {
					startActivity(new Intent(getActivity(), IntegralExchangeActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}

				break;
			case R.id.activity_person_invilate_layout:
				startActivity(new Intent(mContext, InviteActivity.class));
				break;
			case R.id.activity_person_customer_layout:
				createCallDialog();
				break;
			case R.id.activity_person_about_layout:
				startActivity(new Intent(mContext, AboutActivity.class));
				break;
			default:
				break;
		}

		super.onClick(view);
	}

	/**
	 * Builds the dialog in its "call" mode: think only closes it, while sure closes it and dials
	 * the hotline with ACTION_CALL, which places the call at once and needs the CALL_PHONE
	 * permission.
	 */
	private void createCallDialog() {
		final OrderCancelDialog cancelDialog = new OrderCancelDialog(
				mContext,
				R.style.order_dialog, "call");
		Window window = cancelDialog.getWindow();
		window.setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
			@Override
			public void think() {
				cancelDialog.dismiss();
			}

			@Override
			public void sure() {
				cancelDialog.dismiss();
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:400-000-0000"));
				startActivity(phoneIntent);
			}
		});
		cancelDialog.show();
	}

	/**
	 * 获取用户信息
	 */
	private void userDetail() {

		RequestParams requestParams = new RequestParams();
		// The request carries the stored uid and token, so an expired token shows up as a non-"1"
		// code in onSuccess.
		Map<String, String> params = requestParams.userDetail(
				BaseSharedPreferences.getInstance(mContext).getsUid(),
				BaseSharedPreferences.getInstance(mContext).getToken());

		// Flag 1 tags this request so its reply reaches case 1 in onSuccess, and onFailure is
		// called with the same flag.
		OKHttpUtils.postAsync(mActivity,
				"https://api.service.example/exm_api2.0/SEVALOAPI.svc/Json/GetUserData", params, this, false, 1);
	}

	@Override
	public void onSuccess(String response, int flag) {
		switch (flag) {
			case 1:
				// The spinner is stopped before branching; code "1" shows the first item, and any
				// other code restores the logged-out look without clearing isLogin.
				UserBean userBean = JSON.parseObject(response, UserBean.class);
				String code = userBean.code;
				Log.e("person---->result", "codetr:" + code);
				personRefresh.setRefreshing(false);
				if (code.equals("1")) {
					// This assumes a success reply holds at least one item.
					setUpView(userBean.items.get(0));
				} else {
					loginBtn.setVisibility(View.VISIBLE);
					phoneTv.setVisibility(View.GONE);
					iconImag.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.activity_person_icon_imag));
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Counters are joined with "" to make strings, so a value of 0 shows as "0"; the avatar uses
	 * the default icon both as placeholder and on load error.
	 */
	public void setUpView(UserBean.UserItem userItem) {
		phoneTv.setText(userItem.name);
		OKHttpUtils.loadingNetImg(mContext, iconImag, userItem.headImgUrl, R.drawable.activity_person_icon_imag,
				R.drawable.activity_person_icon_imag);
		tvIntegral.setText(userItem.userIntegral + "");
		tvExchange.setText(userItem.integralexchange + "");
		tvEquipment.setText(userItem.userEquipmentTotal + "");
	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {
		// A failed profile request only stops the spinner, so whatever values were shown before
		// stay on screen.
		personRefresh.setRefreshing(false);
	}

	/**
	 * Sends one multipart form: each map entry becomes a text field, and the file becomes a part
	 * whose field name and file name are both formFile.getFilname().
	 */
	private void sendImag(String path, Map<String, String> params, FormFile formFile) {

		OkHttpClient client = OKHttpUtils.getInstance().getHttpClient();

		MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);
		for (String key : params.keySet()) {
			builder.addFormDataPart(key, params.get(key));
		}

		if (formFile != null) {

			builder.addFormDataPart(formFile.getFilname(), formFile.getFilname(),
					RequestBody.create(MEDIA_TYPE_PNG, formFile.getFile()));

		}

		MultipartBody requestBody = builder.build();

		Request request = new Request.Builder().url(path).post(requestBody)
				.build();

		// The callbacks run on OkHttp's worker thread, so they only log and tidy files and never
		// touch views.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Log.e("上传失败 ", "上传失败" + e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				Log.e("上传照片成功：", "上传照片成功："
						+ response.body().string());
				// Any response, whatever its HTTP status, deletes the saved images and empties
				// formlist; a failed call leaves them in place.
				FileUtils.deleteDir();
				FileUtils.formlist.clear();

			}
		});
	}

	@Override
	protected void lazyLoad() {
		// Runs on the first visible load and shows the saved login state straight away, before any
		// onResume refresh.
		Log.e("3131", "31231");
		updateLoginState();
	}
}
