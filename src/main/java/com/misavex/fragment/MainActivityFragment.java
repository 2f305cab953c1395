/*
 * Drives the app's home screen. On start it checks for a required update, builds the views and
 * posts a banner request; only a successful banner response then loads the promotion strip and
 * page 1 of the on-sale goods list, and later pages follow as the scroll view reaches its bottom.
 * The service address comes from the server's default address when the user is logged in, and
 * otherwise from continuous device location or a place picked in LocationActivity. Either way the
 * address is copied into XMApplication's shared default address and into shared preferences. The
 * repair and maintenance tiles pass through login and address checks before opening equipment
 * selection.
 */
package com.misavex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.misavex.R;
import com.misavex.activity.LoginActivity;
import com.misavex.activity.MyWebActivity;
import com.misavex.activity.NeedInsuranceActivity;
import com.misavex.activity.NewsWebActivity;
import com.misavex.activity.SelectEquiActivity;
import com.misavex.activity.YouZanActivity;
import com.misavex.activity.application.XMApplication;
import com.misavex.activity.person.IntegralSignActivity;
import com.misavex.activity.person.LocationActivity;
import com.misavex.adapter.HomeAdapter;
import com.misavex.adapter.HomePagerAdapter;
import com.misavex.adapter.HotRecyclerViewAdapter;
import com.misavex.base.BaseFragment;
import com.misavex.bean.CommodityPromotionBean;
import com.misavex.bean.DefaultAddressBean;
import com.misavex.bean.MainBannerBean;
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
import com.misavex.view.SwitchViewGroup;
import com.misavex.view.dialog.AddressChangedDialog;
import com.misavex.view.dialog.LoadingDialog;
import com.misavex.view.dialog.OrderCancelDialog;
import com.misavex.view.dialog.UpdataDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;
import com.youzan.sdk.http.engine.OnQuery;
import com.youzan.sdk.http.engine.QueryError;
import com.youzan.sdk.http.query.GoodsOnSaleQuery;
import com.youzan.sdk.model.goods.GoodsDetailModel;
import com.youzan.sdk.model.goods.GoodsListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 首页
 */
