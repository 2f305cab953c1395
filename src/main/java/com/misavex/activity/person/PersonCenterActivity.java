/*
 * Runs the personal-center screen, which shows the login state, the user's name and avatar, and
 * links to orders, devices, addresses, invitations, about and customer service. On every resume it
 * either finishes an album avatar selection or re-checks the login state. The login check fetches
 * user details asynchronously and gets the reply back through onSuccess with flag 1. A logged-in
 * user changes the avatar through a bottom popup: the camera path returns in onActivityResult, and
 * the album path is detected in onResume through the tag field. Both paths save the bitmap through
 * FileUtils and upload the first entry of FileUtils.formlist as a multipart POST.
 */
package com.misavex.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.misavex.base.BaseActivity;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PersonCenterActivity extends BaseActivity implements ResultCallBack {

    /**
     * Cached from shared preferences by updateLoginState, and read by onResume and the avatar
     * click handler. It is stored even when there is no network.
     */
    private boolean isLogin;
    private CircleImageView iconImag;
    private TextView phoneTv;
    private Button loginBtn;
    private LinearLayout orderLayout;
    private LinearLayout deviceLayout;
    private LinearLayout addressLayout;
    private LinearLayout invilateLayout;
    private LinearLayout aboutLayout;
    private LinearLayout customerLayout;
    /**
     * Set to this instance in onCreate and kept in a static field.
     */
    public static Activity personActivity;
    private SwipeRefreshLayout personRefresh;

    private PopupWindow pop = null;
    private LinearLayout ll_popup;
    public static Bitmap bimap;

    private static final int TAKE_PICTURE = 1;
    /**
     * Records which avatar path the popup started: "take" for the camera or "select" for the
     * album. onResume acts only on "select" and then resets it to the empty string.
     */
    private String tag = "";

    /**
     * Content type used for the avatar file part in sendImag.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_main);

        initView();
        initPopupWindow();

        personActivity = this;
        ExitManager.getInstance().addActivity(this);
    }


    /**
     * The album branch runs only when the picker left at least one bitmap in
     * Bimp.tempSelectBitmap, the popup set tag to "select", and the user was logged in at the last
     * check. It shows the first bitmap, clears the upload list, saves the bitmap under the name
     * "header" and uploads it. Any other resume refreshes the login state instead.
     */
    @Override
    protected void onResume() {
        //相册返回，处理返回的事件
        if(Bimp.tempSelectBitmap.size() > 0 && tag.equals("select") && isLogin){
            iconImag.setImageBitmap(Bimp.tempSelectBitmap.get(0).getBitmap());

            // The list is cleared before saving so that updateImag, which sends index 0, does not
            // pick up an entry left from an earlier upload.
            FileUtils.formlist.clear();
            FileUtils.saveBitmap(Bimp.tempSelectBitmap.get(0).getBitmap(), "header");

            //更新图片
            updateImag();
            // Resetting tag stops a later resume from uploading the same selection again.
            tag = "";
        } else {
            // 登陆返回--》登陆状态
            updateLoginState();
        }

        super.onResume();
    }


    // 登陆状态
    private void  updateLoginState(){

        // The header and login button switch only when the user is both logged in and online. In
        // every other case the logged-out view is shown and the refresh spinner is stopped here.
        // In the online case the spinner stops later, in onSuccess or onFailure.
        isLogin = BaseSharedPreferences.getInstance(PersonCenterActivity.this).getIsLogin();
        boolean isConnect = NetUtils.isConnected(PersonCenterActivity.this);
        if (isLogin && isConnect) {
            loginBtn.setVisibility(View.GONE);
            phoneTv.setVisibility(View.VISIBLE);
            // 用户信息详情
            userDetail();
        } else {
            loginBtn.setVisibility(View.VISIBLE);
            phoneTv.setVisibility(View.GONE);
            personRefresh.setRefreshing(false);
            iconImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_person_icon_imag));
        }
    }


    /*图片上传*/
    private void updateImag() {

        // The form fields are the stored user id and type "1". Without a queued file in
        // FileUtils.formlist, no request is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", BaseSharedPreferences.getInstance(this).getsUid());
        params.put("type", "1");

        if (FileUtils.formlist.size() > 0) {
            final String url = "https://api.repair.example/app_api/SEVALOAPI.svc/Json/UpLoadFilesConsumerUserHeadImg";
            sendImag(url, params, FileUtils.formlist.get(0));
        }

    }

    private void initView() {
        ((TextView) findViewById(R.id.activity_person_common_title_title_tv)).setText("个人中心");
        // Title back and set buttons, the avatar, the login button and the menu rows all share
        // this activity's onClick.
        findViewById(R.id.activity_person_common_title_back_btn).setOnClickListener(this);
        findViewById(R.id.activity_person_common_title_set_btn).setOnClickListener(this);

        personRefresh = (SwipeRefreshLayout) findViewById(R.id.activity_person_refresh);

        iconImag = (CircleImageView) findViewById(R.id.activity_person_icon_imag);
        iconImag.setOnClickListener(this);
        phoneTv = (TextView) findViewById(R.id.activity_person_phone_tv);
        loginBtn = (Button) findViewById(R.id.activity_person_login_btn);
        loginBtn.setOnClickListener(this);
        orderLayout = (LinearLayout) findViewById(R.id.activity_person_order_layout);
        orderLayout.setOnClickListener(this);
        deviceLayout = (LinearLayout) findViewById(R.id.activity_person_device_layout);
        deviceLayout.setOnClickListener(this);
        addressLayout = (LinearLayout) findViewById(R.id.activity_person_address_layout);
        addressLayout.setOnClickListener(this);
        invilateLayout = (LinearLayout) findViewById(R.id.activity_person_invilate_layout);
        invilateLayout.setOnClickListener(this);
        aboutLayout = (LinearLayout) findViewById(R.id.activity_person_about_layout);
        aboutLayout.setOnClickListener(this);
        customerLayout = (LinearLayout) findViewById(R.id.activity_person_customer_layout);
        customerLayout.setOnClickListener(this);

        // A pull-to-refresh offline only stops the spinner. Online, it re-runs the login check,
        // which may fetch user details again.
        personRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                boolean isConnect = NetUtils.isConnected(PersonCenterActivity.this);
                if (isConnect){
                    updateLoginState();
                }else {
                    personRefresh.setRefreshing(false);
                }
            }
        });

    }

    public void initPopupWindow() {
        // Builds the avatar popup once. It is full width, wraps its height, and is focusable and
        // outside-touchable. The empty BitmapDrawable background is what lets a PopupWindow close
        // on outside touches on older Android versions.
        pop = new PopupWindow(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button cameraBtn = (Button) view
                .findViewById(R.id.item_popupwindows_camera);
        Button albumBtn = (Button) view
                .findViewById(R.id.item_popupwindows_Photo);
        Button cancelBtn = (Button) view
                .findViewById(R.id.item_popupwindows_cancel);
        // A tap on the popup's root layout, outside its buttons, closes it just like Cancel. Each
        // close also clears the slide-in animation that onClick started on ll_popup.
        parent.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photo();
                pop.dismiss();
                ll_popup.clearAnimation();
                // Marks the camera path. onActivityResult handles the camera result by request
                // code, not by this tag.
                tag = "take";
            }
        });
        albumBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The album picker runs as a separate activity. This sets tag to "select" so that
                // the next onResume knows a selection may be waiting in Bimp.tempSelectBitmap.
                Intent intent = new Intent(PersonCenterActivity.this,
                        AlbumActivity.class);
                PersonCenterActivity.this.startActivity(intent);
                overridePendingTransition(R.animator.activity_translate_in,
                        R.animator.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
                tag = "select";
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

    }

    public void photo() {
        // With no EXTRA_OUTPUT, the camera app returns only a small thumbnail bitmap under the
        // "data" extra, which onActivityResult reads.
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only TAKE_PICTURE is handled, and resultCode is not checked. A missing intent or missing
        // extras is treated as a cancelled capture.
        switch (requestCode) {
            case TAKE_PICTURE:
                Log.e("----->person","take");
                // 取消拍照时没有返回数据
                if (data == null || data.getExtras() == null){
                    break;
                }
                // The current time in milliseconds becomes the saved file's name.
                String fileName = String.valueOf(System.currentTimeMillis());
                Bitmap bm = (Bitmap) data.getExtras().get("data");
                Log.e("----->person","take--->bm:" + bm);
                if (bm != null){

                    // Clears the upload list before saving, shows the thumbnail at once, then
                    // uploads it through updateImag if the save left an entry in the list.
                    FileUtils.formlist.clear();
                    FileUtils.saveBitmap(bm, fileName);

                    //更新头像
                    iconImag.setImageBitmap(bm);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (FileUtils.formlist.size() > 0){
                                updateImag();
                            }
                        }
                    }).run();

                }
              break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_person_common_title_back_btn:

                finish();

                break;
            case R.id.activity_person_common_title_set_btn:

                startActivity(new Intent(this, SetActivity.class));

                break;
            case R.id.activity_person_icon_imag:

                // Avatar changes need a logged-in user, based on the isLogin value from the last
                // check. Otherwise a toast asks the user to log in first.
                if (!isLogin){
                    ToastUtils.getInstance().makeText(this, "请先登录");
                } else {

                    // 开始动画
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(this,  R.animator.activity_translate_in));
                    // Opens the popup anchored to the bottom of the screen while ll_popup plays
                    // the slide-in animation.
                    pop.showAtLocation(LayoutInflater.from(this).inflate(R.layout.activity_person_main, null),
                            Gravity.BOTTOM, 0, 0);
                }

                break;
            case R.id.activity_person_login_btn:

                startActivity(new Intent(this, LoginActivity.class));

                break;
            case R.id.activity_person_order_layout:

                startActivity(new Intent(this, MyOrderActivity.class));

                break;
            case R.id.activity_person_device_layout:

                startActivity(new Intent(this, MyDeviceActivity.class));

                break;
            case R.id.activity_person_address_layout:

                startActivity(new Intent(this, MyAddressActivity.class));

                break;
            case R.id.activity_person_invilate_layout:

                startActivity(new Intent(this, InviteActivity.class));

                break;
            case R.id.activity_person_about_layout:

                startActivity(new Intent(this, AboutActivity.class));

                break;
            case R.id.activity_person_customer_layout:

                // The customer-service row opens the same call confirmation dialog as the order
                // screen.
                createCallDialog();

                break;
        }
        // The base class's onClick runs after this switch for every click, whether or not a case
        // matched.
        super.onClick(view);
    }

    private void createCallDialog(){
        // Same dialog in call mode: blur behind, tap outside to cancel, "think" only closes it,
        // and "sure" closes it and dials through ACTION_CALL, which needs the CALL_PHONE
        // permission.
        final OrderCancelDialog cancelDialog = new OrderCancelDialog(this, R.style.order_dialog,"call");
        final Window window = cancelDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        cancelDialog.setCanceledOnTouchOutside(true);
        cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
            @Override
            public void think() {
                cancelDialog.dismiss();
            }

            @Override
            public void sure() {
                cancelDialog.dismiss();
                // 打电话
                Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:400-000-0000"));
                //启动
                startActivity(phoneIntent);
            }
        });
        cancelDialog.show();
    }

    // 获取用户信息详情
    private void userDetail(){
        // Posts the stored user id and token. This activity is the callback, and flag 1 marks the
        // reply so that onSuccess handles it.
        RequestParams requestParams = new RequestParams();
        Map<String, String> userParams = requestParams.userDetail(BaseSharedPreferences.getInstance(PersonCenterActivity.this).getsUid(),
                BaseSharedPreferences.getInstance(PersonCenterActivity.this).getToken());
        OKHttpUtils.postAsync(this, "https://api.repair.example/app_api/SEVALOAPI.svc/Json/GetUserData", userParams, this, false, 1);
    }


    @Override
    public void onSuccess(String response, int flag) {
        // Only flag 1, the user-detail reply, is handled. The spinner stops before the code is
        // checked, so it stops whatever the result is.
        switch (flag){
            case 1:

                UserBean userBean = JSON.parseObject(response, UserBean.class);
                String codeStr = userBean.code;
                Log.e("person---->result","codeStr:" + codeStr);

                personRefresh.setRefreshing(false);
                // Code "1" counts as success: the first item's name fills phoneTv and its
                // headImgUrl is loaded into the avatar, with the default icon while loading and on
                // error. Any other code switches back to the logged-out view.
                if (codeStr.equals("1")){
                    phoneTv.setText(userBean.items.get(0).name);
                    String imageUrl = userBean.items.get(0).headImgUrl;
                    //加载头像
                    OKHttpUtils.loadingNetImg(this, iconImag, imageUrl, R.drawable.activity_person_icon_imag, R.drawable.activity_person_icon_imag);

                }else {
                    loginBtn.setVisibility(View.VISIBLE);
                    phoneTv.setVisibility(View.GONE);
                    iconImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_person_icon_imag));
                }
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {
        // Any request failure only stops the refresh spinner and leaves the current header as it
        // is.
        personRefresh.setRefreshing(false);
    }


    /**
     * 上传服务器
     */
    private void sendImag(String path,Map<String, String> params, FormFile formFile) {
        // Builds a multipart form with one text part per parameter. An optional file part follows,
        // using the file's name as both field name and filename and marked as PNG.
        OkHttpClient client = OKHttpUtils.getInstance().getHttpClient();

        MultipartBody.Builder builder  = new MultipartBody.Builder().setType(MultipartBody.FORM);

        for (String key : params.keySet()) {
            builder.addFormDataPart(key, params.get(key));
        }

        if (formFile != null){
            builder.addFormDataPart(formFile.getFilname(), formFile.getFilname(), RequestBody.create(MEDIA_TYPE_PNG, formFile.getFile()));
        }

        MultipartBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(path)
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        // The request runs asynchronously, and its callbacks arrive on an OkHttp worker thread,
        // not the UI thread. A failure is only logged and the saved files are kept.
        call.enqueue(new Callback() {
            @Override
            public void onFailure( Request request,  IOException e) {
                Log.e("上传失败 ", "上传失败" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {

                    //  更新头像成功
                    Log.e("上传照片成功：", "上传照片成功：" + response.body().string());
                    //删除照片
                    FileUtils.deleteDir();
                    FileUtils.formlist.clear();
            }
        });
    }
}
