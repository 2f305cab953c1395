/*
 * Collects a contact, a phone number, a region and a detail line, then posts them as a new
 * address. The region comes either from AddressDialog as a "province-city-district" string
 * delivered to the handler, or from a place picked in LocationActivity and returned in
 * onActivityResult. The choice made last wins, because the handler clears poiItem and a new pick
 * replaces it. When the reply has code "1" it sets HttpAddress.IS_REFRESH to 200. With tag
 * "selector" it also stores the new address in the static addressModel and finishes
 * MyAddressActivity, then finishes itself with RESULT_OK.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.PoiItem;
import com.misavex.R;
import com.misavex.bean.AddAddressBean;
import com.misavex.bean.MyAddressModel;
import com.misavex.http.HttpAddress;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.dialog.AddressDialog;

import java.util.Map;

import okhttp3.Request;

/**
 * 添加服务地址。地区由AddressDialog选择，标题栏"定位"可从LocationActivity选一个地点（同时带上经纬度）。
 * 从选择服务地址（tag "selector"）进来时，添加成功的地址放到addressModel里，并关闭地址列表，
 * 下单页面在onResume里取用。
 */
public class AddAddressActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {
    /**
     * 在选择模式下新添加的地址，FaultInfoActivity和ConfirmOrderActivity读取并清空
     */
    public static MyAddressModel addressModel;
    private EditText nameEt;
    private EditText mobileEt;
    private TextView areaTv;
    private EditText addressEt;
    private Button saveBtn;
    /**
     * The place returned by LocationActivity. When it is non-null, at save time it overrides the
     * dialog's province, city and district and supplies the coordinates.
     */
    private PoiItem poiItem;
    /*AddressDialog选中的省、市、区*/
    private String provinceName;
    private String cityName;
    private String districtName;
    /**
     * Only the value "selector" changes what happens after a successful save.
     */
    private String tag;
    /**
     * Reused as the request body and, when the reply carries no items, as the selected address
     * itself.
     */
    private MyAddressModel addModel = new MyAddressModel();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_address_add);
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    private void initView() {
        tag = getIntent().getStringExtra("tag");
        // An empty tag falls back to "add", which takes the plain save-and-close path.
        if (AppUtil.isEmpty(tag)) {
            tag = "add";
        }
        setTitle("添加地址");
        // Registers this activity for the setBack, setRight and refreshLoad callbacks.
        setBaseListener(this);
        // The right-hand title button is restyled as a transparent, 200-pixel-wide "定位" text
        // button that starts place picking.
        getSetBtn().setBackgroundColor(getResources().getColor(R.color.trans));
        getSetBtn().setText("定位");
        getSetBtn().setWidth(200);
        getSetBtn().setTextColor(getResources().getColor(R.color.xm_black));
        nameEt = (EditText) findViewById(R.id.activity_address_add_name_et);
        mobileEt = (EditText) findViewById(R.id.activity_address_add_mobile_et);
        LinearLayout areaLayout = (LinearLayout) findViewById(R.id.activity_address_add_area_layout);
        areaLayout.setOnClickListener(this);
        areaTv = (TextView) findViewById(R.id.activity_address_add_area_tv);
        addressEt = (EditText) findViewById(R.id.activity_address_add_address_et);
        saveBtn = (Button) findViewById(R.id.activity_address_add_save_btn);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_address_add_area_layout:
                createAddressDialog();
                break;
            case R.id.activity_address_add_save_btn:
                String nameStr = nameEt.getText().toString();
                String phoneStr = mobileEt.getText().toString();
                String detailStr = addressEt.getText().toString();
                // The checks run in order and stop at the first failure, each with its own toast,
                // and nothing is sent until all of them pass.
                if (AppUtil.isEmpty(nameStr)) {
                    ToastUtils.getInstance().makeText(this, "请输入联系人姓名");
                    return;
                }
                if (AppUtil.isEmpty(phoneStr)) {
                    ToastUtils.getInstance().makeText(this, "电话号码不能为空");
                    return;
                }
                if (!AppUtil.checkOutIsPhoneNumber(phoneStr)) {
                    ToastUtils.getInstance().makeText(this, "电话号码格式不对");
                    return;
                }
                // A region counts as chosen if either a picked place exists or the dialog set a
                // province. For example, a place from LocationActivity with no dialog choice
                // passes this check.
                if (poiItem == null && AppUtil.isEmpty(provinceName)) {
                    ToastUtils.getInstance().makeText(this, "请选择所在地区");
                    return;
                }
                if (AppUtil.isEmpty(detailStr)) {
                    ToastUtils.getInstance().makeText(this, "详细地址不能为空");
                    return;
                }
                addModel.setLinkman(nameStr);
                addModel.setLinkphone(phoneStr);
                addModel.setDetail(detailStr);
                // The picked place takes priority over the dialog fields: its ad name fills the
                // district, its title becomes the short address, and its point gives longitude and
                // latitude.
                if (poiItem != null) {
                    // 定位选择的地点
                    addModel.setProvinceName(poiItem.getProvinceName());
                    addModel.setCityName(poiItem.getCityName());
                    addModel.setDistrictName(poiItem.getAdName());
                    addModel.setAddressabb(poiItem.getTitle());
                    addModel.setLongitude(String.valueOf(poiItem.getLatLonPoint().getLongitude()));
                    addModel.setLatitude(String.valueOf(poiItem.getLatLonPoint().getLatitude()));
                } else {
                    // 手动选择的地区，经纬度用当前定位
                    addModel.setProvinceName(provinceName);
                    addModel.setCityName(cityName);
                    addModel.setDistrictName(districtName);
                    // The detail text also serves as the short address, because this branch has no
                    // place title.
                    addModel.setAddressabb(detailStr);
                    addModel.setLongitude(BaseSharedPreferences.getInstance(this).getLongitude());
                    addModel.setLatitude(BaseSharedPreferences.getInstance(this).getlatitude());
                }
                // The same addModel instance is reused on every save, with its fields overwritten
                // each time.
                addMyAddress(addModel);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void addMyAddress(MyAddressModel model) {
        RequestParams requestParams = new RequestParams();
        Map<String, String> addParams = requestParams.addAddress(BaseSharedPreferences.getInstance(this).getsUid(),
                BaseSharedPreferences.getInstance(this).getToken(), model);
        // Posts asynchronously with this activity as the callback, and flag 1 routes the reply to
        // case 1 in onSuccess.
        OKHttpUtils.getInstance().postAsync(this, "https://api.service.example/exm_api2.0/SEVALOAPI.svc/Json/UserAddAddress", addParams, this, true, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 5 matches setRight. A null intent or a missing bundle leaves any
            // earlier choice in place.
            case 5:
                if (data != null && data.getBundleExtra("address") != null) {
                    Bundle bundle = data.getBundleExtra("address");
                    poiItem = bundle.getParcelable("address");
                    // The area label shows the place as province-city-ad name, and the detail
                    // field is filled with its title, which the user can still edit before saving.
                    areaTv.setText(poiItem.getProvinceName() + "-" + poiItem.getCityName() + "-" + poiItem.getAdName());
                    addressEt.setText(poiItem.getTitle());
                }
                break;
        }
    }

    /**
     * 底部弹出的省市区选择框，选中后通过handler返回"省-市-区"
     */
    private void createAddressDialog() {
        AddressDialog addressDialog = new AddressDialog(this, R.style.order_dialog,
                handler);
        Window window = addressDialog.getWindow();
        // Blurs what lies behind, anchors the dialog to the bottom edge, and removes decor padding
        // so it spans the full width.
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = addressDialog.getWindow()
                .getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        addressDialog.setCanceledOnTouchOutside(true);
        addressDialog.show();
    }

    /**
     * Created on the main thread, so handleMessage runs on the UI thread and may update areaTv
     * directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AddressDialog.SELECT_ADDRESS:
                    String addressStr = (String) msg.obj;
                    String[] parts = addressStr.split("-");
                    // Only a string with exactly three parts is accepted. For example, "A-B-C"
                    // sets all three names, while "A-B", or a name with an extra dash, is ignored
                    // and the earlier choice stays.
                    if (parts.length == 3) {
                        provinceName = parts[0];
                        cityName = parts[1];
                        districtName = parts[2];
                        // 手动选了地区，不再用定位的地点
                        poiItem = null;
                        areaTv.setText(addressStr);
                    }
                    break;
            }
        }
    };

    @Override
    public void onSuccess(String resultStr, int flag) {
        switch (flag) {
            case 1:
                AddAddressBean addBean = JSON.parseObject(resultStr, AddAddressBean.class);
                // Any code other than "1" leaves the screen open and shows no message.
                if (addBean != null && "1".equals(addBean.code)) {
                    ToastUtils.getInstance().makeText(this, "添加地址成功");
                    HttpAddress.IS_REFRESH = 200;
                    if (tag.equals("selector")) {
                        // 选择服务地址：新地址直接作为选中的地址，关闭地址列表回到下单页面
                        if (addBean.items != null && addBean.items.size() > 0) {
                            addressModel = addBean.items.get(0);
                        } else {
                            addressModel = addModel;
                        }
                        // Closing the list here means that finishing this activity lands on the
                        // screen that was below the address list.
                        if (MyAddressActivity.myAddressActivity != null) {
                            MyAddressActivity.myAddressActivity.finish();
                        }
                    }
                    // RESULT_OK is sent in both modes, so a caller using startActivityForResult
                    // sees success either way.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {

    }

    @Override
    public void setBack() {
        finish();
    }

    @Override
    public void setRight() {
        // 定位选择地点，请求码5与onActivityResult一致
        startActivityForResult(new Intent(this, LocationActivity.class), 5);
    }

    @Override
    public void refreshLoad() {
        // Only calls setConnectVisiable; the save request is not sent again.
        setConnectVisiable();
    }
}
