/*
 * Shows the maintenance plan screen: two CommonFragment tabs in a ViewPager, a bottom bar with
 * totals, and a popup list of cart items. The cart is the application-wide list
 * XMApplication.getGlobalShopCars(). Fragments report changes through dataChangeCallBack, and the
 * popup adapter reports them through ShopCarHanlder messages. After each change, calculateAmount
 * and calculateNumber rebuild the totals, and updataAttr writes them to both the bottom bar and
 * the popup. Product defaults are fetched with request flag 1 and the cart is verified with flag
 * 2, and onSuccess branches on that flag.
 */
package com.misavex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.activity.application.XMApplication;
import com.misavex.adapter.MaintinPagerAdapter;
import com.misavex.adapter.ShopCarAdapter;
import com.misavex.adapter.SyLinearLayoutManager;
import com.misavex.base.BaseActivity;
import com.misavex.bean.CommiShopBean;
import com.misavex.bean.Orderbean;
import com.misavex.bean.ShopCarBean;
import com.misavex.bean.ShopInfo;
import com.misavex.fragment.CommonFragment;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.http.OKHttpUtils;
import com.misavex.imp.OnDataChangeCallBack;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.PagerSlidingTabStrip;
import com.misavex.view.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 保养方案页面
 */
public class MaintainActivity extends BaseActivity implements View.OnClickListener,OnDataChangeCallBack,View.OnTouchListener,ResultCallBack
{
	private TextView mMaintinPriseTotal,mMaintinNumberTotal;//总价格，总数
	private TextView mPopTotal,mPopTotalNumber;//总价格，总数
	private TextView mMaintinBrandModel,mMaintinTitle;//设备名称,标题
	private ViewPager mMaintinViewpger;
	private PopupWindow popupWindow;
	private RecyclerView mPopListView;
    private PagerSlidingTabStrip mMaintinPagerTab;
	private ShopCarHanlder shopCarHanlder;
	private ShopCarAdapter shopCarAdapter;
	/**
	 * Static, so it outlives the activity; onCreate compares it with the incoming suId to decide
	 * whether the existing cart can be reused.
	 */
	public static String maintintSuId="";
	private List<Fragment> fragments;
	/**
	 * Set in onCreate to whether the previously stored model equals
	 * SelectEquiActivity.BRAND_MODEL.
	 */
	public static boolean isBrandModel=false;
	/**
	 * Holds the model seen by the previous onCreate; being static, it survives between launches of
	 * this screen.
	 */
	public static String mBrandModel="";
	private LoadingDialog loadingDialog;
	private String suid;
	private LinearLayout bottomLayout;
	private ImageView dialogImag,closeImag;
	private RelativeLayout dialogLayout;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xm_maintin_select_model);
        // Also sent as "suid" when the cart is verified; if the extra is absent this is null, the
        // comparison below fails and the cart is reloaded.
        suid=getIntent().getStringExtra("suId");
        loadingDialog=new LoadingDialog(this);
        // Must run before the branch below: initadapter needs mPopListView and shopCarHanlder, and
        // updataAttr needs the total TextViews, all created here.
        initView();
       System.out.println(mBrandModel+"机型");
       // The comparison must happen before the next assignment overwrites mBrandModel with the
       // current model.
       if(mBrandModel.equals(SelectEquiActivity.BRAND_MODEL))
       {//如果品牌机型一样就不移除
    	   isBrandModel=true;
       }else{
    	   isBrandModel=false;
       }
		mBrandModel=SelectEquiActivity.BRAND_MODEL;
		// The cart is reused only when both the service station and the model are unchanged; if
		// the reused cart is empty nothing is bound and the totals stay blank.
		if(maintintSuId.equals(suid)&&isBrandModel)
		{//防止没有跟换服务站点，没有从选择服务商进来的情况，防止加载多次数据请求
			if(!XMApplication.getGlobalShopCars().isEmpty())
			{
				initadapter(XMApplication.getGlobalShopCars());
				updataAttr(calculateAmount(),calculateNumber());
			}
		}else
		{
			// A changed station or model discards the old cart before defaults are fetched.
			XMApplication.getGlobalShopCars().clear();
			loadProductData();
		}
		setBrandModel();
       ExitManager.getInstance().addActivity(this);
    }
    /**
     * The adapter is created once and bound to the list passed in; later calls ignore items and
     * only notify, which works because every caller passes the same global list.
     */
    private void initadapter(List<ShopInfo> items)
    {
		if(shopCarAdapter!=null)
		{
			shopCarAdapter.notifyDataSetChanged();
		}else
		{
			shopCarAdapter=new ShopCarAdapter(items,shopCarHanlder);
			mPopListView.setAdapter(shopCarAdapter);
		}
	}
	/**
	 * Posts the device model, province and area code with flag 1; the loading dialog shown here is
	 * dismissed by onSuccess or onFailure.
	 */
	private void loadProductData() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<>();
		params.put("deviceModel", BaseSharedPreferences.getInstance(this).getSP().getString("DeviceModel", ""));//设备首选型号
		params.put("provinceId", getIntent().getStringExtra("Province"));//省份id
		params.put("areaCode", MaintinEngineerActivity.areaCode);//市级id
		OKHttpUtils.postAsync(this, "https://api.repair.example/api2.0/SEVALOAPI.svc/Json/ProductDefault", params, this, true, 1);
	}
	private void initView()
    {
		mMaintinViewpger=(ViewPager) findViewById(R.id.xm_maintin_viewpager);
	    findViewById(R.id.xm_common_back).setOnClickListener(this);
        mMaintinPagerTab=(PagerSlidingTabStrip) findViewById(R.id.xm_maintin_pagertab);
        mMaintinNumberTotal=(TextView) findViewById(R.id.xm_maintin_bottom_number_total);
        mMaintinPriseTotal=(TextView) findViewById(R.id.xm_maintin_bottom_prise_total);
        mMaintinTitle=(TextView) findViewById(R.id.xm_common_title_tv);
        mMaintinBrandModel=(TextView) findViewById(R.id.xm_maintin_brand_model);
        mMaintinTitle.setText("保养信息");
        fragments=new ArrayList<Fragment>();
        // Fragment types 1 and 2 pair by index with the two tab titles below, so both orders must
        // match.
        fragments.add(new CommonFragment(1, this));
        fragments.add(new CommonFragment(2, this));
        String[] strings=new String[]{"常规保养","自主保养"};
        mMaintinViewpger.setAdapter(new MaintinPagerAdapter(getSupportFragmentManager(), fragments, strings));
        setPagerTabAttr();
        setPopWindowAttr();
        findViewById(R.id.xm_maintin_shopcar_rl).setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.xm_maintain_bottom_layout);
		bottomLayout.setVisibility(View.VISIBLE);
		bottomLayout.setOnClickListener(this);
		dialogImag = (ImageView) findViewById(R.id.dialog_maintain_tip_back_imag);
		dialogImag.setOnClickListener(this);
		dialogLayout = (RelativeLayout) findViewById(R.id.dialog_maintain_tip_layout);
		closeImag = (ImageView) findViewById(R.id.dialog_maintain_tip_close_imag);
		closeImag.setOnClickListener(this);
    }
    private void setBrandModel() 
    {//设置保养还是维修设备
    	// TYPE 1 labels the device for maintenance; any other value labels it for repair.
    	if (MainActivityFragment.TYPE==1) 
    	{
			mMaintinBrandModel.setText("保养设备"+"  "+SelectEquiActivity.BRAND_MODEL);
		}else
			mMaintinBrandModel.setText("维修设备"+"  "+SelectEquiActivity.BRAND_MODEL);
    	mBrandModel=SelectEquiActivity.BRAND_MODEL;
	}
    private void setPagerTabAttr() 
    {//设置PagertabStrip的相关属性
        mMaintinPagerTab.setViewPager(mMaintinViewpger);
        // The indicator is 2dp high, converted to pixels for this display.
        mMaintinPagerTab.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics()));
        mMaintinPagerTab.setTextSize(AppUtil.dip2px(this, 15));
        mMaintinPagerTab.setIndicatorColorResource(R.color.xm_theme_color);
        mMaintinPagerTab.setSelectedTextColorResource(R.color.xm_theme_color);
        mMaintinPagerTab.setTextColorResource(R.color.xm_black);
        mMaintinPagerTab.setUnderlineColorResource(R.color.xm_main_background);
        mMaintinPagerTab.setBackgroundResource(R.color.xm_white);
	}
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// While isCommit stays true, every resume refetches defaults; the totals set here reflect
    	// the current cart until the async response replaces it.
    	if(ConfirmOrderActivity.isCommit)
    	{
    		loadProductData();
    		updataAttr(calculateAmount(), calculateNumber());
    	}
		MobclickAgent.onPageStart("保养信息");
    }
	@Override
	protected void onStop()
	{
		super.onStop();
		MobclickAgent.onPageEnd("保养信息");
	}
	private void setPopWindowAttr() 
    {
		// The popup is focusable, so it takes input while shown; touching its root view dismisses
		// it through onTouch.
		View mPopView=getLayoutInflater().inflate(R.layout.xm_maintin_pop,null);
		mPopView.setOnTouchListener(this);
		popupWindow=new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopListView=(RecyclerView) mPopView.findViewById(R.id.xm_maintin_pop_recyclerView);
		mPopTotal=(TextView) mPopView.findViewById(R.id.xm_maintin_bottom_prise_total);
		mPopTotalNumber=(TextView) mPopView.findViewById(R.id.xm_maintin_bottom_number_total);
		mPopView.findViewById(R.id.xm_maintin_bottom_commit).setOnClickListener(this);
		mPopTotal.setOnClickListener(this);
		mPopListView.setItemAnimator(new DefaultItemAnimator());
		mPopListView.getItemAnimator().setRemoveDuration(50);
		mPopListView.setLayoutManager(new SyLinearLayoutManager(this));
		// Created here so it already exists when initadapter hands it to ShopCarAdapter.
		shopCarHanlder=new ShopCarHanlder();
		// The screen's commit button and the popup's commit button share this id, so both reach
		// the same onClick case.
		findViewById(R.id.xm_maintin_bottom_commit).setOnClickListener(this);
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch (v.getId()) 
		{
		// All three tip-related ids hide both the tip dialog and the bottom layout.
		case R.id.dialog_maintain_tip_back_imag:
			dialogLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			break;
		case R.id.dialog_maintain_tip_close_imag:
			dialogLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			break;
		case R.id.xm_maintin_shopcar_rl:
			// Anchored to the commit button's window at the top with zero offsets.
			popupWindow.showAtLocation((View) findViewById(R.id.xm_maintin_bottom_commit),Gravity.TOP, 0, 0);
			break;
		case R.id.xm_maintin_bottom_commit:
			// Verification is sent only for a non-empty cart; otherwise the user gets a toast.
			if(!XMApplication.getGlobalShopCars().isEmpty())
			{
				commitShopCar();
			}else
				ToastUtils.getInstance().makeText(this, "请先选择商品");
			break;
		case R.id.xm_maintain_bottom_layout:
			dialogLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			break;
		}
	}
	@SuppressLint("HandlerLeak")
	public class ShopCarHanlder extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 0://添加到购物车
				ShopInfo shopInfo=(ShopInfo) msg.obj;
				for (Fragment fragment : fragments)
					((CommonFragment)fragment).updataListData(shopInfo.productId,shopInfo.quantity);
			    updataAttr(calculateAmount(),calculateNumber());
				break;
			case 4:
				shopCarAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	@Override
	public void dataChangeCallBack(ShopInfo shopCarbean, int position) 
	{//用来给底部和Popwin中的数据进行刷新
		if(XMApplication.getGlobalShopCars().size()==0)
		{
		XMApplication.getGlobalShopCars().add(shopCarbean);
		updataAttr(calculateAmount(),calculateNumber());
		initadapter(XMApplication.getGlobalShopCars());
		}else
		{
			for(int i=0;i<XMApplication.getGlobalShopCars().size();i++)
			{
				String id=XMApplication.getGlobalShopCars().get(i).productId;
				if(shopCarbean.productId.equals(id))
				{
					if(shopCarbean.quantity.equals("0"))
					{
						// Returning right after the removal keeps the loop from running on shifted
						// indices.
						XMApplication.getGlobalShopCars().remove(i);
						updataAttr(calculateAmount(),calculateNumber());
						if(shopCarAdapter==null)
						{
							initadapter(XMApplication.getGlobalShopCars());
						}else
						{
							shopCarAdapter.notifyDataSetChanged();
						}
						return;
					}
					XMApplication.getGlobalShopCars().set(i,shopCarbean);
					updataAttr(calculateAmount(),calculateNumber());
					if(shopCarAdapter==null)
					{
						initadapter(XMApplication.getGlobalShopCars());
					}else
					{
						shopCarAdapter.notifyDataSetChanged();
					}
					return;
				}
			}
			XMApplication.getGlobalShopCars().add(shopCarbean);
			updataAttr(calculateAmount(),calculateNumber());
			if(shopCarAdapter==null)
			{
				initadapter(XMApplication.getGlobalShopCars());
			}else
			{
				shopCarAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returns false so the touch still reaches other handlers; only the popup root dismisses.
		switch (v.getId()) 
		{
		case R.id.xm_pop_root://弹窗里面的布局
			popupWindow.dismiss();
			break;
		}
		return false;
	}
	@Override
	public void onSuccess(String json, int flag) 
	{
		switch (flag) 
		{
		case 1://获取到商品数据
          // clear and addAll keep the same list object, so the existing adapter still sees the new
          // items.
          ShopCarBean shopCarBean=JSON.parseObject(json, ShopCarBean.class);
          XMApplication.getGlobalShopCars().clear();
          XMApplication.getGlobalShopCars().addAll(shopCarBean.items);
          initadapter(XMApplication.getGlobalShopCars());
          updataAttr(calculateAmount(), calculateNumber());
			break;
		case 2://准备提交订单
            Log.e("arg0", "res"+json);
			Orderbean orderbean = JSON.parseObject(json,Orderbean.class);
			// Only code "1" opens the confirm screen with the raw response; any other code just
			// closes the loading dialog.
			if(orderbean.getCode().equals("1")) {
				Intent intent=new Intent(MaintainActivity.this,ConfirmOrderActivity.class);
				intent.putExtra("orderdata",json);
				startActivity(intent);
			}
			break;
		}
		// Reached for both flags, closing the dialog shown before either request.
		loadingDialog.dismiss();
	}
	@Override
	public void onFailure(Request request, Exception e, int flag) 
	{
		// Clearing the stored station makes a later onCreate with a non-empty suId fetch the
		// defaults again.
		maintintSuId="";
		loadingDialog.dismiss();
	}
	@SuppressLint("NewApi")
	private void commitShopCar() 
    {
		loadingDialog.show();
		CommiShopBean shopBean=new CommiShopBean();
		// The whole global cart is serialized to a JSON string under "productList".
		shopBean.productList=XMApplication.getGlobalShopCars();
		Map<String, String> params=new HashMap<String, String>();
		params.put("modelId", BaseSharedPreferences.getInstance(this).getSP().getString("DeviceModel", ""));//设备首选型号
		params.put("provinceId", getIntent().getStringExtra("Province"));//省份id
		params.put("productList",JSON.toJSONString(shopBean));
		params.put("areaCode", MaintinEngineerActivity.areaCode);//市级id
		params.put("suid", suid);
		params.put("uid", BaseSharedPreferences.getInstance(this).getsUid());
        Log.e("cod","code"+params.toString());
		OKHttpUtils.postAsync(this, "https://api.repair.example/api2.0/SEVALOAPI.svc/Json/VerifyCart", params, this,true,2);
	}
	private void updataAttr(float totalPrise,int totalNumber) 
    {//更新
		// Float concatenation prints at least one decimal, e.g. 30f shows as "￥30.0" and 12.5f as
		// "￥12.5".
		mMaintinPriseTotal.setText("￥"+totalPrise);
		mPopTotal.setText("￥"+totalPrise);
		mMaintinNumberTotal.setText(totalNumber+"");
		mPopTotalNumber.setText(totalNumber+"");
	}
	public static float calculateAmount()
	{//计算全部的价格
		// Sums price times quantity in float; e.g. items at "12.5"×"2" and "30"×"1" give 55.0. A
		// null or non-numeric price or quantity throws.
		float sum=0;
		for(int i=0;i<XMApplication.getGlobalShopCars().size();i++)
		{
			ShopInfo shopInfo=XMApplication.getGlobalShopCars().get(i);
			sum+=Float.parseFloat(shopInfo.currentPrice)*Integer.parseInt(shopInfo.quantity);
		}
		return sum;
	}
	public static int calculateNumber()
	{//购物车的全部项目的和
		// Counts units, not distinct items: quantities "2" and "1" give 3.
		int sum=0;
		for(int i=0;i<XMApplication.getGlobalShopCars().size();i++)
		{
			ShopInfo shopInfo=XMApplication.getGlobalShopCars().get(i);
			sum+=Integer.parseInt(shopInfo.quantity);
		}
		return sum;
	}
}
