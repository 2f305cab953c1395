/*
 * Robolectric tests for the device and address screens, each run as a freshly registered,
 * signed-in user whose uid filters the backend records. Screens are built with ActivityController,
 * driven by clicks and typed text, and refreshed with pause().resume(). Replies are awaited by
 * polling Callables (count, rowStarts, dialogShowing, closed) through TestHelper.waitFor. Other
 * helpers seed addresses by calling the Store's UserAddAddress handler directly and read back the
 * user's devices and addresses, so results are checked on the backend as well as on screen. The
 * network test reads each screen's private loadDialog field to watch its loading dialog.
 */
package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.FaultInfoActivity;
import com.misavex.activity.SelectBrandModelActivity;
import com.misavex.activity.person.AddAddressActivity;
import com.misavex.activity.person.AddDeviceActivity;
import com.misavex.activity.person.EditAddressActivity;
import com.misavex.activity.person.MyAddressActivity;
import com.misavex.activity.person.MyDeviceActivity;
import com.misavex.bean.MyAddressModel;
import com.misavex.http.HttpAddress;
import com.misavex.view.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Issue 12: my devices and my service addresses. Each test works as a user of its own. */
@RunWith(RobolectricTestRunner.class)
public class DevicesAddressesTest extends AppCase {
	/**
	 * devices() and addresses() keep only the records whose _uid equals this value.
	 */
	private String uid;

	@Before
	public void setUp() {
		uid = TestHelper.signInNewUser(context).getString("uid");
	}

	/** Job 1: the device list (empty view first), adding one through SelectBrandModelActivity, deleting it. */
	@Test
	public void devicesListAddDelete() {
		ActivityController<MyDeviceActivity> c = Robolectric.buildActivity(MyDeviceActivity.class).setup();
		final MyDeviceActivity list = c.get();
		// A new user has no devices, so the empty-data layout has to appear first.
		assertTrue(TestHelper.waitFor(TestHelper.visible(list.findViewById(R.id.activity_mydevice_nodata_layout))));
		list.getSetBtn().performClick();
		assertEquals(AddDeviceActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// Saving with nothing filled stops at the brand check.
		add.findViewById(R.id.activity_device_add_save_btn).performClick();
		assertEquals("品牌名称不能为空", TestHelper.lastToast());
		add.findViewById(R.id.activity_device_add_brand_layout).performClick();
		// The picker is started for a result. Its intent is replayed into
		// SelectBrandModelActivity, and that screen's result is fed back with receiveResult, as
		// the system would deliver it.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectBrandModelActivity select = Robolectric.buildActivity(SelectBrandModelActivity.class, pick).setup().get();
		ListView brands = (ListView) select.findViewById(R.id.xm_expand_parent_list);
		assertTrue(TestHelper.waitFor(count(brands, 3)));
		// Picks the second brand and then its first model, which give the names asserted below.
		brands.performItemClick(null, 1, 1);
		((ListView) select.findViewById(R.id.xm_expand_child_list)).performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		((EditText) add.findViewById(R.id.activity_device_add_device_et)).setText("VIN123");
		add.findViewById(R.id.activity_device_add_save_btn).performClick();
		// A successful save shows a dialog offering to add another device.
		assertTrue(TestHelper.waitFor(dialogShowing("继续添加设备")));
		assertEquals("[丰田卡罗拉VIN123]", devices().toString());

		// The list screen is expected to reload its data on resume.
		c.pause().resume();
		ListView lv = (ListView) list.findViewById(R.id.activity_mydevice_lv);
		assertTrue(TestHelper.waitFor(count(lv, 1)));
		assertTrue(TestHelper.texts(lv).contains("丰田卡罗拉\nVIN123"));
		// Each row has its own delete control, which asks for confirmation in a dialog.
		lv.getChildAt(0).findViewById(R.id.activity_mydevice_list_item_delete_layout).performClick();
		assertTrue(TestHelper.waitFor(dialogShowing("确定删除该设备？")));
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_order_dialog_sure_btn).performClick();
		assertTrue(TestHelper.waitFor(count(lv, 0)));
		assertTrue(devices().isEmpty());
	}

