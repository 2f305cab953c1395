/*
 * Robolectric tests of booking a maintenance, screen by screen, against the backend's store. They
 * cover choosing the device (from the user's devices, or by brand and model) and the engineer
 * list, with its paging, retry after network trouble, search and service-type filter. They also
 * cover the engineer's detail page, the package page with its tabs, quantities and cart popup, the
 * order confirmation that leads to payment, and the checks that refuse an empty cart, a missing
 * address or a missing time. Screens pass their choices through SharedPreferences keys
 * (DeviceModel, TypeId, BrandId), static fields and XMApplication's default address. For that
 * reason setUp() and startMaintain() set these values first whenever a screen is opened on its
 * own.
 */
package com.misavex;

import static com.misavex.TestHelper.lastToast;
import static com.misavex.TestHelper.nextStartedActivity;
import static com.misavex.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.CommentsActivity;
import com.misavex.activity.ConfirmOrderActivity;
import com.misavex.activity.MaintainActivity;
import com.misavex.adapter.MaintinEngneerAdapter;
import com.misavex.adapter.MaintinPagerAdapter;
import com.misavex.activity.EngneerDeatailsActivity;
import com.misavex.activity.LargerImageActivity;
import com.misavex.activity.MaintinEngineerActivity;
import com.misavex.activity.SearchAcitivity;
import com.misavex.activity.application.XMApplication;
import com.misavex.activity.person.MyAddressActivity;
import com.misavex.activity.person.PayActivity;
import com.misavex.view.WheelView;
import com.misavex.backend.Store;
import com.misavex.bean.DefaultAddressBean;
import com.misavex.bean.ProductDataBean;
import com.misavex.activity.SelectBrandModelActivity;
import com.misavex.activity.SelectEquiActivity;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.utils.BaseSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Issue 7: booking a maintenance, from the device to the order. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceBookingTest extends AppCase {

	/**
	 * Every test runs logged in, with the backend set up first.
	 */
	@Before
	public void setUp() {
		TestHelper.backend();
		TestHelper.login(RuntimeEnvironment.getApplication());
		// TYPE is static and outlives a test. It is set to 1, the value the home page's
		// maintenance button gives it, in every test.
		MainActivityFragment.TYPE = 1;
	}

	/**
	 * Waits for real rows, beyond headers and footers: an adapter holding only the footer gives 1
	 * - 0 - 1 = 0 and keeps waiting.
	 */
	static boolean filled(final ListView list) {
		return TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// a footer (MyPullUpListView's) counts in the adapter before any row arrives
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
			}
		});
	}

	static void click(ListView list, int position) {
		// The rows are laid out before the click, so the clicked position has a view.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
	}

	/** The default service address, as the home page stores it from UserAddressDefault. */
	static void useDefaultAddress() {
		// Parses the store's UserAddressDefault reply for the logged-in user and stores its first
		// item as the app's default address, with the flag the home page sets. It relies on
		// setUp()'s login.
		Map<String, String> p = TestHelper.userParams(RuntimeEnvironment.getApplication());
		DefaultAddressBean bean = JSON.parseObject(TestHelper.backend().store().handle("UserAddressDefault", p, null)
				.toJSONString(), DefaultAddressBean.class);
		XMApplication.setDefaultAddress(bean.getItems().get(0));
		BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setIsDefault(true);
	}

	@Test
	public void chooseDeviceFromMyDevicesOrBrandAndModel() {
		SharedPreferences sp = BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getSP();
		// my devices: the first one the backend holds for the user (the seed's 大众朗逸)
		JSONObject device = TestHelper.backend().store().handle("UserModelList", TestHelper.userParams(context), null).getJSONArray("items").getJSONObject(0);
		SelectEquiActivity equi = Robolectric.buildActivity(SelectEquiActivity.class).setup().get();
		ListView devices = (ListView) equi.findViewById(R.id.xm_select_listview);
		assertTrue(filled(devices));
		// Picking a device stores its modelId as DeviceModel and keeps the brand name followed by
		// the model name in BRAND_MODEL.
		click(devices, 0);
		Intent next = shadowOf(equi).getNextStartedActivity();
		assertEquals(MaintinEngineerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(device.getString("modelId"), sp.getString("DeviceModel", ""));
		String label = device.getString("brandName") + device.getString("modelName");
		assertEquals(label, SelectEquiActivity.BRAND_MODEL);
		MaintinEngineerActivity engineers = Robolectric.buildActivity(MaintinEngineerActivity.class, next).setup().get();
		// The engineer list shows that label after a fixed prefix of three spaces.
		assertEquals("保养设备   " + label, ((TextView) engineers.findViewById(R.id.xm_engneer_brandmodel)).getText().toString());

		// brand 丰田 → model 卡罗拉
		SelectBrandModelActivity brands = Robolectric.buildActivity(SelectBrandModelActivity.class).setup().get();
		ListView brandList = (ListView) brands.findViewById(R.id.xm_expand_parent_list);
		assertTrue(filled(brandList));
		// Brand row 1 is 丰田. Its models fill the child list, and model row 0 (卡罗拉) is stored as
		// M21, with type 1 and brand B2.
		click(brandList, 1);
		ListView models = (ListView) brands.findViewById(R.id.xm_expand_child_list);
		shadowOf(models).populateItems();
		assertTrue(TestHelper.texts(models).contains("卡罗拉"));
		click(models, 0);
		next = shadowOf(brands).getNextStartedActivity();
		assertEquals(MaintinEngineerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("M21", sp.getString("DeviceModel", ""));
		assertEquals("1", sp.getString("TypeId", ""));
		assertEquals("B2", sp.getString("BrandId", ""));
		engineers = Robolectric.buildActivity(MaintinEngineerActivity.class, next).setup().get();
		assertEquals("保养设备   丰田卡罗拉", ((TextView) engineers.findViewById(R.id.xm_engneer_brandmodel)).getText().toString());
	}

	@Test
	public void engineersNearbyPagedFilteredAndSearched() {
		useDefaultAddress();
		// The device model is set directly, as if it had been chosen on the device screen.
		BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getEdit(RuntimeEnvironment.getApplication())
				.putString("DeviceModel", "M21").commit();
		Store store = TestHelper.backend().store();
		// Ten more engineers, X1 to X10, are added to the store for service S2 before the list
		// opens, so the list's first page is full.
		for (int i = 1; i <= 10; i++) {
			store.addEngineer("S2", "X" + i, "李师傅" + i);
		}
		// The finally block removes the added engineers, X0 included, so that the store does not
		// carry them into other tests.
		try {
			MaintinEngineerActivity a = Robolectric.buildActivity(MaintinEngineerActivity.class).setup().get();
			final ListView list = (ListView) a.findViewById(R.id.xm_maintin_eng_listview);
			assertTrue(count(list, 10));
			shadowOf(getMainLooper()).idle();
			assertTrue(TestHelper.texts(list).startsWith("王建国"));
			// scrolling to the bottom loads page 2, also when the first try failed on network trouble
			TestHelper.withNetworkTrouble(() -> {
				list.setSelection(9);
				shadowOf(getMainLooper()).idle();
			});
			// The failed page-2 load ends with the loading dialog hidden and the list still at 10
			// rows.
			assertTrue(TestHelper.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
			assertEquals(10, list.getAdapter().getCount());
			// Scrolling away and back to the last row tries page 2 again; this time it loads, and
			// the list grows to 12 rows.
			list.setSelection(0);
			shadowOf(getMainLooper()).idle();
			list.setSelection(9);
			assertTrue(count(list, 12));

			// 赵师傅 has no tags: his row, drawn before for another engineer, shows none
			store.addEngineer("S2", "X0", "赵师傅");
			store.clearEngineerTags("X0");
			a.findViewById(R.id.xm_maintin_engneer_search).performClick();
			// The search screen's answer, result code 8 with a "search" extra, is delivered
			// directly without running the screen.
			Intent zhao = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(zhao, 8, new Intent().putExtra("search", "赵"));
			assertTrue(count(list, 1));
			shadowOf(getMainLooper()).idle();
			assertEquals("赵师傅", text(list.getChildAt(0), R.id.xm_maintin_eng_item_name));
			// The tag view of the reused row must hold no text from the engineer drawn there
			// before.
			assertEquals("", TestHelper.texts(list.getChildAt(0).findViewById(R.id.xm_engneer_item_tagview)));

			// search 王 (SearchAcitivity answers with result code 8)
			a.findViewById(R.id.xm_maintin_engneer_search).performClick();
			Intent searchIntent = shadowOf(a).getNextStartedActivityForResult().intent;
			SearchAcitivity search = Robolectric.buildActivity(SearchAcitivity.class, searchIntent).setup().get();
			EditText term = (EditText) search.findViewById(R.id.xm_engneer_search_commit);
			term.setText("王");
			// The keyboard's search action submits the term and finishes the search screen with
			// result code 8.
			term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertEquals(8, shadowOf(search).getResultCode());
			shadowOf(a).receiveResult(searchIntent, 8, shadowOf(search).getResultIntent());
			assertTrue(count(list, 1));
			assertEquals("王", ((TextView) a.findViewById(R.id.xm_maintin_engneer_search_text)).getText().toString());

			// service type 钣金喷漆: nobody named 王 does it
			a.findViewById(R.id.xm_engneer_service_type).performClick();
			// The service-type choices are shown in a popup window, read here as the application's
			// latest one.
			ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
					.getContentView().findViewById(R.id.xm_maintin_eng_dialog_listview);
			assertTrue(filled(types));
			// Row 2 is 钣金喷漆. Combined with the search term 王, it matches no engineer, so the list
			// ends up empty.
			click(types, 2);
			assertEquals("钣金喷漆", ((TextView) a.findViewById(R.id.xm_engneer_service_type_tv)).getText().toString());
			assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			}));
			assertEquals(0, list.getAdapter().getCount());
		} finally {
			for (int i = 0; i <= 10; i++) {
				store.removeEngineer("X" + i);
			}
		}
	}

	/** A search answered after the first page failed to load (network trouble) shows what it found. */
	@Test
	public void searchAfterTheFirstPageFailed() {
		ActivityController<MaintinEngineerActivity> controller = Robolectric.buildActivity(MaintinEngineerActivity.class);
		// The activity is created during network trouble, so its first page fails to load before
		// the search is answered.
		TestHelper.withNetworkTrouble(controller::setup);
		assertTrue(TestHelper.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		MaintinEngineerActivity a = controller.get();
		a.findViewById(R.id.xm_maintin_engneer_search).performClick();
		Intent searchIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(searchIntent, 8, new Intent().putExtra("search", "王建国"));
		ListView list = (ListView) a.findViewById(R.id.xm_maintin_eng_listview);
		assertTrue(count(list, 1));
	}

	/**
	 * Unlike filled(), waits for an exact adapter count, headers and footers included.
	 */
	private static boolean count(final ListView list, final int n) {
		return TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	@Test
	public void engineerDetailPhotosReviewsAndCall() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EngneerDeatailsActivity.class);
		// The same extras the engineer list passes: the engineer's suId and a province.
		intent.putExtra("suId", "S1");
		intent.putExtra("Province", "广东");
		final EngneerDeatailsActivity a = Robolectric.buildActivity(EngneerDeatailsActivity.class, intent).setup().get();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(a, R.id.xm_engneer_details_name).length() > 0;
			}
		}));
		assertEquals("王建国", text(a, R.id.xm_engneer_details_name));
		assertEquals("12年从业经验", text(a, R.id.xm_engneer_details_exp));
		JSONObject detail = engineerDetail("S1");
		assertEquals(detail.getString("serverNum"), text(a, R.id.xm_engneer_details_order_number));
		assertEquals("第1名", text(a, R.id.xm_engneer_details_ranking));
		assertEquals("建国汽修店", text(a, R.id.xm_engneer_details_store_name));
		assertEquals("广州市天河区体育西路12号", text(a, R.id.xm_engneer_details_address));
		assertEquals("从业十二年，擅长德系与日系车保养和电路故障排查。", text(a, R.id.xm_engneer_details_introduction));
		assertEquals("常规保养,故障维修", text(a, R.id.xm_engneer_details_service_type));
		assertEquals("大众,丰田,本田", text(a, R.id.xm_engneer_details_service_brand));
		assertEquals("德系专家\n电路维修\n", TestHelper.texts(a.findViewById(R.id.xm_engneer_details_tagview)));
		assertEquals("共计4张图片", text(a, R.id.xm_engneer_details_photo_number));
		// the backend's grade and its two newest reviews
		ViewGroup stars = (ViewGroup) a.findViewById(R.id.xm_engneer_details_star);
		// Counts the star images drawn from the yellow star resource. The expected count is the
		// whole part of the backend's grade: "4.5" gives 4.
		int filled = 0;
		for (int i = 0; i < stars.getChildCount(); i++) {
			filled += shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.xm_star_yellow ? 1 : 0;
		}
		assertEquals((int) Float.parseFloat(detail.getString("starrated")), filled);
		JSONArray reviews = detail.getJSONArray("evaluateList");
		// The detail page shows the first two reviews of evaluateList, in the backend's order.
		assertTrue(text(a.findViewById(R.id.xm_all_comments_item1), R.id.xm_comments_item_content)
				.equals(reviews.getJSONObject(0).getString("uvaluateData")));
		assertTrue(text(a.findViewById(R.id.xm_all_comments_item2), R.id.xm_comments_item_content)
				.equals(reviews.getJSONObject(1).getString("uvaluateData")));

		a.findViewById(R.id.xm_engneer_details_imglayout).performClick();
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(LargerImageActivity.class.getName(), photos.getComponent().getClassName());
		ArrayList<String> urls = photos.getStringArrayListExtra("data");
		assertEquals(4, urls.size());
		// Tapping the photo row opens the larger-image screen with all four photo URLs.
		assertTrue(urls.get(3).endsWith("/store1d.png"));

		a.findViewById(R.id.xm_engneer_details_all_comments).performClick();
		Intent all = shadowOf(a).getNextStartedActivity();
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, all).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.xm_select_listview);
		assertTrue(filled(list));
		// The reviews screen shows at most 10 reviews on its first page.
		assertEquals(Math.min(10, reviews.size()), list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertTrue(TestHelper.texts(list).contains(reviews.getJSONObject(reviews.size() - 1).getString("uvaluateData")));

		a.findViewById(R.id.xm_engneer_details_call).performClick();
		// Confirming the call dialog dials the engineer's phone.
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_order_dialog_sure_btn).performClick();
		assertEquals("tel:13900000001", TestHelper.dialled(a));
	}

	/**
	 * Asks the store for ServiceDetail with the key "suid" and returns the first item, the
	 * reference data the detail page is checked against.
	 */
	private static JSONObject engineerDetail(String suId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("suid", suId);
		return TestHelper.backend().store().handle("ServiceDetail", p, null).getJSONArray("items").getJSONObject(0);
	}

	/** MaintainActivity as the engineer detail opens it for 大众朗逸 and 王建国 (the caller's statics and extras). */
	private static ActivityController<MaintainActivity> startMaintain() {
		// startMaintain() sets the values that the device screen, the engineer list and the
		// confirm page leave behind: the device preferences and several static fields.
		BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getEdit(RuntimeEnvironment.getApplication())
				.putString("DeviceModel", "M11").putString("TypeId", "1").putString("BrandId", "B1").commit();
		SelectEquiActivity.BRAND_MODEL = "大众朗逸";
		MaintinEngneerAdapter.ENGNEERNAME = "王建国";
		MaintinEngineerActivity.areaCode = "020";
		// An empty suId means no earlier package page counts as the same engineer; the page itself
		// sets it to the opened engineer (S1), as checksOfCartAndConfirm waits for.
		MaintainActivity.maintintSuId = "";
		ConfirmOrderActivity.isCommit = false;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaintainActivity.class);
		intent.putExtra("suId", "S1");
		intent.putExtra("Province", "广东");
		ActivityController<MaintainActivity> controller = Robolectric.buildActivity(MaintainActivity.class, intent).setup();
		final MaintainActivity a = controller.get();
		// the default package: 半合成机油 188 + 机油滤清器 35
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The default package holds two products, 188 + 35 = 223, which is the starting
				// total the tests expect.
				return text(a, R.id.xm_maintin_bottom_number_total).equals("2");
			}
		}));
		return controller;
	}

	/**
	 * Gets a tab's fragment from the pager adapter, finds the list with id in its view, waits for
	 * rows and lays them out so that children can be clicked.
	 */
	private static ListView list(MaintainActivity a, int tab, int id) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.xm_maintin_viewpager);
		ListView list = (ListView) ((MaintinPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(id);
		assertTrue(filled(list));
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void packageTabsQuantitiesAndCart() {
		MaintainActivity a = startMaintain().get();
		assertEquals("保养设备  大众朗逸", text(a, R.id.xm_maintin_brand_model));
		assertEquals("￥223.0", text(a, R.id.xm_maintin_bottom_prise_total));
		String tabs = TestHelper.texts(a.findViewById(R.id.xm_maintin_pagertab));
		assertTrue(tabs.contains("常规保养") && tabs.contains("自主保养"));
		// Tab 1 has its own categories, separate from tab 0's.
		assertEquals("刹车养护\n空调养护\n", TestHelper.texts(list(a, 1, R.id.xm_product_parent_list)));

		ListView categories = list(a, 0, R.id.xm_product_parent_list);
		assertEquals("机油\n滤清器\n", TestHelper.texts(categories));
		ListView products = list(a, 0, R.id.xm_product_child_list);
		assertTrue(TestHelper.texts(products).startsWith("全合成机油 5W-30 4L"));
		// Adding one 全合成机油 gives 3 items and 223 + 328 = 551, so that product costs 328.
		products.getChildAt(0).findViewById(R.id.xm_maintin_child_item_jia).performClick();
		assertEquals("3", text(a, R.id.xm_maintin_bottom_number_total));
		assertEquals("￥551.0", text(a, R.id.xm_maintin_bottom_prise_total));
		click(categories, 1);
		products = list(a, 0, R.id.xm_product_child_list);
		assertTrue(TestHelper.texts(products).startsWith("机油滤清器"));
		// Removing the 35 机油滤清器 leaves 2 items and 551 - 35 = 516.
		products.getChildAt(0).findViewById(R.id.xm_maintin_child_item_jian).performClick();
		assertEquals("2", text(a, R.id.xm_maintin_bottom_number_total));
		assertEquals("￥516.0", text(a, R.id.xm_maintin_bottom_prise_total));

		// the cart popup over the other tab: a change there reaches the tab that holds the product
		((ViewPager) a.findViewById(R.id.xm_maintin_viewpager)).setCurrentItem(1);
		a.findViewById(R.id.xm_maintin_shopcar_rl).performClick();
		shadowOf(getMainLooper()).idle();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup cart = (ViewGroup) pop.findViewById(R.id.xm_maintin_pop_recyclerView);
		String rows = TestHelper.texts(cart);
		// The filter, now at zero, no longer appears in the cart.
		assertTrue(rows, rows.contains("半合成机油 10W-40 4L") && rows.contains("全合成机油 5W-30 4L") && !rows.contains("机油滤清器"));
		assertEquals("￥516.0", text(pop, R.id.xm_maintin_bottom_prise_total));
		for (int i = 0; i < cart.getChildCount(); i++) {
			if (text(cart.getChildAt(i), R.id.xm_shopcar_product_name).equals("全合成机油 5W-30 4L")) {
				cart.getChildAt(i).findViewById(R.id.xm_shopcar_item_jia).performClick();
			}
		}
		shadowOf(getMainLooper()).idle();
		// Adding 全合成机油 in the popup raises the total to 516 + 328 = 844 on the page.
		assertEquals("￥844.0", text(a, R.id.xm_maintin_bottom_prise_total));
		click(categories, 0);
		// Tab 0's list shows the quantity changed in the popup: one more 全合成机油 gives 4 items and
		// 844 + 328 = 1172.
		list(a, 0, R.id.xm_product_child_list).getChildAt(0).findViewById(R.id.xm_maintin_child_item_jia).performClick();
		assertEquals("4", text(a, R.id.xm_maintin_bottom_number_total));
		assertEquals("￥1172.0", text(a, R.id.xm_maintin_bottom_prise_total));

		// 半合成机油 taken out in the popup, then a tap on the row that moved up changes 全合成机油
		shadowOf(getMainLooper()).idle();
		RecyclerView rv = (RecyclerView) cart;
		View first = rv.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("半合成机油 10W-40 4L", text(first, R.id.xm_shopcar_product_name));
		// Removing 半合成机油 takes 188 off (984) and takes its row out of the cart, so 全合成机油 moves to
		// position 0.
		first.findViewById(R.id.xm_shopcar_item_jian).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// The tap on the new first row must add 全合成机油: 984 + 328 = 1312, and the item count is
		// back at 4.
		rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.xm_shopcar_item_jia).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("4", text(a, R.id.xm_maintin_bottom_number_total));
		assertEquals("￥1312.0", text(a, R.id.xm_maintin_bottom_prise_total));
	}

	/** Back on the package page of the same engineer and device, a tab whose list came back empty loads it again. */
	@Test
	public void reopenedPackagePageLoadsTheEmptyTab() {
		MaintainActivity first = startMaintain().get();
		// Both tabs are loaded on the first page before the shared parent list is emptied.
		list(first, 0, R.id.xm_product_parent_list);
		list(first, 1, R.id.xm_product_parent_list);
		// The cached categories are emptied, so that the reopened page finds an empty list for the
		// same engineer and device.
		XMApplication.setMaintinParentItems(new ArrayList<ProductDataBean.Item>());
		MaintainActivity again = Robolectric.buildActivity(MaintainActivity.class, first.getIntent()).setup().get();
		assertEquals("机油\n滤清器\n", TestHelper.texts(list(again, 0, R.id.xm_product_parent_list)));
		assertEquals("刹车养护\n空调养护\n", TestHelper.texts(list(again, 1, R.id.xm_product_parent_list)));
	}

	@Test
	public void confirmAndSubmitCreatesTheOrderAndOpensPay() {
		useDefaultAddress();
		ActivityController<MaintainActivity> controller = startMaintain();
		final MaintainActivity m = controller.get();
		// One 全合成机油 is added on top of the default package before the order is confirmed.
		list(m, 0, R.id.xm_product_child_list).getChildAt(0).findViewById(R.id.xm_maintin_child_item_jia).performClick();
		m.findViewById(R.id.xm_maintin_bottom_commit).performClick();
		Intent next = nextStartedActivity(m);
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		ConfirmOrderActivity c = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
		assertEquals("王建国", text(c, R.id.xm_repair_info_engneer_name));
		assertEquals("￥601.00", text(c, R.id.xm_maintin_bottom_prise_total));
		DefaultAddressBean.Items address = XMApplication.getDefaultAddress();
		// The confirm page shows the default address's contact and phone, separated by three
		// spaces.
		assertEquals(address.getLinkman() + "   " + address.getLinkphone(), text(c, R.id.xm_repair_info_call_phone));
		// pickTime() returns the date and hour; the time row adds ":00" to them.
		String time = pickTime(c, R.id.xm_order_time_rl) + ":00";
		assertEquals(time, text(c, R.id.xm_order_time));

		c.findViewById(R.id.xm_maintin_bottom_commit).performClick();
		Intent pay = nextStartedActivity(c);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The order is the first the store holds for the logged-in user. Its id, price and time
		// are passed to the pay screen.
		JSONObject order = TestHelper.backend().store().orders(BaseSharedPreferences.getInstance(c).getsUid()).get(0);
		assertEquals(order.getString("obid"), pay.getStringExtra("obId"));
		assertEquals("601.00", pay.getStringExtra("money"));
		assertEquals("601.00", order.getString("netPrice"));
		assertEquals("1", pay.getStringExtra("obType"));
		assertEquals(time, order.getString("serverTime"));
		assertEquals("S1", order.getString("suId"));
		assertEquals(address.getLinkman(), order.getString("linkman"));
		JSONArray products = order.getJSONArray("productList");
		// The two default products plus the one added, the added one last at index 2.
		assertEquals(3, products.size());
		assertEquals("全合成机油 5W-30 4L", products.getJSONObject(2).getString("productName"));

		// back on the package page, the default package is loaded again, also in the cart popup
		controller.pause().stop().restart().resume();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(m, R.id.xm_maintin_bottom_number_total).equals("2");
			}
		}));
		m.findViewById(R.id.xm_maintin_shopcar_rl).performClick();
		shadowOf(getMainLooper()).idle();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, ((RecyclerView) pop.findViewById(R.id.xm_maintin_pop_recyclerView)).getAdapter().getItemCount());
	}

	@Test
	public void checksOfCartAndConfirm() {
		// With the default flag off, the confirm page starts without a service address.
		BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setIsDefault(false);
		MaintainActivity m = startMaintain().get();
		ListView categories = list(m, 0, R.id.xm_product_parent_list);
		// Removing row 1 of 机油 and row 0 of 滤清器 takes out both default products, which leaves the
		// cart empty.
		list(m, 0, R.id.xm_product_child_list).getChildAt(1).findViewById(R.id.xm_maintin_child_item_jian).performClick();
		click(categories, 1);
		View filter = list(m, 0, R.id.xm_product_child_list).getChildAt(0);
		filter.findViewById(R.id.xm_maintin_child_item_jian).performClick();
		m.findViewById(R.id.xm_maintin_bottom_commit).performClick();
		assertEquals("请先选择商品", lastToast());
		// the page opened again for the same engineer and device, its cart still empty: a product added is in the cart popup
		assertTrue(TestHelper.waitFor(() -> "S1".equals(MaintainActivity.maintintSuId)));
		MaintainActivity again = Robolectric.buildActivity(MaintainActivity.class, m.getIntent()).setup().get();
		list(again, 0, R.id.xm_product_child_list).getChildAt(0).findViewById(R.id.xm_maintin_child_item_jia).performClick();
		again.findViewById(R.id.xm_maintin_shopcar_rl).performClick();
		shadowOf(getMainLooper()).idle();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(TestHelper.texts(pop.findViewById(R.id.xm_maintin_pop_recyclerView)).contains("全合成机油 5W-30 4L"));
		// filter still belongs to the first page m, so this adds the filter there, and m's order
		// is the one confirmed.
		filter.findViewById(R.id.xm_maintin_child_item_jia).performClick();
		m.findViewById(R.id.xm_maintin_bottom_commit).performClick();

		ConfirmOrderActivity c = Robolectric.buildActivity(ConfirmOrderActivity.class, nextStartedActivity(m)).setup().get();
		c.findViewById(R.id.xm_maintin_bottom_commit).performClick();
		// The address is checked first, then the time.
		assertEquals("请选择服务地址", lastToast());
		// an address picked from my addresses
		c.findViewById(R.id.xm_repair_info_call).performClick();
		Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
		// The address list is opened in selector mode. Picking row 0 returns that address to the
		// confirm page.
		assertEquals("selector", pick.getStringExtra("tag"));
		MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class, pick).setup().get();
		ListView rows = (ListView) addresses.findViewById(R.id.activity_myaddress_lv);
		assertTrue(filled(rows));
		click(rows, 0);
		shadowOf(c).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertTrue(text(c, R.id.xm_repair_info_service_address).endsWith("天河路385号"));
		c.findViewById(R.id.xm_maintin_bottom_commit).performClick();
		assertEquals("请选择服务时间", lastToast());
	}

	/**
	 * Opens the screen's DateTimeDialog and picks, by turning the wheels, the 2nd day of the next month
	 * at 02 o'clock; returns that date and hour as "yyyy-MM-02 02".
	 */
	static String pickTime(Activity a, int rowId) {
		// Opens the date dialog from the given row and idles the looper so that its wheels are
		// laid out before they are turned.
		a.findViewById(rowId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		shadowOf(getMainLooper()).idle();
		// Month item 1, day item 1 and hour item 2 give the next month, the 2nd and 02 o'clock, as
		// the returned string shows.
		String month = turn((WheelView) dialog.findViewById(R.id.wv_month), 1);
		turn((WheelView) dialog.findViewById(R.id.wv_day), 1);
		turn((WheelView) dialog.findViewById(R.id.wv_hour), 2);
		dialog.findViewById(R.id.tv_ok).performClick();
		Calendar now = Calendar.getInstance();
		// A picked month before the current month lies in the next year. In December (month 12), a
		// picked "01" is less than 12, so one is added to the year.
		int year = now.get(Calendar.YEAR) + (Integer.parseInt(month) < now.get(Calendar.MONTH) + 1 ? 1 : 0);
		return year + "-" + month + "-02 02";
	}

	/** Scrolls a wheel to an item and lets it settle there; returns the item. */
	private static String turn(WheelView wheel, int index) {
		// Takes child index + 1 of the wheel's inner group as the item for index, and scrolls by
		// index item heights to bring it to rest.
		View item = ((ViewGroup) wheel.getChildAt(0)).getChildAt(index + 1);
		wheel.scrollTo(0, index * item.getHeight());
		// 200 ms of main-looper time let the wheel settle on the item before its text is returned.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		return ((TextView) item).getText().toString();
	}
}
