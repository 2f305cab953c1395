/*
 * Runs the repair order screen: it loads the selectable fault tags, lets the user settle a contact
 * address, service time, mileage fee and description, then posts the order and opens PayActivity
 * with the returned order. Both server calls go through OKHttpUtils.postAsync with this activity
 * as callback, and onSuccess tells them apart by flag, 2 for the tag list and 1 for the submitted
 * order. The address lives in myAddressModel, which three paths can fill: the stored default in
 * onCreate, the static AddAddressActivity.addressModel in onResume, and the Bundle returned from
 * MyAddressActivity. Tag choices only reach the order if the tag response arrived before submit,
 * because getFault reads the flags that tag clicks set on those items.
 */
package com.misavex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.activity.application.XMApplication;
import com.misavex.activity.person.AddAddressActivity;
import com.misavex.activity.person.MyAddressActivity;
import com.misavex.activity.person.PayActivity;
import com.misavex.adapter.MaintinEngneerAdapter;
import com.misavex.adapter.TagFaultAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.ConfirmOrderBean;
import com.misavex.bean.FaultDescriptionBean;
import com.misavex.bean.MyAddressModel;
import com.misavex.http.OKHttpUtils;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.ContainsEmojiEditText;
import com.misavex.view.DateTimeDialog;
import com.misavex.view.TagCloudLayout;
import com.misavex.view.dialog.OrderCancelDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 维修详情界面
 * 
 * 维修管理 《-----》 自定义标签
 *
 */
public class FaultInfoActivity extends BaseActivity implements ResultCallBack, DateTimeDialog.ResultCallBack{
	private TextView xmCommonTitleTv;
	private TextView mXmFaultInfoCall_phone;  //联系人
	private TextView mXmFaultInfoService_address; // 服务地址
	private TextView mXmFaultInfoService_time; // 服务时间 选择器
	private ContainsEmojiEditText etFaultDescription;
	private TextView mXmFaultPeople; //维修师傅
	private EditText mXmFaultMileagefee; // 里程费
	private RelativeLayout mXmFaultInfoCall; // 联系人
	private LinearLayout mCall;
	private TextView mTvContactMaster; // 联系店主
	private TextView mTvDetermine;
	private TagCloudLayout mXmFaultInfoTab; // 标签体
	/**
	 * Filled by the flag 2 response; tag clicks flip each item's isSelector and getFault reads
	 * those flags when the order is built.
	 */
	private ArrayList<FaultDescriptionBean.Items> faultTags;
	
	/**
	 * Built by getFault from the selected tag names; sendRequest empties it first so a second
	 * submit does not repeat the tags of the first.
	 */
	private String fault = "";

	private String remarkStr;

	/**
	 * Created on the first tap of either time view and reused after that, so a later tap shows the
	 * same dialog instance.
	 */
	private DateTimeDialog dateTimeDialog;

	/** 服务电话 */
    private String phone;
    private TextView mTv;
    private RelativeLayout timeLayout;
    
    private TextView xmFaultAddress;
    private String provinceId;
    private String suId;
    private LinearLayout llSeviceAddress;
    private TextView tvSelectorSeviceMsg;
    /**
     * Contact and address for the order; submit refuses to proceed while it is null.
     */
    private MyAddressModel myAddressModel;