	/**
	 * Job 2: add an address (region from AddressDialog), the list 10 a page with the default marked,
	 * edit, delete, set another as default (the home title follows).
	 */
	@Test
	public void addressesAddListEditDeleteDefault() {
		ActivityController<MyAddressActivity> c = Robolectric.buildActivity(MyAddressActivity.class).setup();
		MyAddressActivity list = c.get();
		final ListView lv = (ListView) list.findViewById(R.id.activity_myaddress_lv);
		assertTrue(TestHelper.waitFor(TestHelper.visible(list.findViewById(R.id.activity_myaddress_nodata_layout))));
		list.getSetBtn().performClick();
		Intent toAdd = shadowOf(list).getNextStartedActivity();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, toAdd).setup().get();
		((EditText) add.findViewById(R.id.activity_address_add_name_et)).setText("王五");
		((EditText) add.findViewById(R.id.activity_address_add_mobile_et)).setText("13912345678");
		add.findViewById(R.id.activity_address_add_area_layout).performClick();
		// Running the looper lets the region dialog appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog region = ShadowDialog.getLatestDialog();
		ViewGroup prin = (ViewGroup) region.findViewById(R.id.activity_select_address_dialog_prin_wv);
		// Scrolls the province wheel down three rows, using the height of its first padding row,
		// which is the height of every row. Idling 200 ms lets WheelView's 60 ms settle run and
		// report the new province, so the city wheel is refilled.
		prin.scrollTo(0, 3 * ((ViewGroup) prin.getChildAt(0)).getChildAt(0).getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		String cities = TestHelper.texts(region.findViewById(R.id.activity_select_address_dialog_city_wv));
		// The city texts are passed as the failure message.
		assertTrue(cities, cities.startsWith("南宁\n") && !cities.contains("广州"));
		region.findViewById(R.id.activity_select_address_dialog_save_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The chosen region is shown with its three names joined by hyphens.
		assertEquals("广西-南宁-青秀区", ((TextView) add.findViewById(R.id.activity_address_add_area_tv)).getText().toString());
		((EditText) add.findViewById(R.id.activity_address_add_address_et)).setText("民族大道1号");
		add.findViewById(R.id.activity_address_add_save_btn).performClick();
		TestHelper.waitForToast("添加地址成功");
		assertTrue(add.isFinishing());
		JSONObject first = addresses().get(0);
		// The trailing "1" is isDefault, so the first address becomes the default.
		assertEquals("王五13912345678广西南宁青秀区民族大道1号1", first.getString("linkman") + first.getString("linkphone")
				+ first.getString("provinceName") + first.getString("cityName") + first.getString("districtName")
				+ first.getString("detail") + first.getString("isDefault"));

		// Ten more addresses seeded on the backend make 11, one more than a page.
		for (int i = 1; i <= 10; i++) {
			addOnBackend("联系人" + i, "详细地址" + i);
		}
		c.pause().resume();
		assertTrue(TestHelper.waitFor(count(lv, 10)));
		// The default address is expected in row 0.
		assertTrue(TestHelper.waitFor(rowStarts(lv, 0, "王五\n13912345678\n广西南宁民族大道1号")));
		// Only the default row's set label is coloured xm_yellow.
		int yellow = list.getResources().getColor(R.color.xm_yellow);
		assertEquals(yellow, setTv(lv, 0).getCurrentTextColor());
		assertFalse(yellow == setTv(lv, 1).getCurrentTextColor());
		// Selecting the last row of the first page loads the second page, giving 11 rows.
		lv.setSelection(9);
		assertTrue(TestHelper.waitFor(count(lv, 11)));

		lv.setSelection(0);
		// Idling lays out the top rows again, so getChildAt(1) is the second address.
		shadowOf(Looper.getMainLooper()).idle();
		lv.getChildAt(1).findViewById(R.id.activity_address_list_item_edit_layout).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		// The model passed in the "address" extra carries the csid used to find the record on the
		// backend.
		MyAddressModel edited = (MyAddressModel) toEdit.getSerializableExtra("address");
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, toEdit).setup().get();
		((EditText) edit.findViewById(R.id.activity_address_add_name_et)).setText("赵六");
		edit.findViewById(R.id.activity_address_add_save_btn).performClick();
		TestHelper.waitForToast("修改地址成功");
		assertEquals("赵六", address(edited.getCsid()).getString("linkman"));
		c.pause().resume();
		assertTrue(TestHelper.waitFor(rowStarts(lv, 1, "赵六\n")));

		// Deleting row 2 leaves 10 of the 11 addresses.
		lv.getChildAt(2).findViewById(R.id.activity_address_list_item_delete_layout).performClick();
		assertTrue(TestHelper.waitFor(dialogShowing("确定删除该地址？")));
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_order_dialog_sure_btn).performClick();
		TestHelper.waitForToast("删除地址成功");
		assertEquals(10, addresses().size());