public class MainActivityFragment extends BaseFragment
        implements ScrollViewToBottom.OnBorderListener, AddressChangedDialog.DialogCallback, AMapLocationListener, ResultCallBack,
        HomeAdapter.ItemClickListener, HomePagerAdapter.ItemClickListener, UpdataDialog.UpStatusCallBack, HotRecyclerViewAdapter.itemClickListener {

    /**
     * Request codes handed to OKHttpUtils.postAsync and echoed back as the flag of onSuccess,
     * which switches on them, so each value must stay distinct.
     */
    private static final int REQUEST_LOADMORE_PRODUCT = 3;
    private static final int REQUEST_DEFAULT_ADDRESS = 4; //获取默认地址
    private static final int REQUEST_LOAD_BANNER = 1;//轮播图
    private static final int REQUEST_REFRESH_PRODUCT = 2;   //首页商品列表
    private static final int REQUEST_ADD_INTEGRAL = 6;   //添加积分
    /**
     * Static, so it outlives this fragment. goOtherActivity sets it to 2 for repair and 1 for
     * maintenance just before starting SelectEquiActivity.
     */
    public static int TYPE;
    private MyListView mHomeListView;
    private HomeAdapter mHomeAdapter;
    private HomePagerAdapter mPagerAdapter;
    private LoopViewPager mHomeLoopViewpager;
    private CircleIndicator mHomeCircleIndicator;
    private ScrollViewToBottom mHomeContainer;
    private TextView tvAddress;
    private XMApplication mApplication;
    private final static String USER_ID = "-1";
    private ImageView ivPhone;
    private ImageView ivBg;

    private LinearLayout linearShore;
    private LinearLayout linearInsurance; //投保
    /**
     * Next goods page for loadMore. A non-empty page sets it to pager + 1, and a successful
     * promotion refresh resets it to 2, so page 1 is only ever fetched with replace semantics.
     */
    private int mPager = 1;//当前页数
    private LoadingDialog loadingDialog;
    private AddressChangedDialog addressChangedDialog;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager mViewPager;


    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set only by chooseAddress. Once true, an address returned from LocationActivity re-runs
     * prepareActivity with the saved mAction instead of just updating the title.
     */
    private boolean isWillGoOtherActivity = false;
    /**
     * True only after the user has picked a place in LocationActivity. prepareActivity then skips
     * the confirmation dialog, and getDefaultAddress stops restarting location for logged-out
     * users.
     */
    private boolean isGetLocation = false;
    /**
     * Gates onBottom. loadMore clears it; a failed goods query, a non-empty goods page or a
     * successful promotion refresh sets it again. A goods page with zero total results leaves it
     * false, so further bottom scrolls load nothing until a refresh.
     */
    private boolean isCanLoad = true;
    /**
     * Values stored in mAction and read by goOtherActivity; any other value makes goOtherActivity
     * do nothing.
     */
    private static final int ACTION_REPAIR = 1;
    private static final int ACTION_MAINTENANCE = 2;
    private UpdataDialog upDialog;
    private SwitchViewGroup svgNews;
    private boolean isLogin = false;
    private boolean isLocationChanged = false;
    /**
     * Becomes true as soon as a default-address response arrives and false again only when its
     * code is not "1". While it is true, getDefaultAddress re-requests only after the
     * HttpAddress.IS_REFRESH signal.
     */
    public boolean isGetDefault = false;
    private RecyclerView mHotRecyclerView;
    private HotRecyclerViewAdapter hotRecyclerViewAdapter;
    private ImageView ivIntegral;

    @Override
    protected int setView() {
        return R.layout.activity_main;
    }


    @Override
    protected void initView() {
        // Created before setUpViews because getDataFromWeb, reached from there, shows it
        // immediately.
        loadingDialog = new LoadingDialog(mContext);
        System.out.println(AppUtil.getDeviceId(mContext));
        // Needs only mContext, so it can run before any view is looked up.
        checkUpdate();
        linearShore = (LinearLayout) rootView.findViewById(R.id.xm_home_to_store);
        ivBg = (ImageView) rootView.findViewById(R.id.iv_bg);
        mHomeLoopViewpager = (LoopViewPager) rootView.findViewById(R.id.xm_main_viewpager);
        ivPhone = (ImageView) rootView.findViewById(R.id.iv_phone);
        mHomeContainer = (ScrollViewToBottom) rootView.findViewById(R.id.xm_home_scroll_container);
        mHomeCircleIndicator = (CircleIndicator) rootView.findViewById(R.id.xm_home_circleindicator);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        mHomeListView = (MyListView) rootView.findViewById(R.id.xm_main_listview);
        tvAddress = (TextView) rootView.findViewById(R.id.xm_main_title);
        svgNews = (SwitchViewGroup) rootView.findViewById(R.id.svg_news);
        linearInsurance = (LinearLayout) rootView.findViewById(R.id.xm_home_to_insurance);
        mHotRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_main_hot);
        ivIntegral = (ImageView) rootView.findViewById(R.id.iv_integral);

        // This fragment is the listener for every tile; onClick tells them apart by view id.
        rootView.findViewById(R.id.linear_news).setOnClickListener(this);
        rootView.findViewById(R.id.xm_home_to_certificates).setOnClickListener(this);
        ivIntegral.setOnClickListener(this);
        setUpViews();

    }

    /**
     * @category 用户添加积分
     */
    public void addUserGetIntegral() {
        // Login is re-read on each call because onResume calls this, so a login made on another
        // screen is picked up. The response is only logged in onSuccess.
        isLogin = BaseSharedPreferences.getInstance(mContext).getIsLogin();
        if (isLogin) {
            String uid = BaseSharedPreferences.getInstance(mActivity).getsUid();
            String token = BaseSharedPreferences.getInstance(mActivity).getToken();
            OKHttpUtils.postAsync(mActivity, "https://api.service.example/api2.0/SEVALOAPI.svc/Json/UserGetIntegral",
                    new RequestParams().userGetIntegral(uid, token, "3"), this, false, REQUEST_ADD_INTEGRAL);
        }
    }


    /**
     * The list adapter is attached before getDataFromWeb because the goods query callbacks write
     * straight into mHomeAdapter. initDialog must also run before any tile tap reaches
     * prepareActivity.
     */
    public void setUpViews() {
        mHomeAdapter = new HomeAdapter(mContext);
        mHomeListView.setAdapter(mHomeAdapter);
        mHomeContainer.setOnScrollToBottomLintener(this);
        mHomeContainer.smoothScrollTo(0, 0);
        mHomeAdapter.setOnItemClickListener(this);
        linearShore.setOnClickListener(this);
        ivPhone.setOnClickListener(this);
        // This placeholder is one of the texts goOtherActivity refuses as an address, so repair
        // and maintenance stay blocked until a location or address replaces it.
        tvAddress.setText("定位中");
        tvAddress.setOnClickListener(this);
        linearInsurance.setOnClickListener(this);
        initDialog();
        initRefresh();
        getDataFromWeb();
        initAnalytics();
        initRecyclerView();
    }

    /**
     * Starts with an empty list; updateList fills it when the promotion response arrives.
     */
    public void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mHotRecyclerView.setLayoutManager(linearLayoutManager);
        List<CommodityPromotionBean.ItemsBean.CommodityListBean> list = new ArrayList<>();
        hotRecyclerViewAdapter = new HotRecyclerViewAdapter(mContext, list);
        mHotRecyclerView.setAdapter(hotRecyclerViewAdapter);
        hotRecyclerViewAdapter.setOnItemClickListener(this);
    }

    /**
     * @category 统计初始化
     */
    private void initAnalytics() {
        // Automatic activity-duration tracking is turned off; sessions are reported from this
        // fragment's onResume and onPause instead.
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    public void onResume() {
        super.onResume();
        getDefaultAddress();
        addUserGetIntegral();
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onDestroyView() {
        Log.e("onDestroyView_Fragment", "onDestroyView_Fragment");
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Location updates stop while the screen is hidden. Because the client then reports not
        // started, the next initLocation builds and starts a fresh client.
        super.onPause();
        MobclickAgent.onPause(mContext);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    /**
     * 分页查询在售商品
     */
    private void queryData(final int pager, final boolean flag) {
        loadingDialog.show();
        new GoodsOnSaleQuery().put("page_no", pager)
                .put("page_size", 20)
                .post(new OnQuery<GoodsListModel>() {
                    @Override
                    public void onFailed(QueryError error) {
                        loadingDialog.dismiss();
                        isCanLoad = true;
                        Toast.makeText(mContext, error.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(GoodsListModel data) {
                        loadingDialog.dismiss();
                        // Emptiness is judged by the total result count. A zero total leaves
                        // mPager and isCanLoad untouched and only shows a toast.
                        if (data.getTotalResults() != 0) {
                            mPager = pager + 1;
                            isCanLoad = true;
                            if (flag) {
                                mHomeAdapter.loadMore(data.getItems());
                            } else {
                                mHomeAdapter.refresh(data.getItems());
                            }
                        } else {
                            Toast.makeText(mContext, "数据为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * 检查版本更新
     */
    private void checkUpdate() {
        int versionCode = AppUtil.getVersionCode(mContext);
        if (versionCode < BaseSharedPreferences.getInstance(mContext).getVersionId() || versionCode < BaseSharedPreferences.getInstance(mContext).getVersionMini()) {
            if (upDialog == null) {
                upDialog = new UpdataDialog(mContext, true, BaseSharedPreferences.getInstance(mContext).getApkUrl(), this);
            }
            upDialog.show();
        }
    }

    /**
     * Logged-in users fetch the server default address once; after that they refetch only when
     * HttpAddress.IS_REFRESH is 200, and resetting it to 100 makes each signal trigger exactly one
     * refetch. Logged-out users start device location on every resume until a place has been
     * picked manually, and then restart it only on the same signal.
     */
    public void getDefaultAddress() {
        isLogin = BaseSharedPreferences.getInstance(mContext).getIsLogin();
        if (isLogin) {
            if (!isGetDefault) {
                Log.e("isGetDefault", "isGetDefault");
                postDefaultAddress();
            } else {
                if (HttpAddress.IS_REFRESH == 200) { //获取到新地址
                    HttpAddress.IS_REFRESH = 100;
                    postDefaultAddress();
                }
            }
        } else {
            if (!isGetLocation) {
                initLocation();
            } else { //说明地址获取到了，然后判断是否为更新地址
                if (HttpAddress.IS_REFRESH == 200) {
                    HttpAddress.IS_REFRESH = 100;
                    initLocation();
                }
            }
        }
    }

    /**
     * @category 获取默认地址
     */
    public void postDefaultAddress() {
        // The matching onSuccess branch, REQUEST_DEFAULT_ADDRESS, dismisses this dialog and stores
        // the result.
        loadingDialog.show();
        String uid = BaseSharedPreferences.getInstance(mContext).getsUid();
        String token = BaseSharedPreferences.getInstance(mContext).getToken();
        Map<String, String> params = new RequestParams().userAddressDefault(uid, token);
        OKHttpUtils.postAsync(mActivity, "https://api.service.example/api2.0/SEVALOAPI.svc/Json/UserAddressDefault",
                params, this, false, REQUEST_DEFAULT_ADDRESS);
    }

    /**
     * The banner request is posted even when offline. In that case the screen is filled locally
     * with a single advertisement entry that has an empty link.
     */
    public void getDataFromWeb() {
        loadingDialog.show();
        OKHttpUtils.postAsync(mActivity, "https://api.service.example/api2.0/SEVALOAPI.svc/Json/InxdeaDvertisement",
                null, this, false, REQUEST_LOAD_BANNER);
        if (!OKHttpUtils.isNetWorkConnected(mActivity, false)) {
            loadingDialog.dismiss();
            MainBannerBean.Items itemsBean = new MainBannerBean.Items();
            MainBannerBean.Items.DvertisementList advertisement = new MainBannerBean.Items.DvertisementList();
            advertisement.setImgUrl("http://www.baidu.com");
            advertisement.setLinkUrl("");
            List<MainBannerBean.Items.DvertisementList> list = new ArrayList<>();
            list.add(advertisement);
            itemsBean.setDvertisementList(list);
            updateView(itemsBean);
            // These rebinds must follow updateView, which binds both tiles to this fragment;
            // otherwise the offline tiles would start the normal flow instead of the
            // connect-to-network toast.
            rootView.findViewById(R.id.xm_home_to_maintenance).setOnClickListener(emptyListener);
            rootView.findViewById(R.id.xm_home_to_repair).setOnClickListener(emptyListener);
            tvAddress.setText("无网络");
            tvAddress.setOnClickListener(emptyListener);
        }
    }

    /**
     * The response lands in onSuccess under REQUEST_REFRESH_PRODUCT. That branch fills the
     * horizontal promotion strip, resets paging to 2 and stops the refresh spinner.
     */
    public void refresh() {
        loadingDialog.dismiss();
        Map<String, String> params = new RequestParams().commodityPromotion("1", "10");
        OKHttpUtils.postAsync(mActivity, "https://api.service.example/api2.0/SEVALOAPI.svc/Json/CommodityPromotion",
                params, this, false, REQUEST_REFRESH_PRODUCT);
    }

    /**
     * isCanLoad is cleared here so that repeated bottom events while the page is in flight do not
     * request the same page again.
     */
    public void loadMore() {
        loadingDialog.show();
        queryData(mPager, true);
        isCanLoad = false;
    }

    /**
     * @category 下拉刷新
     */
    public void initRefresh() {
        refreshLayout.setColorSchemeResources(R.color.xm_yellow, R.color.xm_red);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                queryData(1, false);
                refresh();
                if (!OKHttpUtils.isNetWorkConnected(mActivity, false)) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Renders text and unit in one colour with number in another, in the order text, number, unit.
     * For example, number "12", text 配件 and unit 种 display as 配件12种 with the 12 highlighted.
     */
    public void setTextAndColor(TextView textView, String number, String text, String unit) {
        textView.setText(Html.fromHtml("<font  color=\"#f4c22a\">" + text + "</font><font  color=\"#ff6666\">"
                + number + "</font><font  color=\"#f4c22a\">" + unit + "</font>"));
    }


    public void initDialog() {
        // The fragment is the dialog's callback target, receiving useAddress and chooseAddress.
        addressChangedDialog = new AddressChangedDialog(mContext, this);
    }

    public void initLocation() {
        // The guard keeps repeated onResume calls from starting a second client while one is
        // running. Fixes arrive in onLocationChanged about every 2000 ms until onPause or
        // onDestroy stops the client.
        if (mLocationClient == null || !mLocationClient.isStarted()) {
            //初始化client
            mLocationClient = new AMapLocationClient(mContext);
            mLocationClient.setLocationListener(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为Hight_Accuracy高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置返回地址信息
            mLocationOption.setNeedAddress(true);
            //设置持续定位
            mLocationOption.setOnceLocation(false);
            //设置强制刷新WIFI
            mLocationOption.setWifiActiveScan(true);
            //设置允许模拟位置
            mLocationOption.setMockEnable(true);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }

    }

    //实现AMapLocationListener接口,在定位请求后的回调函数 aMapLocation定位回调信息
    @Override
    public void onLocationChanged(final AMapLocation aMapLocation) {
        // new Handler() binds to the looper of the thread delivering the callback, so the view
        // updates run in a later pass on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (aMapLocation != null) {
                    // Only a zero error code counts as a fix. It is written to preferences and to
                    // the shared default address. A null location or any other code shows the
                    // failure text, which goOtherActivity rejects.
                    if (aMapLocation.getErrorCode() == 0) {
                        BaseSharedPreferences.getInstance(mContext).setLatitude(aMapLocation.getLatitude() + "");
                        BaseSharedPreferences.getInstance(mContext).setLongitude(aMapLocation.getLongitude() + "");
                        saveLocation(aMapLocation);
                        // String concatenation turns a missing AOI name into the text "null",
                        // which goOtherActivity does not reject.
                        tvAddress.setText(aMapLocation.getAoiName() + "");
                    } else
                        tvAddress.setText("定位失败");
                } else {
                    tvAddress.setText("定位失败");
                }
                if (aMapLocation != null) {
                    Log.e("定位地址信息", aMapLocation.getAddress() + aMapLocation.getLatitude() + "________" + aMapLocation.getLongitude());
                }
            }
        });
    }


    /**
     * Bound in offline mode to the repair and maintenance tiles and the address title, replacing
     * their normal actions with a toast.
     */
    View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ToastUtils.getInstance().makeText(mContext, "请连接网络");
        }
    };

    @Override
    public void onClick(View view) {
        // Request code 5 must match the case in onActivityResult; chooseAddress uses the same
        // code.
        super.onClick(view);
        switch (view.getId()) {

            case R.id.xm_main_title:    // 切换服务地址
                startActivityForResult(new Intent(mContext, LocationActivity.class), 5);
                break;
            case R.id.iv_phone:
                createCallDialog();
                break;
            case R.id.xm_home_to_certificates:
                Intent certificatesIntent = new Intent(mContext, MyWebActivity.class);
                certificatesIntent.putExtra("URL", "http://certificates.example");
                certificatesIntent.putExtra("TITLE", "办证");
                certificatesIntent.putExtra("is_browser", false);
                startActivity(certificatesIntent);
                break;
            case R.id.xm_home_to_maintenance: // 维修保养
                prepareActivity(ACTION_MAINTENANCE);
                break;
            case R.id.xm_home_to_repair: // 维修
                prepareActivity(ACTION_REPAIR);
                break;
            case R.id.xm_home_to_store: // 商城
                loginYouZan();
                break;
            case R.id.xm_home_to_insurance: //投保
                isLogin = BaseSharedPreferences.getInstance(mContext).getIsLogin();
                // Insurance is gated on login that is re-read from preferences on each tap; not
                // logged in opens LoginActivity instead.
                if (isLogin) {
                    startActivity(new Intent(mContext, NeedInsuranceActivity.class));
                } else {
                    startActivity(new Intent(mContext, LoginActivity.class));
                }
                break;
            case R.id.linear_news: // 新闻
                Intent newsIntent = new Intent(mContext, NewsWebActivity.class);
                newsIntent.putExtra("URL", "https://api.service.example/api2.0/AppPage/informationList.jsp");
                startActivity(newsIntent);
                break;
            case R.id.iv_integral: // 福利说明
                startActivity(new Intent(mContext, IntegralSignActivity.class));
                break;
        }
    }

    public void loginYouZan() {
        startActivity(new Intent(mContext, YouZanActivity.class));
    }


    private void createCallDialog() {
        // Cancel and outside touch only dismiss. Confirm dismisses first and then dials with
        // ACTION_CALL, which places the call directly and on Android needs the CALL_PHONE
        // permission.
        final OrderCancelDialog cancelDialog = new OrderCancelDialog(mContext, R.style.order_dialog, "call");
        Window window = cancelDialog.getWindow();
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
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
                startActivity(phoneIntent);
            }
        });
        cancelDialog.show();
    }


    @Override
    public void onDestroy() {
        // Stops and then destroys the location client so no further fixes reach this fragment; the
        // loading dialog is dismissed so it does not outlive the screen.
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        loadingDialog.dismiss();
    }


    public void prepareActivity(int action) {
        isLogin = BaseSharedPreferences.getInstance(mContext).getIsLogin();
        // The action is stored before any branch so that goOtherActivity, and the retry from
        // onActivityResult after an address is picked, know which flow was asked for.
        mAction = action;
        if (isLogin) {  //已登录
            // Logged in with usable coordinates: a manually picked place proceeds at once;
            // otherwise the dialog is shown first and then given the current title text to confirm
            // or change.
            if (getLocationUseful()) {
                if (isGetLocation) {
                    goOtherActivity();
                } else {
                    addressChangedDialog.show();
                    addressChangedDialog.setAddress(tvAddress.getText().toString());
                }
            } else {
                ToastUtils.getInstance().makeText(mContext, "定位获取失败,请手动选择服务地址");
            }
        } else {    //未登录
            startActivity(new Intent(mContext, LoginActivity.class));
        }

    }

    /**
     * True only when both shared coordinates are non-null and non-empty. For example, latitude
     * "31.2" with longitude "" gives false. Values written by saveLocation are numbers turned into
     * text, so any fix that reached saveLocation passes.
     */
    public boolean getLocationUseful() {
        Log.e("XMApplication.getDefaultAddress().getLatitude()", "XMApplication.getDefaultAddress().getLatitude()" + XMApplication.getDefaultAddress().getLatitude());
        return (XMApplication.getDefaultAddress().getLatitude() != null
                && XMApplication.getDefaultAddress().getLongitude() != null
                && !XMApplication.getDefaultAddress().getLatitude().equals("")
                && !XMApplication.getDefaultAddress().getLongitude().equals(""));
    }


    /**
     * Copies a device fix or a picked place into the application-wide default address; any other
     * type is ignored. Only the picked-place branch clears csid, and it uses the place title for
     * both addressabb and detail.
     */
    public void saveLocation(Object location) {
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
            Log.e("myLocation.getTitle()", "myLocation.getTitle()" + myLocation.getTitle());
            XMApplication.getDefaultAddress().setDetail(myLocation.getTitle() + "");
            XMApplication.getDefaultAddress().setLatitude(myLocation.getLatLonPoint().getLatitude() + "");
            XMApplication.getDefaultAddress().setLongitude(myLocation.getLatLonPoint().getLongitude() + "");
            XMApplication.getDefaultAddress().setCsid("");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5: //定位更换地址
                if (resultCode == 5) {
                    isGetLocation = true;
                    /**
                     * resultCode 5 选择了地址
                     */
                    PoiItem item = data.getBundleExtra("address").getParcelable("address");
                    BaseSharedPreferences.getInstance(mContext).setLatitude(item.getLatLonPoint().getLatitude() + "");
                    BaseSharedPreferences.getInstance(mContext).setLongitude(item.getLatLonPoint().getLongitude() + "");
                    saveLocation(item);
                    Log.e("定位地址信息", item.getAdName() + item.getLatLonPoint().getLatitude() + "________" + item.getLatLonPoint().getLongitude());
                    tvAddress.setText(item.toString());
                    if (isWillGoOtherActivity) {
                        prepareActivity(mAction);
                    }
                }
                break;
        }
    }

    /**
     * Last requested action, ACTION_REPAIR or ACTION_MAINTENANCE, shared between prepareActivity,
     * onActivityResult and goOtherActivity.
     */
    private int mAction;


    /**
     * @category 上拉加载更多 到底监听
     */
    @Override
    public void onBottom() {
        // Bottom events arriving while isCanLoad is false are dropped rather than queued.
        if (isCanLoad)
            loadMore();

    }

    @Override
    public void onTop() {
    }

    @Override
    public void useAddress(String address) {
        addressChangedDialog.setAddress(tvAddress.getText().toString());
        goOtherActivity();
    }


    public void goOtherActivity() {
        // Both cases dismiss the dialog, set TYPE, and start SelectEquiActivity only when the
        // title holds neither the locating text, the failure text nor an empty string; otherwise
        // the user is asked to pick an address by hand.
        switch (mAction) {
            case ACTION_REPAIR: //维修
                addressChangedDialog.dismiss();
                TYPE = 2;
                if (!tvAddress.getText().toString().equals("定位失败") && !tvAddress.getText().toString().equals("定位中")
                        && !tvAddress.getText().toString().equals("") && !(tvAddress.getText().toString() == null)) {
                    startActivity(new Intent(mContext, SelectEquiActivity.class));
                } else {
                    ToastUtils.getInstance().makeText(mContext, "定位获取失败,请手动选择服务地址");
                }
                break;
            case ACTION_MAINTENANCE: //维修保养
                addressChangedDialog.dismiss();
                TYPE = 1;
                if (!tvAddress.getText().toString().equals("定位失败") && !tvAddress.getText().toString().equals("定位中")
                        && !tvAddress.getText().toString().equals("") && !(tvAddress.getText().toString() == null)) {
                    startActivity(new Intent(mContext, SelectEquiActivity.class));
                } else {
                    ToastUtils.getInstance().makeText(mContext, "定位获取失败,请手动选择服务地址");
                }
                break;
        }
    }

    @Override
    public void chooseAddress() {
        // Marks the flow as pending so that the LocationActivity result continues into
        // prepareActivity rather than only updating the title.
        isWillGoOtherActivity = true;
        startActivityForResult(new Intent(mContext, LocationActivity.class), 5);
    }

    @Override
    public void onSuccess(String response, int flag) {
        // Dispatches on the request code given to postAsync. Parsing errors, including an empty
        // items list, are caught and printed, and the dismiss after the switch covers every
        // branch.
        switch (flag) {
            case REQUEST_LOAD_BANNER:
                loadingDialog.dismiss();
                try {
                    Log.e("commodityPromotionBean", "commodityPromotionBean" + response);
                    MainBannerBean mainBannerBean = JSON.parseObject(response, MainBannerBean.class);
                    // The promotion and goods lists are requested only from this success path, so
                    // a failed banner leaves both empty until the user pulls to refresh.
                    if (mainBannerBean.getCode().equals("1")) {
                        updateView(mainBannerBean.getItems().get(0));
                        refresh();  //广告成功后再加载商品列表
                        queryData(1, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_REFRESH_PRODUCT:
                loadingDialog.dismiss();
                try {
                    CommodityPromotionBean commodityPromotionBean = JSON.parseObject(response, CommodityPromotionBean.class);
                    if (commodityPromotionBean.getCode().equals("1")) {
                        updateList(commodityPromotionBean.getItems().get(0));

                        // Resetting to 2 pairs with queryData(1, false) so that the next bottom
                        // scroll fetches page 2 rather than repeating page 1.
                        mPager = 2;
                        isCanLoad = true;
                        refreshLayout.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_LOADMORE_PRODUCT:
                loadingDialog.dismiss();
                break;
            case REQUEST_DEFAULT_ADDRESS:       //获取默认地址
                loadingDialog.dismiss();
                // Set before parsing so that later resumes do not refetch; a non-"1" code clears
                // it so the next resume retries. An empty list falls back to device location and
                // records that no default address exists; otherwise the first entry becomes the
                // shared default address and its detail fills the title.
                isGetDefault = true;
                try {
                    DefaultAddressBean defaultAddressBean = JSON.parseObject(response, DefaultAddressBean.class);
                    if (defaultAddressBean.getCode().equals("1")) {
                        if (defaultAddressBean.getItems().size() == 0) {
                            initLocation();
                            BaseSharedPreferences.getInstance(mContext).setIsDefault(false);
                        } else {
                            Log.e("defaultAddressBean", "defaultAddressBean" + String.valueOf(defaultAddressBean.getItems().get(0)));
                            XMApplication.setDefaultAddress(defaultAddressBean.getItems().get(0));
                            tvAddress.setText(XMApplication.getDefaultAddress().getDetail() + "");
                            BaseSharedPreferences.getInstance(mContext).setIsDefault(true);
                        }
                    } else {
                        isGetDefault = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_ADD_INTEGRAL: //添加积分
                Log.d("response", "response" + response);
                break;
        }
        loadingDialog.dismiss();
    }


    public void updateList(CommodityPromotionBean.ItemsBean itemsBean) {
        hotRecyclerViewAdapter.refresh(itemsBean.getCommodityList());
    }

    public void loadMoreList(GoodsListModel itemsBean) {
        mHomeAdapter.loadMore(itemsBean.getItems());
    }


    /**
     * Rebuilds the banner adapter and indicator on every call. Within this class the repair and
     * maintenance tiles get this fragment as listener only here, so before a banner result, or the
     * offline fill, they do not respond.
     */
    public void updateView(MainBannerBean.Items itemsBean) {
        setTextAndColor((TextView) rootView.findViewById(R.id.xm_home_engineer),
                itemsBean.getThchnicianNum() + "", "维修技师", "人");
        setTextAndColor((TextView) rootView.findViewById(R.id.xm_home_accessories),
                itemsBean.getAccessoryNum() + "", "配件", "种");
        setTextAndColor((TextView) rootView.findViewById(R.id.xm_home_store),
                itemsBean.getShopNum() + "", "店铺", "个");
        mPagerAdapter = new HomePagerAdapter(itemsBean.getDvertisementList());
        mPagerAdapter.setOnItemClickListener(this);//广告轮播
        mHomeLoopViewpager.setAdapter(mPagerAdapter);
        mHomeCircleIndicator.setViewPager(mHomeLoopViewpager);

        rootView.findViewById(R.id.xm_home_to_maintenance).setOnClickListener(this); //维修保养
        rootView.findViewById(R.id.xm_home_to_repair).setOnClickListener(this); //维修
        svgNews.addData(itemsBean.getInformationTypeList());
        svgNews.startScroll();
    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {
        Log.e("首页", request.toString());
        loadingDialog.dismiss();
        refreshLayout.setRefreshing(false);
    }


    @Override
    public void onItemClick(GoodsDetailModel bean, int position) {
        // Opens the goods item's detail URL in YouZanActivity under the extra sign_url.
        if (bean != null && bean instanceof GoodsDetailModel) {
            Intent intent = new Intent(mContext, YouZanActivity.class);
            intent.putExtra("sign_url", bean.getDetailUrl());
            startActivity(intent);
        }
    }

    /**
     * 广告图点击事件
     *
     * @param url   链接地址
     * @param title 标题
     */
    @Override
    public void onItemClick(String url, String title) {
        // Only links starting with www or http open a web page; any other link, including an empty
        // one, does nothing.
        if (url.startsWith("www") || url.startsWith("http")) {//广告
            Intent bannerIntent = new Intent(mContext, MyWebActivity.class);
            bannerIntent.putExtra("URL", url);
            bannerIntent.putExtra("TITLE", title);
            bannerIntent.putExtra("is_browser", false);
            startActivity(bannerIntent);
        }
    }

    /**
     * 商品点击
     *
     * @param pp_id    商品id
     * @param position 位置
     */
    @Override
    public void onClick(String pp_id, int position) {
        // The product id is appended to the detail page URL. Unlike the other web pages opened
        // here, is_browser is true.
        Intent intent = new Intent(mContext, MyWebActivity.class);
        intent.putExtra("URL", "https://api.service.example/api2.0/AppPage/productdetails.html?ppId=" + pp_id);
        intent.putExtra("TITLE", "商品详情");
        intent.putExtra("is_browser", true);
        startActivity(intent);
    }


    @Override
    public void commit() {
    }

    @Override
    public void cancle() {
        // When the stored status is 1, the host activity finishes and the app exits through
        // ExitManager; any other status leaves the screen open.
        if (BaseSharedPreferences.getInstance(mContext).getStatus() == 1) {
            mActivity.finish();
            ExitManager.getInstance().exit();
        }
    }

    @Override
    public void onScroll(int currentY, int maxY) {
        // Alpha is currentY / 200 - 1: it is -1 at the top, 0 at 200 px, 1 at 400 px, and keeps
        // growing past that.
        ivBg.setAlpha(currentY * 2.0f / 400F - 1);
    }
}
