package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.SelectBrandModelActivity;
import com.misavex.activity.person.AddDeviceActivity;
import com.misavex.activity.person.MyDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 12: my devices and my service addresses. */
@RunWith(RobolectricTestRunner.class)
public class DevicesAddressesTest {
	private String uid;

	@Before
	public void setUp() {
		TestHelper.backend();
		uid = TestHelper.login(RuntimeEnvironment.getApplication());
	}

	/** Job 1: the device list, adding one through SelectBrandModelActivity, deleting one. */
	@Test
	public void devicesListAddDelete() {
		final MyDeviceActivity list = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.activity_mydevice_lv);
		assertTrue(TestHelper.waitFor(rows(lv, 1)));
		assertTrue(TestHelper.texts(lv).contains("大众朗逸\nLSVAU2180N2000001"));
		list.getSetBtn().performClick();
		assertEquals(AddDeviceActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		final AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		add.findViewById(R.id.activity_device_add_save_btn).performClick();
		assertEquals("品牌名称不能为空", toast());
		add.findViewById(R.id.activity_device_add_brand_layout).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals("add", pick.getStringExtra("tag"));
		SelectBrandModelActivity select = Robolectric.buildActivity(SelectBrandModelActivity.class, pick).setup().get();
		final ListView brands = (ListView) select.findViewById(R.id.xm_expand_parent_list);
		ListView models = (ListView) select.findViewById(R.id.xm_expand_child_list);
		assertTrue(TestHelper.waitFor(rows(brands, 3)));
		brands.performItemClick(null, 1, 1);
		models.performItemClick(null, 0, 0);
		assertEquals(10, shadowOf(select).getResultCode());
		shadowOf(add).receiveResult(pick, 10, shadowOf(select).getResultIntent());
		((EditText) add.findViewById(R.id.activity_device_add_device_et)).setText("VIN123");
		add.findViewById(R.id.activity_device_add_save_btn).performClick();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && TestHelper.texts(d.getWindow().getDecorView()).contains("继续添加设备");
			}
		}));
		assertTrue(devices().contains("丰田卡罗拉VIN123"));

		final MyDeviceActivity again = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
		final ListView lv2 = (ListView) again.findViewById(R.id.activity_mydevice_lv);
		assertTrue(TestHelper.waitFor(rows(lv2, 2)));
		assertTrue(TestHelper.texts(lv2).contains("丰田卡罗拉\nVIN123"));
		lv2.getChildAt(0).findViewById(R.id.activity_mydevice_list_item_delete_layout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(TestHelper.texts(confirm.getWindow().getDecorView()).contains("确定删除该设备？"));
		confirm.findViewById(R.id.activity_order_dialog_sure_btn).performClick();
		assertTrue(TestHelper.waitFor(rows(lv2, 1)));
		assertEquals(1, devices().size());
	}

	/** The user's devices on the backend, as brand+model+VIN. */
	private List<String> devices() {
		List<String> out = new ArrayList<String>();
		for (JSONObject d : TestHelper.backend().store().records("devices")) {
			if (uid.equals(d.getString("_uid"))) {
				out.add(d.getString("brandName") + d.getString("modelName") + d.getString("engineNumber"));
			}
		}
		return out;
	}

	private static Callable<Boolean> rows(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n;
			}
		};
	}

	/** The text of the latest (custom-view) toast. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_content)).getText().toString();
	}
}
