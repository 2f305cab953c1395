/*
 * Confirms a repair or maintenance order before payment. onCreate groups the global shopping cart
 * and parses the order summary passed as the "orderdata" extra. It then fills prices and the
 * integral offer from that summary's first item, and pre-fills the contact block when preferences
 * flag a default address. The user picks an address (returned through onActivityResult, or left in
 * AddAddressActivity's static field and read in onResume), picks a service time through
 * DateTimeDialog, may toggle integral use, and submits. commitOrder posts with flag 1, and
 * onSuccess opens PayActivity when the reply code is "1" and closes this screen.
 */
package com.misavex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.misavex.R;
import com.misavex.activity.application.XMApplication;
import com.misavex.activity.person.AddAddressActivity;
import com.misavex.activity.person.MyAddressActivity;
import com.misavex.activity.person.PayActivity;
import com.misavex.adapter.MaintinEngneerAdapter;
import com.misavex.adapter.OrderProductAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.ConfirmOrderBean;
import com.misavex.bean.MyAddressModel;
import com.misavex.bean.Orderbean;
import com.misavex.bean.ShopInfo;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.http.OKHttpUtils;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.DateTimeDialog;
import com.misavex.view.ScrollViewToBottom;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

@SuppressLint("DefaultLocale")
public class ConfirmOrderActivity extends BaseActivity implements OnClickListener, ResultCallBack,DateTimeDialog.ResultCallBack{
	/**
	 * Static flag set to true once an order has been accepted; it is never reset in this class.
	 */
	public static boolean isCommit = false;
	private ListView mOrderProductListView;
	private TextView mEngneerName;
	private ScrollViewToBottom mEngneerScroll;
	private TextView mOrderTime;
	private TextView mCallPhone;
	private TextView mServiceAddress;
	/**
	 * Address sent by commitOrder. It stays null until a default address, a selector result or
	 * AddAddressActivity's static value supplies one, and submission is skipped while it is null.
	 */
	private MyAddressModel addressModel;
	private TextView mOrderTotal;
	private DateTimeDialog dateTimeDialog;
	
