/*
 * Robolectric tests of how the home page chooses the address in its title, and how the booking
 * buttons use that address. A logged-in user's default address from the backend comes first.
 * Without one, the device's last GPS fix and the place the geocoder finds there are used. With
 * neither, a failure text is shown, and a place picked in LocationActivity replaces the title. The
 * DeviceGeocoder shadow answers every Geocoder from one static list of places. Before each test,
 * reset() empties that list; deviceAt() then fills it and sets the GPS fix, and openHome() builds
 * MyMainActivity and waits for the home content.
 */
package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.LoginActivity;
import com.misavex.activity.SelectEquiActivity;
import com.misavex.activity.application.XMApplication;
import com.misavex.activity.person.LocationActivity;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.utils.BaseSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeAddressTest.DeviceGeocoder.class)
public class HomeAddressTest extends AppCase {

	/**
	 * The phone's geocoding service: every Geocoder of the app gets the same places (Robolectric's own
	 * Geocoder shadow keeps them per instance).
	 */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * One list shared by all Geocoder instances for the whole run, so it has to be emptied
		 * before each test, as reset() does, or places leak from one test into the next.
		 */
		static List<Address> places = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Copies at most maxResults leading places: with two places and maxResults 1 only the
			// first is returned, and an empty list gives an empty result. Math.min keeps subList
			// inside the list when fewer places exist than were asked for.
			return new ArrayList<Address>(places.subList(0, Math.min(maxResults, places.size())));
		}
	}

	private ActivityController<MyMainActivity> controller;
	private MyMainActivity main;
	private View home;

	@Before
	public void reset() {
		// A new list rather than clear(), so no place added by an earlier test survives.
		DeviceGeocoder.places = new ArrayList<Address>();
		// Called before each test because the tests read the backend's store through
		// TestHelper.backend() as well.
		TestHelper.backend();
	}

	private static Address place(String name, String street, double latitude, double longitude) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAdminArea("广东省");
		a.setLocality("广州市");
		a.setSubLocality("天河区");
		a.setThoroughfare(street);
		a.setAddressLine(0, "广东省广州市天河区" + street);
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		return a;
	}

	/** The phone knows where it is: its last GPS fix, and the places its geocoder finds there. */
	private static void deviceAt(double latitude, double longitude, Address... places) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stamped with the current clock time.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The app reads its location from this provider's last known fix. The tests expect the
		// stored coordinates to come from this fix (23.1291), not from the geocoded place
		// (23.1066).
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Appends to the places already present; a test that moves the device clears the list
		// first.
		for (Address p : places) {
			DeviceGeocoder.places.add(p);
		}
	}

	private void openHome() {
		// setup() runs the activity through create, start and resume before the home fragment's
		// view is looked up.
		controller = Robolectric.buildActivity(MyMainActivity.class).setup();
		main = controller.get();
		home = TestHelper.fragment(main, MainActivityFragment.class).getView();
		// the booking buttons are joined once the home content is in
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A non-empty engineer counter is the sign that the home content has been loaded.
				return ((TextView) home.findViewById(R.id.xm_home_engineer)).getText().length() > 0;
			}
		}));
	}

	private String title() {
		return ((TextView) home.findViewById(R.id.xm_main_title)).getText().toString();
	}

	private boolean titleIs(String text) {
		// The title is filled in only after the location or backend answers arrive, so it is
		// polled through waitFor instead of read once.
		return TestHelper.waitFor(TestHelper.textIs((TextView) home.findViewById(R.id.xm_main_title), text));
	}

	@Test
	public void defaultAddressOfTheUserIsShown() {
		TestHelper.login(context);
		// The expected address is the first item the store returns for this user's
		// UserAddressDefault request, so the login has to come before it.
		JSONObject expected = TestHelper.backend().store().handle("UserAddressDefault", TestHelper.userParams(context), null)
				.getJSONArray("items").getJSONObject(0);
		openHome();
		assertTrue(titleIs(expected.getString("detail")));
		assertEquals(expected.getString("detail"), XMApplication.getDefaultAddress().getDetail());
		assertEquals(expected.getString("latitude"), XMApplication.getDefaultAddress().getLatitude());
		// The flag shows that the shown address came from the user's default on the backend.
		assertTrue(BaseSharedPreferences.getInstance(main).getIsDefault());
	}

	@Test
	public void deviceLocationWithoutAddress() {
		// logged out: the device's location
		deviceAt(23.1291, 113.2644, place("广州塔", "阅江西路222号", 23.1066, 113.3245));
		openHome();
		assertTrue(titleIs("广州塔"));
		// The preferences keep the fix's coordinates as strings.
		assertEquals("23.1291", BaseSharedPreferences.getInstance(main).getlatitude());
		assertEquals("113.2644", BaseSharedPreferences.getInstance(main).getLongitude());
		assertEquals("广州塔", XMApplication.getDefaultAddress().getDetail());
		// The activity is torn down so that the second openHome() builds a new one that resolves
		// the location again.
		controller.pause().stop().destroy();

		// logged in with no address on the backend: the device's location too
		TestHelper.signInNewUser(main);
		// Without clearing, the geocoder would still return 广州塔 ahead of the new place.
		DeviceGeocoder.places.clear();
		deviceAt(23.1400, 113.3000, place("天河城", "天河路208号", 23.1400, 113.3000));
		openHome();
		assertTrue(titleIs("天河城"));
		// The fix latitude 23.1400 is the double 23.14, so its string is "23.14".
		assertEquals("23.14", BaseSharedPreferences.getInstance(main).getlatitude());
		controller.pause().stop().destroy();
	}

	@Test
	public void noLocationShowsFailure() {
		// Not logged in and no GPS fix set, so no address can be found.
		openHome();
		assertTrue(titleIs("定位失败"));
	}

	@Test
	public void pickAnAddressFromNearbyPlaces() {
		deviceAt(23.1291, 113.2644, place("广州塔", "阅江西路222号", 23.1066, 113.3245),
				place("花城广场", "珠江东路", 23.1190, 113.3270));
		openHome();
		assertTrue(titleIs("广州塔"));
		home.findViewById(R.id.xm_main_title).performClick();
		// A tap on the title starts LocationActivity for a result.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LocationActivity.class.getName(), request.intent.getComponent().getClassName());
		// The home activity is paused while the picker is in front of it.
		controller.pause();

		LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, request.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.sevalo_poi_list);
		// One row for each of the two geocoded places.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(TestHelper.texts(list).contains("花城广场\n"));
		// Row 1 is 花城广场; picking it finishes the picker with result code 5.
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		assertEquals(5, shadowOf(picker).getResultCode());

		// The picker's result is handed to the home activity by hand, since Robolectric does not
		// route it.
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		controller.resume();
		assertEquals("花城广场", title());
		// The preferences now hold the picked place's coordinates: 23.1190 is stored as "23.119".
		assertEquals("23.119", BaseSharedPreferences.getInstance(main).getlatitude());
		assertEquals("113.327", BaseSharedPreferences.getInstance(main).getLongitude());
		assertEquals("花城广场", XMApplication.getDefaultAddress().getDetail());
		// the picked address stays while the page is shown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("花城广场", title());
	}

	@Test
	public void bookFromHomeAsksForTheAddress() {
		// logged out: log in first
		openHome();
		home.findViewById(R.id.xm_home_to_maintenance).performClick();
		// Logged out, the maintenance button opens the login screen instead of booking.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();

		TestHelper.login(main);
		openHome();
		final String detail = XMApplication.getDefaultAddress().getDetail();
		assertTrue(titleIs(detail));
		home.findViewById(R.id.xm_home_to_maintenance).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView use = (TextView) dialog.findViewById(R.id.tv_address);
		assertEquals(detail, use.getText().toString());
		use.performClick();
		assertEquals(SelectEquiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The dialog's address row starts SelectEquiActivity and sets TYPE to 1 for maintenance;
		// the repair button below sets it to 2.
		assertEquals(1, MainActivityFragment.TYPE);

		home.findViewById(R.id.xm_home_to_repair).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_address).performClick();
		assertEquals(SelectEquiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, MainActivityFragment.TYPE);

		home.findViewById(R.id.xm_home_to_repair).performClick();
		// The dialog's other choice starts LocationActivity for a result, so that an address can
		// be picked instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_address).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(choose);
		assertEquals(LocationActivity.class.getName(), choose.intent.getComponent().getClassName());
	}

	@Test
	public void bookWithoutLocationIsRefused() {
		// A new user with no backend address and no GPS fix, so the title shows the failure text.
		TestHelper.signInNewUser(context);
		openHome();
		assertTrue(titleIs("定位失败"));
		home.findViewById(R.id.xm_home_to_maintenance).performClick();
		assertEquals("定位获取失败,请手动选择服务地址", TestHelper.lastToast());
		// The refusal shows only a toast; no activity is started.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
