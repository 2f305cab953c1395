/*
 * Drives the home screen: it loads a banner and statistics block, then pages of promoted goods
 * into a list, and keeps a service address in the title. Every network reply comes back through
 * onSuccess or onFailure, which switch on the integer flag passed to postAsync, so each request
 * constant must stay distinct. The address comes from the logged-in user's server default address,
 * or from a one-shot AMap location fix or a place picked in LocationActivity; each path writes
 * into the shared default address held by XMApplication. Repair and maintenance taps go through
 * prepareActivity, which requires login and usable coordinates before opening the equipment
 * selection screen. Paging state in mPager and isCanLoad is reset by a refresh and advanced by
 * each non-empty load-more reply.
 */
package com.misavex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.misavex.activity.LoginActivity;
import com.misavex.activity.MyWebActivity;
import com.misavex.activity.SelectEquiActivity;
import com.misavex.activity.application.XMApplication;
import com.misavex.activity.person.LocationActivity;
import com.misavex.activity.person.PersonCenterActivity;
import com.misavex.adapter.HomeAdapter;
import com.misavex.adapter.HomePagerAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.CommodityPromotionBean;
import com.misavex.bean.DefaultAddressBean;
import com.misavex.bean.MainBannerBean;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.http.HttpAddress;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.CircleIndicator;
import com.misavex.view.LoopViewPager;
import com.misavex.view.MyListView;
import com.misavex.view.ScrollViewToBottom;
import com.misavex.view.dialog.AddressChangedDialog;
import com.misavex.view.dialog.LoadingDialog;
import com.misavex.view.dialog.OrderCancelDialog;
import com.misavex.view.dialog.UpdataDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;
import com.youzan.sdk.model.goods.GoodsDetailModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class MainActivity extends BaseActivity implements ScrollViewToBottom.OnBorderListener, AddressChangedDialog.DialogCallback,
        AMapLocationListener, ResultCallBack, HomeAdapter.ItemClickListener, HomePagerAdapter.ItemClickListener,
        UpdataDialog.UpStatusCallBack {
    private static final String USER_ID = "-1";
    public static int TYPE;
    private AddressChangedDialog addressChangedDialog;
    /**
     * Request flags handed to postAsync and returned to onSuccess and onFailure to tell the
     * replies apart; the four values must differ from each other.
     */
    private static final int REQUEST_LOAD_BANNER = 1;
    private static final int REQUEST_REFRESH_PRODUCT = 2;
    private static final int REQUEST_LOADMORE_PRODUCT = 3;
    private static final int REQUEST_DEFAULT_ADDRESS = 4;

    private LoadingDialog loadingDialog;

    private XMApplication mApplication;
    private LoopViewPager mHomeLoopViewpager;
    private MyListView mHomeListView;
    private TextView tvAddress;
    private ImageView rightImag;
    private CircleIndicator mHomeCircleIndicator;
    private HomeAdapter mHomeAdapter;

    private HomePagerAdapter mPagerAdapter;

    /**
     * Values kept in mAction; goOtherActivity maps repair to MainActivityFragment.TYPE 2 and
     * maintenance to 1, so these constants are not the same numbers as that TYPE.
     */
    private static final int ACTION_REPAIR = 1;
    private static final int ACTION_MAINTENANCE = 2;
    /**
     * Action from the last repair or maintenance tap, kept so it can be resumed after the address
     * picker returns.
     */
    private int mAction;
    /**
     * Next page that load-more requests; a successful refresh sets it to 2 because refresh always
     * fetches page 1.
     */
    private int mPager = 1;
    /**
     * Set once the user chooses to pick another address from the address dialog; onActivityResult
     * then retries the pending action.
     */
    private boolean isWillGoOtherActivity = false;
    /**
     * True only after a place is picked in LocationActivity; a device fix alone does not set it,
     * so prepareActivity still shows the confirm dialog after one.
     */
    private boolean isGetLocation = false;
    /**
     * Keeps load-more requests from overlapping: cleared when one is sent, set again when a reply
     * or failure arrives, and left false after an empty page.
     */
    private boolean isCanLoad = true;
    private boolean isLogin = false;
    /**
     * Set after the first default-address reply, so later onResume calls refetch only when
     * HttpAddress.IS_REFRESH signals it.
     */
    private boolean isGetDefault = false;
    private boolean isLocationChanged =false;
    private SwipeRefreshLayout refreshLayout;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Created before initView because initView starts the banner request, which shows this
        // dialog.
        loadingDialog = new LoadingDialog(this);
        initView();
        System.out.println(AppUtil.getDeviceId(this));


        checkUpdate();
    }

    private void initView() {
        rightImag = (ImageView) findViewById(R.id.xm_main_person_center);
        rightImag.setOnClickListener(this);
        mHomeLoopViewpager = (LoopViewPager) findViewById(R.id.xm_main_viewpager);
        ScrollViewToBottom mHomeContainer = (ScrollViewToBottom) findViewById(R.id.xm_home_scroll_container);
        mHomeContainer.setOnScrollToBottomLintener(this);
        // Starts the scroll container at its top.
        mHomeContainer.smoothScrollTo(0, 0);
        mHomeCircleIndicator = (CircleIndicator) findViewById(R.id.xm_home_circleindicator);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mHomeListView = (MyListView) findViewById(R.id.xm_main_listview);
        tvAddress = (TextView) findViewById(R.id.xm_main_title);
        mHomeAdapter = new HomeAdapter(this);
        mHomeListView.setAdapter(mHomeAdapter);
        mHomeAdapter.setOnItemClickListener(this);
        // Placeholder title text shown until a location fix or the server default address replaces
        // it.
        tvAddress.setText("武汉");
        tvAddress.setOnClickListener(this);


        findViewById(R.id.xm_home_to_ask).setOnClickListener(this);
        // The dialog must exist before any click reaches prepareActivity, which shows it.
        initDialog();
        initRefresh();
        // The banner request goes first; its success chains into refresh() to fill the product
        // list.
        getDataFromWeb();
        initAnalytics();

    }

    private void initAnalytics() {
        // Automatic per-activity page tracking is turned off; session timing comes from the
        // MobclickAgent calls in onResume and onPause.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen; getDefaultAddress decides whether a new fetch or
        // location fix is needed.
        getDefaultAddress();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void checkUpdate() {

        int versionCode = AppUtil.getVersionCode(this);


        // Prompts when the installed version code is below either stored value, e.g. installed 5
        // with stored latest 6 shows the dialog even if the stored minimum is 4.
        if (versionCode < BaseSharedPreferences.getInstance(this).getVersionId() ||
                versionCode < BaseSharedPreferences.getInstance(this).getVersionMini()) {

            // This activity is the callback; cancle() closes the app when the stored status is 1.
            UpdataDialog upDialog = new UpdataDialog(this, true, BaseSharedPreferences.getInstance(this).getApkUrl(), this);
            upDialog.show();
        }

    }



    public void getDefaultAddress() {
        isLogin = BaseSharedPreferences.getInstance(this).getIsLogin();

        // Logged-in users get the server default address, others a device fix. The first call
        // always fetches; later calls fetch again only when HttpAddress.IS_REFRESH is 200.
        if (isLogin) {
            if (!isGetDefault) {
                postDefaultAddress();
            } else {
                if (HttpAddress.IS_REFRESH==200){
                    // Reset to 100 before the request, so one signal triggers exactly one refetch
                    // and later resumes skip it.
                    HttpAddress.IS_REFRESH=100;
                    postDefaultAddress();
                }
            }
        } else {
            if (!isGetLocation) {
                initLocation();
            } else {
                if (HttpAddress.IS_REFRESH==200){
                    HttpAddress.IS_REFRESH=100;
                    initLocation();
                }
            }

        }
    }

    /**
     * Sends the stored uid and token; the reply arrives in onSuccess under
     * REQUEST_DEFAULT_ADDRESS, which dismisses the loading dialog.
     */
    public void postDefaultAddress() {
        loadingDialog.show();
        String uid = BaseSharedPreferences.getInstance(this).getsUid();
        String token = BaseSharedPreferences.getInstance(this).getToken();
        Map<String, String> params = new RequestParams().userAddressDefault(uid, token);
        OKHttpUtils.getInstance().postAsync(this, "https://api.service.example/app_api/SEVALOAPI.svc/Json/UserAddressDefault", params, this, false, REQUEST_DEFAULT_ADDRESS);

    }

    public void getDataFromWeb() {
        loadingDialog.show();
        // The request is queued before the connectivity check; when offline the screen is filled
        // with a one-entry placeholder banner, and the service buttons and title are wired to
        // emptyListener.
        OKHttpUtils.getInstance().postAsync(this, "https://api.service.example/app_api/SEVALOAPI.svc/Json/InxdeaDvertisement", null, this, false, REQUEST_LOAD_BANNER);
        if (!OKHttpUtils.getInstance().isNetWorkConnected(this, false)) {
            loadingDialog.dismiss();

            MainBannerBean.Items itemsBean = new MainBannerBean.Items();
            MainBannerBean.Items.DvertisementList deDvertisementListBean = new MainBannerBean.Items.DvertisementList();
            deDvertisementListBean.setImgUrl("http://www.baidu.com");
            deDvertisementListBean.setLinkUrl("");

            List<MainBannerBean.Items.DvertisementList> list = new ArrayList<>();
            list.add(deDvertisementListBean);
            itemsBean.setDvertisementList(list);

            // updateView sets this activity as click listener on the service buttons, so the
            // emptyListener assignments must come after it to take effect.
            updateView(itemsBean);
            //服务项目
            findViewById(R.id.xm_home_to_maintenance).setOnClickListener(emptyListener);
            findViewById(R.id.xm_home_to_repair).setOnClickListener(emptyListener);
            findViewById(R.id.xm_home_to_community).setOnClickListener(emptyListener);

            tvAddress.setText("无网络");
            tvAddress.setOnClickListener(emptyListener);
        }

    }

    public void refresh() {
        // Shows no loading dialog of its own and closes one left open; a pull-to-refresh shows the
        // swipe spinner instead.
        loadingDialog.dismiss();
        // Always fetches page 1 with 10 items; onSuccess replaces the list and moves mPager to 2.
        Map<String, String> params = new RequestParams().commodityPromotion("1", "10");
        OKHttpUtils.getInstance().postAsync(this, "https://api.service.example/app_api/SEVALOAPI.svc/Json/CommodityPromotion", params, this, false, REQUEST_REFRESH_PRODUCT);

    }

    public void loadMore() {
        loadingDialog.show();
        // Requests page mPager with 10 items, e.g. page 2 right after a refresh; each non-empty
        // reply adds one.
        Map<String, String> params = new RequestParams().commodityPromotion(mPager + "", "10");
        OKHttpUtils.getInstance().postAsync(this, "https://api.service.example/app_api/SEVALOAPI.svc/Json/CommodityPromotion", params, this, false, REQUEST_LOADMORE_PRODUCT);
        // Cleared after sending so further onBottom calls are ignored until onSuccess or onFailure
        // sets it back.
        isCanLoad = false;

    }

    public void initRefresh() {
        refreshLayout.setColorSchemeResources(R.color.xm_yellow,
                R.color.xm_red);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
                // When offline the spinner is stopped at once instead of waiting for the request
                // callback.
                if (!OKHttpUtils.getInstance().isNetWorkConnected(MainActivity.this, false)) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 设置字符串颜色的方法
     */
    public void setTextAndColor(TextView textView, String number, String text, String unit) {
        // Builds HTML with the label and unit in one color and the number in another, in the order
        // label, number, unit, e.g. label then 12 then unit.
        textView.setText(Html.fromHtml("<font  color=\"#f4c22a\">" + text + "</font>"
                + "<font  color=\"#ff6666\">" + number + "</font>"
                + "<font  color=\"#f4c22a\">" + unit + "</font>"));
    }

    public void initDialog() {
        addressChangedDialog = new AddressChangedDialog(this, this);
    }

    public void initLocation() {
        // Destroys any previous client so repeated calls, from an onResume refetch or an empty
        // default address, do not leave old clients running.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        // Asks for a single fix with address details, so each initLocation call leads to one
        // onLocationChanged.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setWifiActiveScan(true);

        mLocationOption.setMockEnable(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {

        // Defers the handling to the looper of the thread running this callback before touching
        // tvAddress.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Only an error code of 0 stores coordinates in preferences and the shared default
                // address; the title is updated either way.
                if (aMapLocation.getErrorCode() == 0) {
                    BaseSharedPreferences.getInstance(MainActivity.this).setLatitude(aMapLocation.getLatitude() + "");
                    BaseSharedPreferences.getInstance(MainActivity.this).setLongitude(aMapLocation.getLongitude() + "");
                    saveLocation(aMapLocation);
                }
                tvAddress.setText(aMapLocation.getAoiName() + "");
                // When the AOI name is empty the title shows a fixed failure message instead.
                if (tvAddress.getText().toString().equals("")) {
                    tvAddress.setText("地址定位失败");
                }
                Log.e("定位地址信息", aMapLocation.getAddress() + aMapLocation.getLatitude() + "________" + aMapLocation.getLongitude());


            }
        });


    }


    @Override
    public void onClick(View view) {

        super.onClick(view);
        switch (view.getId()) {
            case R.id.xm_main_title:
                //选择地址－
                Intent cityIntent = new Intent(this, LocationActivity.class);
                // Request code 5 pairs with onActivityResult, which accepts the result only when
                // resultCode is also 5.
                startActivityForResult(cityIntent, 5);
                break;
            case R.id.xm_main_person_center:
                //个人中心
                Intent intent = new Intent(this, PersonCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.xm_home_to_maintenance:
                prepareActivity(ACTION_MAINTENANCE);
                break;
            case R.id.xm_home_to_repair:
                prepareActivity(ACTION_REPAIR);
                break;

            case R.id.xm_home_to_community:
                //社区
                ToastUtils.getInstance().makeText(this, "开发中 敬请期待");
                break;
            case R.id.xm_home_to_ask:
                //问一问
                createCallDialog();
                break;

            default:
                break;
        }
    }

    private void createCallDialog() {
        final OrderCancelDialog cancelDialog = new OrderCancelDialog(this, R.style.order_dialog, "call");

        Window window = cancelDialog.getWindow();

        // Blurs the content behind the dialog; set before show().
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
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
                // ACTION_CALL places the call without a dialer confirmation step, which needs the
                // CALL_PHONE permission.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + "400-555-0100"));
                startActivity(phoneIntent);
            }
        });
        cancelDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.dismiss();
        // Stops the location client, if one was ever created, when the activity goes away.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * Gate for repair and maintenance: not logged in opens LoginActivity; logged in without usable
     * coordinates shows a toast; a picked place goes straight on; otherwise the confirm dialog
     * shows the title address so the user can accept it (useAddress) or pick another
     * (chooseAddress).
     */
    public void prepareActivity(int action) {
        isLogin = BaseSharedPreferences.getInstance(this).getIsLogin();
        mAction = action;
        if (isLogin) {
            if (getLocationUseful()) {
                if (isGetLocation) {
                    goOtherActivity();
                } else {
                    addressChangedDialog.show();
                    addressChangedDialog.setAddress(tvAddress.getText().toString());

                }
            } else {
                ToastUtils.getInstance().makeText(this, "定位获取失败,请手动选择服务地址");
            }

        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * 判断地址信息是否可用
     */
    public boolean getLocationUseful() {

        // Usable means latitude and longitude strings are both non-null and non-empty; a value
        // such as 0.0 still counts as usable.
        return (XMApplication.getDefaultAddress().getLatitude() != null && XMApplication.getDefaultAddress().getLongitude() != null
                && !XMApplication.getDefaultAddress().getLatitude().equals("") && !XMApplication.getDefaultAddress().getLongitude().equals(""));

    }

    /**
     * 保存服务地址
     */
    public void saveLocation(Object location) {
        // Accepts an AMap fix or a picked PoiItem and copies its fields into the shared default
        // address as strings; any other type is ignored.
        if (location instanceof AMapLocation) {
            AMapLocation myLocation = (AMapLocation) location;
            XMApplication.getDefaultAddress().setAddressabb(myLocation.getAddress() + "");
            XMApplication.getDefaultAddress().setProvincename(myLocation.getProvince() + "");
            XMApplication.getDefaultAddress().setCityname(myLocation.getCity() + "");
            XMApplication.getDefaultAddress().setDistrictname(myLocation.getDistrict() + "");
            XMApplication.getDefaultAddress().setDetail(myLocation.getAoiName() + "");
            XMApplication.getDefaultAddress().setLatitude(myLocation.getLatitude() + "");
            XMApplication.getDefaultAddress().setLongitude(myLocation.getLongitude() + "");


        } else if (location instanceof PoiItem) {
            PoiItem myLocation = (PoiItem) location;
            XMApplication.getDefaultAddress().setAddressabb(myLocation.getTitle() + "");
            XMApplication.getDefaultAddress().setProvincename(myLocation.getProvinceName() + "");
            XMApplication.getDefaultAddress().setCityname(myLocation.getCityName() + "");
            XMApplication.getDefaultAddress().setDistrictname(myLocation.getAdName() + "");
            XMApplication.getDefaultAddress().setDetail(myLocation.getTitle() + "");
            XMApplication.getDefaultAddress().setLatitude(myLocation.getLatLonPoint().getLatitude() + "");
            XMApplication.getDefaultAddress().setLongitude(myLocation.getLatLonPoint().getLongitude() + "");
            // Only the picked-place path clears csid; a device fix leaves the previous csid in
            // place.
            XMApplication.getDefaultAddress().setCsid("");

        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5:
                // Result code 5 marks a place chosen in LocationActivity; any other code, such as
                // a plain back press, leaves state unchanged.
                if (resultCode == 5) {
                    // Marks the address as user-picked, so prepareActivity skips the confirm
                    // dialog from now on.
                    isGetLocation = true;
                    Bundle bundle = data.getBundleExtra("address");
                    PoiItem item = (PoiItem) bundle.getParcelable("address");
                    BaseSharedPreferences.getInstance(this).setLatitude(item.getLatLonPoint().getLatitude() + "");
                    BaseSharedPreferences.getInstance(this).setLongitude(item.getLatLonPoint().getLongitude() + "");
                    saveLocation(item);
                    Log.e("定位地址信息", item.getAdName() + item.getLatLonPoint().getLatitude() + "________" + item.getLatLonPoint().getLongitude());

                    // The title shows the PoiItem's toString() text.
                    tvAddress.setText(item.toString());
                    // Resumes the repair or maintenance action that chooseAddress interrupted,
                    // using the saved mAction.
                    if (isWillGoOtherActivity) {
                        prepareActivity(mAction);
                    }

                }
                break;
        }
    }

    @Override
    public void onBottom() {
    //加载更多
    if (isCanLoad){
        loadMore();
    }



    }

    @Override
    public void onTop() {

    }

    @Override
    public void onScroll(int currentY, int maxY) {

    }

    @Override
    public void useAddress(String address) {
        // Copies the title text into the dialog again, then continues with the pending action;
        // goOtherActivity dismisses the dialog.
        addressChangedDialog.setAddress(tvAddress.getText().toString());
        goOtherActivity();
    }

    public void goOtherActivity() {
        // Any other mAction value does nothing, so the dialog stays open.
        switch (mAction) {
            case ACTION_REPAIR:
                addressChangedDialog.dismiss();
                // Static mode flag for the selection flow: 2 for repair, 1 for maintenance.
                MainActivityFragment.TYPE = 2;
                startActivity(new Intent(this, SelectEquiActivity.class));
                break;
            case ACTION_MAINTENANCE:
                addressChangedDialog.dismiss();
                MainActivityFragment.TYPE = 1;
                startActivity(new Intent(this, SelectEquiActivity.class));
                break;

        }
    }

    @Override
    public void chooseAddress() {
        // Remembered so onActivityResult retries prepareActivity with the saved mAction once a
        // place is picked.
        isWillGoOtherActivity = true;
        Intent cityIntent = new Intent(this, LocationActivity.class);
        startActivityForResult(cityIntent, 5);
    }



    @Override
    public void onSuccess(String response, int flag) {

        // Dispatches on the flag given to postAsync; parse errors and missing items are caught and
        // only printed, leaving the screen as it was.
        switch (flag) {
            case REQUEST_LOAD_BANNER:
                loadingDialog.dismiss();
                try {
                    MainBannerBean mainBannerBean = JSON.parseObject(response, MainBannerBean.class);
                    if (mainBannerBean.getCode().equals("1")) {
                        // Only the first Items entry is used, and the product list is requested
                        // only after a successful banner, so a failed banner leaves the list empty
                        // until a pull-to-refresh.
                        updateView(mainBannerBean.getItems().get(0));
                        refresh();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case REQUEST_REFRESH_PRODUCT:
                loadingDialog.dismiss();
                refreshLayout.setRefreshing(false);

                try {
                    CommodityPromotionBean commodityPromotionBean = JSON.parseObject(response, CommodityPromotionBean.class);
                    if (commodityPromotionBean.getCode().equals("1")) {
                        updateList(commodityPromotionBean.getItems().get(0));
                        // Page 1 is now shown, so the next load-more asks for page 2.
                        mPager = 2;
                        isCanLoad = true;


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_LOADMORE_PRODUCT:
                loadingDialog.dismiss();
                // Re-enabled before parsing so a bad reply does not block later load-more; an
                // empty page below disables it until the next refresh.
                isCanLoad = true;
                try {
                    CommodityPromotionBean commodityPromotionBeanMore = JSON.parseObject(response, CommodityPromotionBean.class);
                    if (commodityPromotionBeanMore.getCode().equals("1")) {
                        // E.g. mPager 2 with 10 items appended becomes 3; zero items means the end
                        // was reached.
                        if (commodityPromotionBeanMore.getItems().get(0).getCommodityList().size() > 0) {
                            loadMoreList(commodityPromotionBeanMore.getItems().get(0));
                            mPager++;
                            isCanLoad = true;

                        } else {
                            isCanLoad = false;

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_DEFAULT_ADDRESS:
                loadingDialog.dismiss();
                // Set even when the reply fails to parse, so later resumes wait for IS_REFRESH.
                isGetDefault = true;
                try {
                    DefaultAddressBean defaultAddressBean = JSON.parseObject(response, DefaultAddressBean.class);
                    if (defaultAddressBean.getCode().equals("1")) {
                        //找不到地址
                       int size=defaultAddressBean.getItems().size();
                        // No stored default address: falls back to a device fix and records that
                        // no default exists.
                        if (size==0){

                            initLocation();

                            BaseSharedPreferences.getInstance(this).setIsDefault(false);

                        }else {
                            // The first server item replaces the shared default address object,
                            // and its detail becomes the title.
                            XMApplication.setDefaultAddress(defaultAddressBean.getItems().get(0));
                            tvAddress.setText(XMApplication.getDefaultAddress().getDetail()+"");
                            BaseSharedPreferences.getInstance(this).setIsDefault(true);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Final dismiss covers every flag, including ones not listed and replies whose parsing
        // threw.
        loadingDialog.dismiss();

    }


    public void updateList(CommodityPromotionBean.ItemsBean product) {
        // refresh replaces the adapter's items; loadMoreList appends to them.
        mHomeAdapter.refresh(toGoods(product.getCommodityList()));

    }

    public void loadMoreList(CommodityPromotionBean.ItemsBean product) {
        mHomeAdapter.loadMore(toGoods(product.getCommodityList()));
    }

    /**
     * 推荐商品转成首页列表(HomeAdapter)的商品
     */
    private List<GoodsDetailModel> toGoods(List<CommodityPromotionBean.ItemsBean.CommodityListBean> list) {
        // Maps each promoted item to the adapter's model, building the detail page link from ppId;
        // an empty list gives an empty result.
        List<GoodsDetailModel> goods = new ArrayList<>();
        for (CommodityPromotionBean.ItemsBean.CommodityListBean bean : list) {
            GoodsDetailModel model = new GoodsDetailModel();
            model.setTitle(bean.getTitle());
            model.setPrice(bean.getCurrentPrice());
            model.setPicThumbUrl(bean.getImgUrl());
            model.setDetailUrl("https://api.service.example/app_api/AppPage/productdetails.html" + "?ppId=" + bean.getPpId());
            goods.add(model);
        }
        return goods;
    }

    public void updateView(MainBannerBean.Items items) {

        // Each count appears between a label and a unit, e.g. a technician count of 12.
        setTextAndColor((TextView) findViewById(R.id.xm_home_engineer), items.getThchnicianNum() + "", "维修技师", "人");
        setTextAndColor((TextView) findViewById(R.id.xm_home_accessories), items.getAccessoryNum() + "", "配件", "种");
        setTextAndColor((TextView) findViewById(R.id.xm_home_store), items.getShopNum() + "", "店铺", "个");
        // A new pager adapter is built on every call, replacing the previous banner items.
        mPagerAdapter = new HomePagerAdapter(items.getDvertisementList());
        mPagerAdapter.setOnItemClickListener(this);
        mHomeLoopViewpager.setAdapter(mPagerAdapter);
        mHomeCircleIndicator.setViewPager(mHomeLoopViewpager);

        //服务项目
        findViewById(R.id.xm_home_to_maintenance).setOnClickListener(this);
        findViewById(R.id.xm_home_to_repair).setOnClickListener(this);
        findViewById(R.id.xm_home_to_community).setOnClickListener(this);

    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {
        Log.e("首页", request.toString());
        loadingDialog.dismiss();
        refreshLayout.setRefreshing(false);
        // Only load-more needs its guard reset; other failures just close the dialog and stop the
        // spinner.
        if (flag == REQUEST_LOADMORE_PRODUCT) {
            isCanLoad = true;
        }
    }

    @Override
    public void onItemClick(GoodsDetailModel bean, int position) {
        // A product tap opens its detail link in MyWebActivity with is_browser set to true.
        Intent intent = new Intent(this, MyWebActivity.class);
        intent.putExtra("URL", bean.getDetailUrl() + "");
        intent.putExtra("TITLE", "商品详情");
        intent.putExtra("is_browser", true);
        startActivity(intent);
    }

    @Override
    public void onItemClick(String url, String title) {
        // A banner tap opens only links starting with www or http; any other link does nothing.
        if (url.startsWith("www") || url.startsWith("http")) {
            Intent intent = new Intent(this, MyWebActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("TITLE", title);
            intent.putExtra("is_browser", false);
            startActivity(intent);

        }
    }





    @Override
    public void commit() {

    }

    @Override
    public void cancle() {
        // A stored status of 1 closes this activity and then the app through ExitManager; any
        // other status does nothing here.
        if (BaseSharedPreferences.getInstance(this).getStatus()==1){
            finish();
            ExitManager.getInstance().exit();
        }
    }
    /**
     * Set on the service buttons and title while offline, so taps only show a toast instead of
     * starting a flow.
     */
    View.OnClickListener emptyListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ToastUtils.getInstance().makeText(MainActivity.this,"请连接网络");
        }
    };
}
