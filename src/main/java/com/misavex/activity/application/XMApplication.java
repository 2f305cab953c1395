/*
 * Holds process-wide state in static fields so any screen can read or replace it: the application
 * Context, the default service address, the cart and two category lists. Getters return the stored
 * objects themselves, so a change made through a returned list is seen by every other reader.
 * Setters swap whole references, and all of these values last only as long as the process.
 */
package com.misavex.activity.application;

import android.app.Application;
import android.content.Context;

import com.misavex.bean.DefaultAddressBean;
import com.misavex.bean.ProductDataBean;
import com.misavex.bean.ShopInfo;

import java.util.ArrayList;
import java.util.List;

/*******************************
 * 作用：全局数据：默认服务地址、购物车、商品分类缓存
 ********************************/
public class XMApplication extends Application {
	private static Context mContext;
	/** 默认服务地址，未获取到时为空白地址 */
	private static DefaultAddressBean.Items defaultAddress = new DefaultAddressBean.Items();
	/** 购物车 */
	private static List<ShopInfo> globalShopCars = new ArrayList<ShopInfo>();
	/** 常规保养分类 */
	private static List<ProductDataBean.Item> maintinParentItems = new ArrayList<ProductDataBean.Item>();
	/** 自主保养分类 */
	private static List<ProductDataBean.Item> independentParentItems = new ArrayList<ProductDataBean.Item>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	/**
	 * 应用的Context，Application未创建时为null
	 */
	public static Context getContext() {
		return mContext;
	}

	public static DefaultAddressBean.Items getDefaultAddress() {
		return defaultAddress;
	}

	/**
	 * Passing null makes later getDefaultAddress calls return null instead of the empty starting
	 * object.
	 */
	public static void setDefaultAddress(DefaultAddressBean.Items defaultAddress) {
		XMApplication.defaultAddress = defaultAddress;
	}

	public static List<ShopInfo> getGlobalShopCars() {
		return globalShopCars;
	}

	/**
	 * This replaces the reference, so a reader that kept the old list does not see the new one.
	 */
	public static void setGlobalShopCars(List<ShopInfo> globalShopCars) {
		XMApplication.globalShopCars = globalShopCars;
	}

	public static List<ProductDataBean.Item> getMaintinParentItems() {
		return maintinParentItems;
	}

	public static void setMaintinParentItems(List<ProductDataBean.Item> maintinParentItems) {
		XMApplication.maintinParentItems = maintinParentItems;
	}

	public static List<ProductDataBean.Item> getIndependentParentItems() {
		return independentParentItems;
	}

	public static void setIndependentParentItems(List<ProductDataBean.Item> independentParentItems) {
		XMApplication.independentParentItems = independentParentItems;
	}
}
