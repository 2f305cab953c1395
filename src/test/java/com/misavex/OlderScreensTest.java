/*
 * Robolectric tests that start older screens directly and check what they show and do. They cover
 * the home screen's engineer and shop counts from the backend's home data, and the 维修 and 保养
 * buttons, which lead through the address dialog to SelectEquiActivity and set
 * MainActivityFragment.TYPE. They also cover the missing-location toast, the personal centre's
 * profile refresh, the order tabs and the engineer dialog, and the message list's pull to refresh.
 * Each test builds its activity with Robolectric, drives clicks or the refresh listener directly,
 * and polls with TestHelper.waitFor where the screen loads asynchronously; login and backend state
 * come from TestHelper and the AppCase base.
 */
package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.ScreenEngneerDialog;
import com.misavex.activity.SelectEquiActivity;
import com.misavex.activity.application.XMApplication;
import com.misavex.activity.person.MyOrderActivity;
import com.misavex.activity.person.PersonCenterActivity;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Issue 14: the screens of older versions open when started directly. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest extends AppCase {

	@Test
	public void mainActivityLoadsTheHomeContent() {
		// Expected counts are read from the backend store's answer to InxdeaDvertisement, item 0
		// of its items, so the test does not hard-code the seeded numbers.
		JSONObject home = TestHelper.backend().store().handle("InxdeaDvertisement", new HashMap<String, String>(), null)
				.getJSONArray("items").getJSONObject(0);
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final String engineers = "维修技师" + home.getString("thchnicianNum") + "人";
		// Polls for the engineer line because the home data arrives asynchronously; once it
		// matches, the shop line is read once, without polling.
		assertTrue(TestHelper.waitFor(() -> engineers.equals(
				((TextView) main.findViewById(R.id.xm_home_engineer)).getText().toString())));
		assertEquals("店铺" + home.getString("shopNum") + "个",
				((TextView) main.findViewById(R.id.xm_home_store)).getText().toString());
	}

	/** 保养 and 维修 on MainActivity, through the address dialog, set the type the booking screens read. */
	@Test
	public void mainActivityBooksTheChosenService() {
		// Booking needs a login, and coordinates on the default address give the screen a
		// location, so the buttons open the address dialog instead of the no-location toast seen
		// in the next test.
		TestHelper.login(context);
		XMApplication.getDefaultAddress().setLatitude("23.13");
		XMApplication.getDefaultAddress().setLongitude("113.33");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.xm_home_to_repair).performClick();
		// getLatestDialog returns the most recently shown dialog, so after each button it is the
		// dialog that button opened; tapping its address row starts SelectEquiActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_address).performClick();
		assertEquals(SelectEquiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// TYPE is a static field: 2 after 维修, then 1 after 保养, the second click overwriting the
		// first value.
		assertEquals(2, MainActivityFragment.TYPE);
		main.findViewById(R.id.xm_home_to_maintenance).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_address).performClick();
		assertEquals(SelectEquiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, MainActivityFragment.TYPE);
	}

	/** With no location fix (the device knows none here) and no address chosen, 维修 asks for the address. */
	@Test
	public void mainActivityWithoutLocationAsksForTheAddress() {
		// Only the backend is prepared, with no login, so the home data still loads while the
		// location lookup fails; the login comes after the screen has settled.
		TestHelper.backend();
		final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView title = (TextView) main.findViewById(R.id.xm_main_title);
		final TextView engineers = (TextView) main.findViewById(R.id.xm_home_engineer);
		assertTrue(TestHelper.waitFor(() -> "地址定位失败".equals(title.getText().toString())
				&& engineers.getText().toString().startsWith("维修技师")));
		TestHelper.login(context);
		main.findViewById(R.id.xm_home_to_repair).performClick();
		// With no coordinates and no chosen address the click ends in this toast rather than the
		// address dialog.
		assertEquals("定位获取失败,请手动选择服务地址", TestHelper.lastToast());
	}

	@Test
	public void olderMinePageOrdersAndDialogOpen() {
		TestHelper.login(RuntimeEnvironment.getApplication());
		final JSONObject user = TestHelper.backend().store().findUser(TestHelper.SEED_PHONE);
		final Activity person = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		final TextView name = (TextView) person.findViewById(R.id.activity_person_phone_tv);
		// Waits until the profile request has filled the phone field with the seed user's name.
		assertTrue(TestHelper.waitFor(() -> user.getString("name").equals(name.getText().toString())));
		// pull to refresh reloads the profile
		String oldName = user.getString("name");
		// The name is changed on the store's user object so that the refresh has a different value
		// to show; the finally block puts the old name back so later tests see the seed data.
		user.put("name", "刷新后的名字");
		try {
			// SwipeRefreshLayout calls its listener only after a drag, so the private mListener is
			// fetched by reflection and onRefresh is invoked as a user pull would.
			SwipeRefreshLayout refresh = (SwipeRefreshLayout) person.findViewById(R.id.activity_person_refresh);
			((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
			assertTrue(TestHelper.waitFor(() -> "刷新后的名字".equals(name.getText().toString())));
		} finally {
			user.put("name", oldName);
		}

		Activity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// texts gathers the tab strip's labels so both order tabs can be checked, and the gathered
		// text doubles as the failure message.
		String tabs = TestHelper.texts(orders.findViewById(R.id.activity_myorder_pagerstrip));
		assertTrue(tabs, tabs.contains("保养订单") && tabs.contains("维修订单"));

		Activity dialog = Robolectric.buildActivity(ScreenEngneerDialog.class).setup().get();
		dialog.findViewById(R.id.xm_common_back).performClick();
		assertTrue(dialog.isFinishing());
	}

	/** The message list's pull to refresh stops its spinner, with no crash. */
	@Test
	public void messageListPullStopsTheSpinner() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MessageFragment messages = new MessageFragment();
		// commitNow attaches the fragment synchronously, so getView is non-null on the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) messages.getView().findViewById(R.id.srl_refresh);
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		// The default handler is swapped for one that records throwables from any thread during
		// the refresh and settle, and restored in finally so other tests keep the original.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			refresh.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
			TestHelper.settle(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// Comparing the list's toString with "[]" makes a failure print every recorded throwable.
		assertEquals("[]", crashes.toString());
		assertFalse(refresh.isRefreshing());
	}
}