	private List<ShopInfo> shopInfos = new ArrayList<ShopInfo>();
	private String commonId;
	private TextView mProductOldPrise;
	private TextView mServiceOldPrise;
	private TextView mProductPrise;
	private TextView mServicePrise;
	private Orderbean orderbean;
	private TextView tvIntegralExchange;
	private ImageView tvSwitch;
	/**
	 * Parsed from the first order item's currentProductPrice and cash in initView; used only when
	 * integral use is switched on.
	 */
	private double totalPrice;
	private double integralCash;
	/**
	 * Kept as the string "0" or "1" because it is sent unchanged as the useIntergal request
	 * parameter and compared again in onSuccess.
	 */
	private String isUseIntegral="0";
	/**
	 * Formats to at least one integer digit and exactly two decimals, e.g. 110.5 becomes "110.50".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_repair_info);
		// initData reads XMApplication.getGlobalShopCars().get(0), so the global cart must hold at
		// least one item when this screen opens.
		initData(); 
		String data = this.getIntent().getStringExtra("orderdata");
		// Must run before initView, which reads orderbean.items.get(0) for prices and the product
		// list.
		orderData(data);
		initView();
		ExitManager.getInstance().addActivity(this);
		// The default-address branch writes to mCallPhone and mServiceAddress, so it must come
		// after initView has looked them up. It copies each field of the application-wide default
		// address into a new MyAddressModel so submission can use it.
		if(BaseSharedPreferences.getInstance(this).getIsDefault()){
			addressModel = new MyAddressModel();
			findViewById(R.id.gone_view).setVisibility(View.VISIBLE);
			mCallPhone.setText(XMApplication.getDefaultAddress().getLinkman()+"   "+XMApplication.getDefaultAddress().getLinkphone());
			mServiceAddress.setText(XMApplication.getDefaultAddress().getProvincename()+XMApplication.getDefaultAddress().getCityname()+XMApplication.getDefaultAddress().getDistrictname()+XMApplication.getDefaultAddress().getDetail());
			addressModel.setCsid(XMApplication.getDefaultAddress().getCsid());
			addressModel.setProvinceName(XMApplication.getDefaultAddress().getProvincename());
			addressModel.setCityName(XMApplication.getDefaultAddress().getCityname());
			addressModel.setDistrictName(XMApplication.getDefaultAddress().getDistrictname());
			addressModel.setDetail(XMApplication.getDefaultAddress().getDetail());
			addressModel.setAddressabb(XMApplication.getDefaultAddress().getAddressabb());
			addressModel.setLongitude(XMApplication.getDefaultAddress().getLongitude());
			addressModel.setLatitude(XMApplication.getDefaultAddress().getLatitude());
			addressModel.setLinkman(XMApplication.getDefaultAddress().getLinkman());
			addressModel.setLinkphone(XMApplication.getDefaultAddress().getLinkphone());
		}else{
			findViewById(R.id.gone_view).setVisibility(View.GONE);
		}
	}

	
	private void orderData(String data){
		orderbean = JSON.parseObject(data, Orderbean.class);
	}
	 
	/**
	 * Posts the order using the address fields, the device model, type and brand saved in shared
	 * preferences under DeviceModel, TypeId and BrandId, the order items as JSON, the displayed
	 * service time text and the integral flag. Flag 1 routes the reply to onSuccess.
	 */
	private  void commitOrder(MyAddressModel address){ 
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", BaseSharedPreferences.getInstance(this).getToken());
		params.put("uid", BaseSharedPreferences.getInstance(this).getsUid());
		params.put("serverType", "1");
		params.put("provinceId", address.getProvinceName());
		params.put("cityId", address.getCityName());
		params.put("districtId", address.getDistrictName());
		params.put("detail", address.getDetail());
		params.put("linkman", address.getLinkman());
		params.put("linkPhone", address.getLinkphone());
		params.put("modelId", BaseSharedPreferences.getInstance(this).getSP().getString("DeviceModel", ""));
		params.put("deviceTypeId", BaseSharedPreferences.getInstance(this).getSP().getString("TypeId", ""));
		params.put("brandId", BaseSharedPreferences.getInstance(this).getSP().getString("BrandId", ""));
		params.put("csId",address.getCsid());
		params.put("pcId", "");
		params.put("suId", MaintainActivity.maintintSuId);
		params.put("productList", JSONArray.toJSONString(orderbean.items,true));
		params.put("strverTime", mOrderTime.getText().toString());
		params.put("fault", "");
		params.put("areaCode", MaintinEngineerActivity.areaCode);
		params.put("useIntergal", isUseIntegral);
		OKHttpUtils.postAsync(this,"https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/SubmitMaintenance", params,this,true,1);
	} 
	/**
	 * 初始化将要提交的数据
	 */
	private  void initData(){ 
		  
			// Counts runs of consecutive equal categoryId values, starting at 1. For example,
			// categories A, A, B, A give 3: one increment at the A-to-B change and one at the
			// B-to-A change. commonId is only scratch state for this comparison.
			int categoryCount=1;
			 //首先要知道这个数组中有多少个不同的元素
			commonId = XMApplication.getGlobalShopCars().get(0).categoryId;
			System.out.println(categoryCount);
			for(int i=0;i<XMApplication.getGlobalShopCars().size();i++){
			   if(!commonId.equals(XMApplication.getGlobalShopCars().get(i).categoryId)){
				   categoryCount++;
					commonId = XMApplication.getGlobalShopCars().get(i).categoryId;
			   }
			 }
			
			
			
			// shopInfos begins with a header entry carrying the first cart item's category. Each
			// of the categoryCount passes then appends the cart items whose categoryId matches
			// that header's categoryId, followed by a new header built from cart entry i.
			ShopInfo shopInfo = new ShopInfo();
			shopInfo.categoryName = XMApplication.getGlobalShopCars().get(0).categoryName;
			shopInfo.categoryId = XMApplication.getGlobalShopCars().get(0).categoryId;
			shopInfos.add(shopInfo);
			for(int i=0;i<categoryCount;i++){
				for(int j=0;j<XMApplication.getGlobalShopCars().size();j++){
					if(shopInfo.categoryId.equals(XMApplication.getGlobalShopCars().get(j).categoryId)){
						shopInfos.add(XMApplication.getGlobalShopCars().get(j));
					}
				}
				ShopInfo categoryInfo = new ShopInfo();
				categoryInfo.categoryName = XMApplication.getGlobalShopCars().get(i).categoryName;
				categoryInfo.categoryId = XMApplication.getGlobalShopCars().get(i).categoryId;
				shopInfos.add(categoryInfo);
			}
		
	} 