	/**
	 * Reads the Province, suId and phone extras before building views, then starts the tag
	 * request, whose answer comes back later through onSuccess.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_fault_details);
		Intent intent = getIntent();
		provinceId = intent.getStringExtra("Province");
		suId = intent.getStringExtra("suId");
		phone = intent.getStringExtra("phone");
		initView();
		sendRequestFaultDescription();
		ExitManager.getInstance().addActivity(this);
		// With a stored default address, its fields are copied one by one into a new
		// MyAddressModel, so an order can go out without opening the address list.
		if (BaseSharedPreferences.getInstance(this).getIsDefault()) {
			myAddressModel=new MyAddressModel();
			llSeviceAddress.setVisibility(View.VISIBLE);
			tvSelectorSeviceMsg.setVisibility(View.GONE);
			// Linkman and phone are joined with three spaces here, while onResume and
			// onActivityResult join them with two.
			mXmFaultInfoCall_phone.setText(XMApplication.getDefaultAddress().getLinkman() + "   "+ XMApplication.getDefaultAddress().getLinkphone());
			xmFaultAddress.setText(XMApplication.getDefaultAddress().getProvincename()+ XMApplication.getDefaultAddress().getCityname() + XMApplication.getDefaultAddress().getDistrictname() + XMApplication.getDefaultAddress().getDetail());
			myAddressModel.setCsid(XMApplication.getDefaultAddress().getCsid());
			myAddressModel.setProvinceName(XMApplication.getDefaultAddress().getProvincename());
			myAddressModel.setCityName(XMApplication.getDefaultAddress().getCityname());
			myAddressModel.setDistrictName(XMApplication.getDefaultAddress().getDistrictname());
			myAddressModel.setDetail(XMApplication.getDefaultAddress().getDetail());
			myAddressModel.setAddressabb(XMApplication.getDefaultAddress().getAddressabb());
			myAddressModel.setLongitude(XMApplication.getDefaultAddress().getLongitude());
			myAddressModel.setLatitude(XMApplication.getDefaultAddress().getLatitude());
			myAddressModel.setLinkman(XMApplication.getDefaultAddress().getLinkman());
			myAddressModel.setLinkphone(XMApplication.getDefaultAddress().getLinkphone());
		} else {
			// Without a default the address block stays hidden and myAddressModel stays null until
			// the user picks an address.
			llSeviceAddress.setVisibility(View.GONE);
		}
	}

	/**
	 * 维修描述(标签)
	 */
	private void sendRequestFaultDescription()
	{
		final String url = "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/GetFaultTagList";
		Map<String, String> params = new HashMap<String, String>();
		// Posts an empty parameter map; flag 2 routes the answer to the tag branch of onSuccess.
		OKHttpUtils.postAsync(this, url, params, this, true, 2);
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		// This layout and the time text view inside it both open the same date dialog.
		timeLayout = (RelativeLayout) findViewById(R.id.xm_fault_info_service_time_layout);
		timeLayout.setOnClickListener(this);
		ImageView xmCommonBack = (ImageView) findViewById(R.id.xm_common_back);
		mXmFaultInfoCall = (RelativeLayout) findViewById(R.id.xm_fault_info_call);
		mCall = (LinearLayout) findViewById(R.id.call);
		mXmFaultInfoCall_phone = (TextView) findViewById(R.id.xm_fault_info_call_phone);
		mXmFaultInfoService_address = (TextView) findViewById(R.id.xm_fault_info_service_address);
		mTv = (TextView) findViewById(R.id.tv); 
		mXmFaultInfoService_time = (TextView) findViewById(R.id.xm_fault_info_service_time);
		mXmFaultPeople = (TextView) findViewById(R.id.xm_fault_people);
		mTvContactMaster = (TextView) findViewById(R.id.tv_contact_master);
		mXmFaultMileagefee = (EditText) findViewById(R.id.xm_fault_mileagefee);
		etFaultDescription = (ContainsEmojiEditText) findViewById(R.id.et_fault_description);
		mXmFaultInfoTab = (TagCloudLayout) findViewById(R.id.xm_fault_info_tab);
		mTvDetermine = (TextView) findViewById(R.id.tv_determine);
		xmCommonTitleTv = (TextView) findViewById(R.id.xm_common_title_tv);
		llSeviceAddress=(LinearLayout)findViewById(R.id.ll_sevice_address);
		xmFaultAddress=(TextView)findViewById(R.id.xm_fault_address);
		tvSelectorSeviceMsg=(TextView)findViewById(R.id.tv_selector_sevice_msg);
		TextView tvMoleName = (TextView) findViewById(R.id.tv_mole_name);
		//设置界面默认值
		tvMoleName.setText(SelectEquiActivity.BRAND_MODEL);
		mXmFaultPeople.setText(MaintinEngneerAdapter.ENGNEERNAME);
		xmCommonTitleTv.setText("维修详情");

		//设置监听
		xmCommonBack.setOnClickListener(this);
		mTvContactMaster.setOnClickListener(this);
		mCall.setOnClickListener(this);
		mTvDetermine.setOnClickListener(this);
		mXmFaultInfoService_time.setOnClickListener(this);

		etFaultDescription.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
					// 解决scrollView中嵌套EditText导致不能上下滚动的问题
					v.getParent().requestDisallowInterceptTouchEvent(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// On lift or cancel the parent may intercept again, so the outer scroll works
					// once the finger leaves the field.
					v.getParent().requestDisallowInterceptTouchEvent(false);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
				// Returning false leaves normal EditText handling in place; the listener only
				// changes whether the parent may intercept.
				return false;
			}
		});
	}
	
	

	/**
	 * 维修提交请求
	 */
	private void sendRequest(String remark){
		final String url = "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/SubmitMaintenance";
		// Reset before getFault appends to it.
		fault = "";
		//获取选择器中的值
		getFault();

		Map<String,String> params = new HashMap<String,String>();
		// User id and token come from shared preferences.
		params.put("uid", BaseSharedPreferences.getInstance(this).getsUid());
		params.put("token", BaseSharedPreferences.getInstance(this).getToken());
		params.put("serverType", "2");
		// The keys named with Id carry the province, city and district names held in
		// myAddressModel.
		params.put("provinceId", myAddressModel.getProvinceName());
		params.put("cityId", myAddressModel.getCityName());
		params.put("districtId", myAddressModel.getDistrictName());
		params.put("detail", myAddressModel.getDetail());
		params.put("linkman", myAddressModel.getLinkman());
		params.put("linkPhone", myAddressModel.getLinkphone());
		// Model, type and brand ids come from shared preferences, with an empty string when a key
		// is missing.
		params.put("modelId", BaseSharedPreferences.getInstance(this).getSP().getString("DeviceModel", ""));
		params.put("deviceTypeId", BaseSharedPreferences.getInstance(this).getSP().getString("TypeId", ""));
		params.put("brandId", BaseSharedPreferences.getInstance(this).getSP().getString("BrandId", ""));

		params.put("pcId", "");
		params.put("suId", suId);

		// The picked time ends in the hour, so ":00" adds the minutes. "Y-M-D 09" is
		// sent as "Y-M-D 09:00".
		params.put("strverTime", mXmFaultInfoService_time.getText().toString()+":00");
		params.put("productId", "");
		/** 里程费 */
		params.put("mileageCost", mXmFaultMileagefee.getText().toString());
		params.put("pcId", "");
		params.put("useIntergal", "0");
		// From onClick the remark is never empty, since submit stops on a blank description; the
		// tag string is then followed by a comma and the remark.
		if (AppUtil.isEmpty(remark)) {
			params.put("fault", fault);
		} else {
			params.put("fault", fault + "," +remark);
		}

		//csId 服务地址的index
		params.put("csId", myAddressModel.getCsid());
		// Flag 1 routes the answer to the order branch of onSuccess.
		OKHttpUtils.postAsync(this, url, params, this, true, 1);
	}

	protected void onResume() {
		// The static model is a hand-off from AddAddressActivity; while it is set, every resume
		// copies it into myAddressModel and the visible text.
		if(AddAddressActivity.addressModel != null){
			myAddressModel = AddAddressActivity.addressModel;
			llSeviceAddress.setVisibility(View.VISIBLE);
			mXmFaultInfoCall_phone.setText(String.valueOf(myAddressModel.getLinkman()) + "  "+ myAddressModel.getLinkphone());
			xmFaultAddress.setText(String.valueOf(myAddressModel.getProvinceName()) + myAddressModel.getCityName() + myAddressModel.getDistrictName() + myAddressModel.getDetail());
			tvSelectorSeviceMsg.setVisibility(View.GONE);
		}
		super.onResume();
		// Page tracking starts here and ends in onStop under the same page name.
		MobclickAgent.onPageStart("维修订单");
	}
	
	protected void onStop() {
		super.onStop();
		MobclickAgent.onPageEnd("维修订单");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Submit checks run in order: address, time, mileage fee, description. The first one that
	 * fails shows its toast and leaves the switch, so no request is sent.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.xm_common_back: // 返回
			this.finish();
			break;
		case R.id.tv_determine: // 下单
			if (myAddressModel == null) {
                ToastUtils.getInstance().makeText(this, "请选择联系信息");
                break;
            }
            // The time text still matches the placeholder until onSelected writes a date into it.
            if(mXmFaultInfoService_time.getText().equals("请选择服务时间")){
                ToastUtils.getInstance().makeText(this, "请选择服务时间");
                Log.d("akjdhfsahfs", mXmFaultMileagefee.getText().toString());
                break;
            }if(mXmFaultMileagefee.getText().toString().equals("")){
                ToastUtils.getInstance().makeText(this, "请输入里程费");
                break;
            }if(etFaultDescription.getText().toString().trim().equals("")){
                ToastUtils.getInstance().makeText(this, "请描述您的机器故障");
                break;
            }
            remarkStr = etFaultDescription.getText() .toString().trim();
			sendRequest(remarkStr);
			break;
		case R.id.xm_fault_info_call:
			// The static hand-off is cleared before the list opens, so the next onResume cannot
			// overwrite the picked address with an older one.
			AddAddressActivity.addressModel= null;
			Intent addressIntent = new Intent(FaultInfoActivity.this,MyAddressActivity.class);
            addressIntent.putExtra("tag","selector");
            // Request code 6; onActivityResult handles a result code of 6.
            startActivityForResult(addressIntent,6);
            break;
		case R.id.call:
			AddAddressActivity.addressModel= null;
			Intent addressListIntent = new Intent(FaultInfoActivity.this,MyAddressActivity.class);
            addressListIntent.putExtra("tag","selector");
            startActivityForResult(addressListIntent,6);
			break;
		case R.id.xm_fault_info_service_time_layout:
			if (dateTimeDialog == null) {
				dateTimeDialog = new DateTimeDialog(FaultInfoActivity.this, FaultInfoActivity.this, 3);
			}
			dateTimeDialog.show();
			break;
		case R.id.xm_fault_info_service_time:
			if (dateTimeDialog == null) {
				dateTimeDialog = new DateTimeDialog(FaultInfoActivity.this, FaultInfoActivity.this, 3);
			}
			dateTimeDialog.show();
			break;
		case R.id.tv_contact_master:
			createCallDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 6 is handled; the address is read from a Bundle extra named
		// address holding a serialized MyAddressModel under the same key.
		switch(resultCode)
		{
			case 6:
				Bundle bundle = data.getBundleExtra("address");
				myAddressModel = (MyAddressModel) bundle.getSerializable("address");
				llSeviceAddress.setVisibility(View.VISIBLE);
				mXmFaultInfoCall_phone.setText(String.valueOf(myAddressModel.getLinkman()) + "  "+ myAddressModel.getLinkphone());
				xmFaultAddress.setText(String.valueOf(myAddressModel.getProvinceName()) + myAddressModel.getCityName() + myAddressModel.getDistrictName() + myAddressModel.getDetail());
				tvSelectorSeviceMsg.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onSuccess(String json, int flag) {
		Log.i("什么鬼",json.toString());
		switch (flag) {
		case 1: // 维修下单
			// Only a code of "1" opens payment, using order id, net price and order type from the
			// first item and passing the whole bean as product; any other code does nothing.
			ConfirmOrderBean confirmBean = JSON.parseObject(json, ConfirmOrderBean.class);
			if (confirmBean.code.equals("1")) {
				Intent intent = new Intent(FaultInfoActivity.this, PayActivity.class);
				intent.putExtra("obId", confirmBean.items.get(0).obId); //订单ID
				intent.putExtra("money", confirmBean.items.get(0).netPrice); //总金额
				intent.putExtra("obType", confirmBean.items.get(0).obType); //下单类型
				intent.putExtra("product", confirmBean); //实体
				startActivity(intent);
			}
			break;
		case 2: // 描述
			FaultDescriptionBean faultDescriptionBean = JSON.parseObject(json, FaultDescriptionBean.class);
			// faultTags stays null until this response arrives. getFault then returns early, so an
			// order can be sent with no tags.
			faultTags = faultDescriptionBean.items;
			// The adapter is built on the faultTags list itself, so toggling an item and calling
			// setNotictyChange with the same list redraws the new state.
			final TagFaultAdapter tagFaultAdapter = new TagFaultAdapter(FaultInfoActivity.this, R.layout.xm_tagview_item, R.id.xm_tagview_item_text, faultTags);
			mXmFaultInfoTab.setAdapter(tagFaultAdapter);

			mXmFaultInfoTab.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
				@Override
				public void itemClick(int position) {
					// Each tap flips the tag's flag: a first tap selects it and a second tap
					// deselects it.
					boolean isSelector = faultTags.get(position).isSelector;
					if (isSelector) {
						faultTags.get(position).isSelector = false;
						tagFaultAdapter.setNotictyChange(faultTags);
					} else {
						faultTags.get(position).isSelector = true;
						tagFaultAdapter.setNotictyChange(faultTags);
					}
				}
			});

			break;


		default:
			break;
		}

	}

	/**
	 * A failed tag or order request leaves the screen unchanged.
	 */
	@Override
	public void onFailure(Request request, Exception ex, int flag) {

	}

	/**
	 * 获取描述值
	 */
	private void getFault() {
		// 标签列表尚未加载成功时没有可选的描述
		if (faultTags == null) {
			return;
		}
		// Appends names in list order, each followed by the separator character. Example: tags A,
		// B, C with A and C selected give A, separator, C, separator.
		for (int i = 0; i < faultTags.size(); i++) {
			if (faultTags.get(i).isSelector) {
				fault = fault + faultTags.get(i).faultTagName+"л";
			}
		}

	}

	@Override
	public void onSelected(String year, String month, String day, String hour) {
		// The text has the form "year-month-day hour". sendRequest appends the minutes to it, and
		// the submit check compares it with the placeholder.
		mXmFaultInfoService_time.setText(year + "-" + month + "-" + day +" "+hour);
	}

	/**
	 * 判断所选服务时间是否晚于当前时间
	 */
	private boolean judgeTime(String years, String months, String day,
			String minute) {
		// Android's Time keeps month as 0 to 11, which is why each month comparison adds 1.
		Time t = new Time("GMT+8");
		// The hour value is taken as the text before the first colon.
		String[] split = minute.split(":");
		String min = split[0];
		Log.d("当前时间", t.hour + "");
		t.setToNow();
		Boolean flag = false;
		// The first branch covers the same day and compares hours. The others accept a later year,
		// a later month in the same year, or a later day in the same month. Anything else returns
		// false.
		if((Integer.parseInt(years) == t.year && Integer.parseInt(months) == t.month+1) && (Integer.parseInt(day) == t.monthDay && Integer.parseInt(min) > t.hour+8)){	
			flag = true;
		}else if(Integer.parseInt(years) > t.year){
			flag = true;
		}else if(Integer.parseInt(years) == t.year && Integer.parseInt(months) > t.month+1 ){
			flag = true;
		}else if(Integer.parseInt(years) == t.year && Integer.parseInt(months) == t.month+1 && Integer.parseInt(day) > t.monthDay ){
			flag = true;
		}
		
		return flag;
	}    
	
	/**
     * 联系店主
     */
    private void createCallDialog() {
        // The dialog is built in its call mode; the window blurs what lies behind it, and a touch
        // outside closes it.
        final OrderCancelDialog cancelDialog = new OrderCancelDialog(FaultInfoActivity.this, R.style.order_dialog, "call");
        Window dialogWindows = cancelDialog.getWindow();
        dialogWindows.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        cancelDialog.setCanceledOnTouchOutside(true);
        cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
            @Override
            public void think() { //再想想
                cancelDialog.dismiss();
            }

            @Override
            public void sure() { // 拨打
            	cancelDialog.dismiss();
                // ACTION_CALL places the call at once to the phone extra read in onCreate, which
                // on Android needs the CALL_PHONE permission.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phone));
                startActivity(phoneIntent);
            }
        });
        cancelDialog.show();
    }

}
