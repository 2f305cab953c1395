package com.misavex;

import android.content.Context;

import com.misavex.activity.application.XMApplication;
import com.misavex.activity.person.AddAddressActivity;
import com.misavex.bean.DefaultAddressBean;
import com.misavex.bean.ShopInfo;
import com.misavex.utils.BaseSharedPreferences;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Base of the tests: every test starts logged out, with no chosen address and an empty cart. The app keeps
 * these in static fields, which outlive a test in the same JVM.
 */
public abstract class AppCase {
	/** The application, where the app wants a context. */
	protected Context context;

	@Before
	public void resetAppState() {
		context = RuntimeEnvironment.getApplication();
		BaseSharedPreferences.getInstance(context).removeAll();
		XMApplication.setDefaultAddress(new DefaultAddressBean.Items());
		XMApplication.setGlobalShopCars(new ArrayList<ShopInfo>());
		AddAddressActivity.addressModel = null;
	}
}