		ActivityController<MyMainActivity> home = Robolectric.buildActivity(MyMainActivity.class).setup();
		TextView title = (TextView) home.get().findViewById(R.id.xm_main_title);
		// The home title shows the detail of the current default address.
		assertTrue(TestHelper.waitFor(TestHelper.textIs(title, "民族大道1号")));
		HttpAddress.IS_REFRESH = 100;
		lv.getChildAt(1).findViewById(R.id.activity_address_list_item_set_layout).performClick();
		TestHelper.waitForToast("设置默认地址成功");
		// The edited address is now the default, and the list moves it to row 0.
		assertEquals("1", address(edited.getCsid()).getString("isDefault"));
		assertTrue(TestHelper.waitFor(rowStarts(lv, 0, "赵六\n")));
		home.pause().resume();
		// On resume the home title follows the new default.
		assertTrue(TestHelper.waitFor(TestHelper.textIs(title, edited.getDetail())));
	}

	/**
	 * A list load that fails, or is not sent for want of a network, leaves no loading dialog up, and the
	 * address page it missed comes on the next scroll down.
	 */
	@Test
	public void failedOrOfflineLoadsLeaveNoDialog() {
		// 21 addresses make two full pages of 10 plus one row on a third page.
		for (int i = 1; i <= 21; i++) {
			addOnBackend("联系人" + i, "详细地址" + i);
		}
		ActivityController<MyDeviceActivity> dc = Robolectric.buildActivity(MyDeviceActivity.class).setup();
		// Each screen's own loading dialog is read through reflection.
		Dialog deviceDialog = loading(dc.get());
		assertTrue(TestHelper.waitFor(closed(deviceDialog)));
		MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		Dialog addressDialog = loading(list);
		ListView lv = (ListView) list.findViewById(R.id.activity_myaddress_lv);
		assertTrue(TestHelper.waitFor(count(lv, 10)));

		// Inside this block the device reload has to show its dialog and close it after the
		// failure. The scroll asks for the second address page, whose dialog also has to close.
		TestHelper.withNetworkTrouble(() -> {
			dc.pause().resume();
			assertTrue(deviceDialog.isShowing());
			assertTrue(TestHelper.waitFor(closed(deviceDialog)));
			scrollToEnd(lv);
			assertTrue(ShadowDialog.getShownDialogs().contains(addressDialog));
			assertTrue(TestHelper.waitFor(closed(addressDialog)));
		});
		// Once the trouble is over, a new scroll fetches the page that was missed, giving 20 rows.
		scrollToEnd(lv);
		assertTrue(TestHelper.waitFor(count(lv, 20)));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the screens treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		dc.pause().resume();
		// Offline, the reload only toasts and shows no dialog.
		assertEquals("请连接网络", TestHelper.lastToast());
		assertFalse(deviceDialog.isShowing());
		scrollToEnd(lv);
		assertFalse(addressDialog.isShowing());
		shadowOf(cm).setActiveNetworkInfo(network);
		// With the network back, the third page brings the total to 21.
		scrollToEnd(lv);
		assertTrue(TestHelper.waitFor(count(lv, 21)));
	}

	/** The add and edit forms' checks give their toasts and send nothing. */
	@Test
	public void addressFormChecks() {
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		EditText name = (EditText) add.findViewById(R.id.activity_address_add_name_et);
		EditText phone = (EditText) add.findViewById(R.id.activity_address_add_mobile_et);
		View save = add.findViewById(R.id.activity_address_add_save_btn);
		save.performClick();
		assertEquals("请输入联系人姓名", TestHelper.lastToast());
		name.setText("王五");
		save.performClick();
		assertEquals("电话号码不能为空", TestHelper.lastToast());
		phone.setText("12345");
		save.performClick();
		assertEquals("电话号码格式不对", TestHelper.lastToast());
		phone.setText("13912345678");
		save.performClick();
		assertEquals("请选择所在地区", TestHelper.lastToast());
		add.findViewById(R.id.activity_address_add_area_layout).performClick();
		// Saving the region dialog as first shown is enough to pass the area check.
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_select_address_dialog_save_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		save.performClick();
		assertEquals("详细地址不能为空", TestHelper.lastToast());
		// None of the failed saves reached the backend.
		assertTrue(addresses().isEmpty());
	}

	/**
	 * Job 3: FaultInfoActivity picks an address in MyAddressActivity's selector mode (result code 6);
	 * an address added from there comes back through AddAddressActivity.addressModel.
	 */
	@Test
	public void pickAddressForBooking() {
		addOnBackend("张三", "天河路1号");
		Intent booking = new Intent(context, FaultInfoActivity.class)
				.putExtra("suId", "S1").putExtra("Province", "广东").putExtra("phone", "13900000001");
		ActivityController<FaultInfoActivity> fc = Robolectric.buildActivity(FaultInfoActivity.class, booking).setup();
		FaultInfoActivity fault = fc.get();
		// R.id.call opens the address list for a result, with tag "selector".
		fault.findViewById(R.id.call).performClick();
		Intent toList = shadowOf(fault).getNextStartedActivityForResult().intent;
		assertEquals("selector", toList.getStringExtra("tag"));
		MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class, toList).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.activity_myaddress_lv);
		assertTrue(TestHelper.waitFor(count(lv, 1)));
		// In selector mode, a row click returns result code 6 instead of opening an editor.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(6, shadowOf(list).getResultCode());
		// The result is delivered between pause and resume, as the system does.
		fc.pause();
		shadowOf(fault).receiveResult(toList, 6, shadowOf(list).getResultIntent());
		fc.resume();
		assertTrue(TestHelper.texts(fault.getWindow().getDecorView()).contains("广东广州天河天河路1号"));

		fault.findViewById(R.id.call).performClick();
		toList = shadowOf(fault).getNextStartedActivityForResult().intent;
		list = Robolectric.buildActivity(MyAddressActivity.class, toList).setup().get();
		list.getSetBtn().performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.activity_address_add_name_et)).setText("李四");
		((EditText) add.findViewById(R.id.activity_address_add_mobile_et)).setText("13912345678");
		add.findViewById(R.id.activity_address_add_area_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_select_address_dialog_save_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) add.findViewById(R.id.activity_address_add_address_et)).setText("体育西路2号");
		add.findViewById(R.id.activity_address_add_save_btn).performClick();
		TestHelper.waitForToast("添加地址成功");
		// Adding an address from selector mode also finishes the list screen.
		assertTrue(list.isFinishing());
		fc.pause().resume();
		// The district here comes from the region dialog's first choice, not from the seeded "天河".
		assertTrue(TestHelper.texts(fault.getWindow().getDecorView()).contains("广东广州天河区体育西路2号"));
	}

	/**
	 * Posts UserAddAddress straight to Store.handle with the user's params, bypassing the screens.
	 * Every seeded address uses the same linkphone and region.
	 */
	private void addOnBackend(String linkman, String detail) {
		Map<String, String> p = TestHelper.userParams(context);
		p.put("linkman", linkman);
		p.put("linkphone", "13800000000");
		p.put("provinceName", "广东");
		p.put("cityName", "广州");
		p.put("districtName", "天河");
		p.put("detail", detail);
		TestHelper.backend().store().handle("UserAddAddress", p, null);
	}

	/** The user's devices on the backend, as brand+model+VIN. */
	private List<String> devices() {
		List<String> out = new ArrayList<String>();
		// records returns every user's devices, so they are filtered by _uid.
		for (JSONObject d : TestHelper.backend().store().records("devices")) {
			if (uid.equals(d.getString("_uid"))) {
				out.add(d.getString("brandName") + d.getString("modelName") + d.getString("engineNumber"));
			}
		}
		return out;
	}

	/** The user's addresses on the backend, oldest first. */
	private List<JSONObject> addresses() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject a : TestHelper.backend().store().records("addresses")) {
			if (uid.equals(a.getString("_uid"))) {
				out.add(a);
			}
		}
		return out;
	}

	private JSONObject address(String csid) {
		for (JSONObject a : addresses()) {
			if (a.getString("csid").equals(csid)) {
				return a;
			}
		}
		// null when none of the user's addresses has this csid.
		return null;
	}

	private static Callable<Boolean> rowStarts(final ListView lv, final int row, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only laid-out rows are children, so the row index is checked against
				// getChildCount first.
				return lv.getChildCount() > row && TestHelper.texts(lv.getChildAt(row)).startsWith(text);
			}
		};
	}

	private static TextView setTv(ListView lv, int row) {
		return (TextView) lv.getChildAt(row).findViewById(R.id.activity_address_list_item_set_tv);
	}

	/** Scrolls the list to its top and then to its last row, as a user asking for more does. */
	private static void scrollToEnd(ListView lv) {
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The last data row is count minus footers minus 1; with 10 rows and one footer that is 11
		// - 1 - 1 = 9. Selecting row 0 first means this selection always moves the list.
		lv.setSelection(lv.getAdapter().getCount() - lv.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen's own loading dialog. */
	private static Dialog loading(Object screen) {
		// Reads the screen's private loadDialog field and returns the Dialog it wraps.
		return ((LoadingDialog) ReflectionHelpers.getField(screen, "loadDialog")).getDialog();
	}

	private static Callable<Boolean> closed(final Dialog dialog) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		};
	}

	private static Callable<Boolean> count(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A list with no adapter yet counts as not ready, and footer views are left out of
				// the row count.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == n;
			}
		};
	}

	private static Callable<Boolean> dialogShowing(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Matches only the newest dialog, and only while it is showing with the given text
				// somewhere in its views.
				return d != null && d.isShowing() && TestHelper.texts(d.getWindow().getDecorView()).contains(text);
			}
		};
	}
}