	private void initView() {
		mOrderProductListView = (ListView) findViewById(R.id.xm_confirmorder_product_list);
		mOrderTime = (TextView) findViewById(R.id.xm_order_time);
		mEngneerName = (TextView) findViewById(R.id.xm_repair_info_engneer_name); 
		mEngneerName.setText(MaintinEngneerAdapter.ENGNEERNAME);
		mEngneerScroll = (ScrollViewToBottom) findViewById(R.id.xm_repair_info_scroll);
		tvIntegralExchange=(TextView)findViewById(R.id.tv_integral_exchange);
		// The integral offer, totals and price rows all come from the first element of
		// orderbean.items.
		tvIntegralExchange.setText("可用"+orderbean.items.get(0).integral+"积分抵￥"+orderbean.items.get(0).cash);
		tvSwitch=(ImageView)findViewById(R.id.tv_switch);
		tvSwitch.setOnClickListener(this);
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		findViewById(R.id.xm_order_time_rl).setOnClickListener(this);
		findViewById(R.id.xm_repair_info_call).setOnClickListener(this);
		findViewById(R.id.xm_maintin_bottom_number_total).setVisibility(View.GONE);
		if(MainActivityFragment.TYPE==1){
			((TextView) findViewById(R.id.xm_repair_info_brandmodel)).setText("保养设备"+SelectEquiActivity.BRAND_MODEL);
		}else{
			((TextView) findViewById(R.id.xm_repair_info_brandmodel)).setText("维修设备"+SelectEquiActivity.BRAND_MODEL);
		}
		((TextView) findViewById(R.id.xm_repair_info_brandmodel)).setText(SelectEquiActivity.BRAND_MODEL); 
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("确认订单");
		mOrderTotal = (TextView) findViewById(R.id.xm_maintin_bottom_prise_total);
		// Double.parseDouble throws NumberFormatException if either string is not numeric; both
		// values feed the total shown when integral use is switched on.
		totalPrice=Double.parseDouble(orderbean.items.get(0).currentProductPrice);
		integralCash=Double.parseDouble(orderbean.items.get(0).cash);
		mOrderTotal.setText("￥" + orderbean.items.get(0).currentProductPrice);
		findViewById(R.id.xm_maintin_bottom_commit).setOnClickListener(this);
		mOrderProductListView.setAdapter(new OrderProductAdapter(orderbean.items.get(0).productList));
		View mProductView = findViewById(R.id.xm_repair_info_product_amount);
		((TextView) mProductView.findViewById(R.id.xm_repair_info_name)).setText("配件总额");
		mProductOldPrise = (TextView) mProductView.findViewById(R.id.xm_repair_info_item_number);
		mProductOldPrise.setText("￥" + orderbean.items.get(0).costPrice);
		// The original prices are drawn struck through next to the current prices.
		mProductOldPrise.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mProductPrise = (TextView) mProductView.findViewById(R.id.xm_repair_info_item_prise);
		mProductPrise.setText("￥" + orderbean.items.get(0).currentPrice);
		View mServicetView = findViewById(R.id.xm_repair_info_service_cost);
		((TextView) mServicetView.findViewById(R.id.xm_repair_info_name)).setText("工时里程费");
		mServiceOldPrise = (TextView) mServicetView.findViewById(R.id.xm_repair_info_item_number);
		// An exact "0.00" hides the old service price. Any other spelling of zero is still
		// displayed.
		if(orderbean.items.get(0).serviceCostPrice.equals("0.00")){
			mServiceOldPrise.setVisibility(View.GONE);
		}else{
			mServiceOldPrise.setText("￥" +  orderbean.items.get(0).serviceCostPrice);
		}
		
		mServiceOldPrise.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mServicePrise = (TextView) mServicetView.findViewById(R.id.xm_repair_info_item_prise);
		mServicePrise.setText("￥" + orderbean.items.get(0).serviceCurrentPrice);
		mCallPhone = (TextView) findViewById(R.id.xm_repair_info_call_phone);
		mServiceAddress = (TextView) findViewById(R.id.xm_repair_info_service_address);
		mCallPhone.setFocusableInTouchMode(true);
		mCallPhone.requestFocus();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.xm_maintin_bottom_commit:
			// Checks run in order: address, then time, then phone. Each empty value or unchanged
			// placeholder text shows a prompt instead of submitting.
			if(mServiceAddress.getText().toString().equals("")||mServiceAddress.getText().toString().equals("请选择联系信息")){
				ToastUtils.getInstance().makeText(this, "请选择服务地址");
			}else if(mOrderTime.getText().toString().equals("")||mOrderTime.getText().toString().equals("请选择保养时间")){
				ToastUtils.getInstance().makeText(this, "请选择服务时间");
			}else if(!mCallPhone.getText().toString().equals("")){
				// With a phone shown but no addressModel, the click silently does nothing.
				if(addressModel!=null)
				commitOrder(addressModel);
			}else{
				ToastUtils.getInstance().makeText(this, "请填写联系电话");
			}
			break;
		case R.id.xm_repair_info_call:
			// Clearing the static address first keeps onResume from reapplying a value left over
			// from an earlier visit when this screen returns.
			AddAddressActivity.addressModel=null;
			Intent addressIntent = new Intent(this, MyAddressActivity.class);
			addressIntent.putExtra("tag", "selector");
			startActivityForResult(addressIntent, 6);
			break;
		case R.id.xm_order_time_rl:
			// The dialog is created once and reused on later clicks; its choice arrives in
			// onSelected.
			if (dateTimeDialog == null)
				dateTimeDialog = new DateTimeDialog(this, this,12);
			dateTimeDialog.show();
			break;
		case R.id.tv_switch:
			// Switching on shows totalPrice minus integralCash, e.g. 120.5 - 10 is shown as
			// "￥110.50". Switching off restores the original price string instead of recomputing
			// it.
			if(isUseIntegral.equals("0")){
				isUseIntegral="1";
				tvSwitch.setImageResource(R.drawable.open_anniu);
				mOrderTotal.setText("￥" + df.format(totalPrice-integralCash));
			}else{
				isUseIntegral="0";
				tvSwitch.setImageResource(R.drawable.over_anniu1);
				mOrderTotal.setText("￥" + orderbean.items.get(0).currentProductPrice);
			}
			break;
		}
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		// Runs before super.onResume and on every resume, so an address left in
		// AddAddressActivity's static field replaces the current one each time this screen returns
		// to the foreground.
		if(AddAddressActivity.addressModel!=null){
			addressModel = AddAddressActivity.addressModel;
			findViewById(R.id.gone_view).setVisibility(View.VISIBLE);
			mCallPhone.setText(addressModel.getLinkman()+"   "+addressModel.getLinkphone());
			mServiceAddress.setText(addressModel.getProvinceName()+addressModel.getCityName()+addressModel.getDistrictName()+addressModel.getDetail());
		}
		super.onResume();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. A result of 6 must carry a Bundle extra
		// "address" that holds a serialized MyAddressModel under the same key.
		switch (resultCode) {
		case 6:
			 addressModel = (MyAddressModel) data.getBundleExtra("address")
						.getSerializable("address");
			 findViewById(R.id.gone_view).setVisibility(View.VISIBLE);
				mCallPhone.setText(addressModel.getLinkman()+"   "+addressModel.getLinkphone());
				mServiceAddress.setText(addressModel.getProvinceName()+addressModel.getCityName()+addressModel.getDistrictName()+addressModel.getDetail());
			 break;
		}
	}


	@Override
	public void onSuccess(String response, int flag) {
		System.out.println(response);
		switch(flag){
		case 1:
			ConfirmOrderBean confirmBean = JSON.parseObject(response, ConfirmOrderBean.class);
			// Any code other than "1" leaves the user on this screen with no message.
			if (confirmBean.code.equals("1")) {
				Intent i = new Intent(this, PayActivity.class);
				i.putExtra("obId", confirmBean.items.get(0).obId);
				i.putExtra("money", confirmBean.items.get(0).netPrice);
				i.putExtra("obType", confirmBean.items.get(0).obType);
				i.putExtra("product", confirmBean);
				// isNeedClick is added only when integral use is on and the order actually offers
				// a positive cash amount.
				if(isUseIntegral.equals("1")&&Double.valueOf(orderbean.items.get(0).cash)>0.0){
					i.putExtra("isNeedClick", true);
				}
				startActivity(i);
				// Finishing removes this screen from the back stack, so returning from payment
				// does not come back to the confirmation page.
				finish();
				isCommit=true;
			}
			break;
		}
	}


	@Override
	public void onFailure(Request request, Exception e, int flag) {
		
	}


	@Override
	public void onSelected(String year, String month, String day,String hour) {
		// Only the hour is chosen, so the time always ends in ":00". This text is sent as
		// strverTime and must differ from the placeholder to pass the submit check.
		mOrderTime.setText(year + "-" + month + "-" + day+" "+hour+":00");
	}

}
