/*
 * Robolectric tests of the home fragment of MyMainActivity, checked against the backend's data.
 * They cover the banners and counters, the rotating news, the hot products, the paged goods list,
 * pull-to-refresh, sharing news for points, the insurance request form, the certificate and phone
 * shortcuts, and the daily login points. Most tests begin with openHome(), which waits for the
 * counters to load. Taps are checked through the intent the activity started next, read from
 * shadowOf(...).getNextStartedActivity(). Point totals are read straight from the store's record
 * of the seed user.
 */
package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misavex.activity.LoginActivity;
import com.misavex.activity.MyWebActivity;
import com.misavex.activity.NeedInsuranceActivity;
import com.misavex.activity.NewsWebActivity;
import com.misavex.activity.YouZanActivity;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.view.SwitchViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppCase {

	private MyMainActivity main;
	private View home;

	/** Starts MyMainActivity as the launcher does and waits until the home page shows the backend's counters. */
	private void openHome() {
		// The backend is set up before the activity sends its first requests.
		TestHelper.backend();
		main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		home = TestHelper.fragment(main, MainActivityFragment.class).getView();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The counter gains its "人" unit only when the backend's counts are shown, so its
				// presence marks a loaded page.
				return text(R.id.xm_home_engineer).contains("人");
			}
		}));
	}

	private String text(int id) {
		return TestHelper.text(home, id);
	}

	@Test
	public void homeShowsBannersCountersNewsAndOpensBannerLink() {
		openHome();
		assertEquals("维修技师3人", text(R.id.xm_home_engineer));
		assertEquals("配件7种", text(R.id.xm_home_accessories));
		assertTrue(text(R.id.xm_home_store).startsWith("店铺"));
		ViewPager banner = (ViewPager) home.findViewById(R.id.xm_main_viewpager);
		// Three banners, with one indicator dot per banner.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.xm_home_circleindicator)).getChildCount());

		SwitchViewGroup news = (SwitchViewGroup) home.findViewById(R.id.svg_news);
		String first = TestHelper.texts(news.getCurrentView());
		assertTrue(first, first.contains("换季保养要注意的五件事"));
		// Three seconds of main-looper time move the news switcher from its first item to child 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, news.getDisplayedChild());

		// Jumps to the first banner without animation, so that the click below lands on it at
		// once.
		banner.setCurrentItem(0, false);
		banner.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("URL").endsWith("/api2.0/AppPage/productdetails.html?ppId=H1"));
		assertEquals("春季保养特惠", web.getStringExtra("TITLE"));
	}

	@Test
	public void hotProductsListAndOpenDetail() {
		openHome();
		final RecyclerView hot = (RecyclerView) home.findViewById(R.id.rv_main_hot);
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the item count and a laid-out child are needed, because the next lines read
				// and click getChildAt(0).
				return hot.getAdapter().getItemCount() == 4 && hot.getChildCount() > 0;
			}
		}));
		assertEquals("全合成机油保养套餐\n￥399.00\n", TestHelper.texts(hot.getChildAt(0)));
		hot.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://api.service.example/api2.0/AppPage/productdetails.html?ppId=H1", web.getStringExtra("URL"));
		assertEquals("商品详情", web.getStringExtra("TITLE"));
	}

	private ListView goods() {
		return (ListView) home.findViewById(R.id.xm_main_listview);
	}

	/**
	 * Polls the goods list until the adapter holds exactly count rows.
	 */
	private boolean goodsCount(final int count) {
		return TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return goods().getAdapter().getCount() == count;
			}
		});
	}

	/** Scrolls the home page to its bottom, as the user's finger would. */
	private void scrollToBottom() {
		ScrollView container = (ScrollView) home.findViewById(R.id.xm_home_scroll_container);
		// Scrolling first to the top, letting it settle and then to the bottom makes each call a
		// real position change. A second scrollTo() to a position already reached would report no
		// scroll.
		container.scrollTo(0, 0);
		TestHelper.settle(100);
		container.scrollTo(0, container.getChildAt(0).getHeight());
	}

	@Test
	public void shopGoodsPagesAndOpenShop() {
		openHome();
		// The first page holds 20 goods.
		assertTrue(goodsCount(20));
		// the first goods has no origin price
		assertEquals("", TestHelper.text(goods().getChildAt(0), R.id.tv_home_item_cost_price));
		assertEquals("¥399.00", TestHelper.text(goods().getChildAt(1), R.id.tv_home_item_cost_price));
		// the page after the bottom: the 4 goods left, then an empty page
		scrollToBottom();
		// Reaching the bottom loads the next page: 20 + the 4 goods left = 24.
		assertTrue(goodsCount(24));
		scrollToBottom();
		// The page after that is empty: a toast says so and the list keeps its 24 rows.
		TestHelper.waitForToast("数据为空");
		assertEquals(24, goods().getAdapter().getCount());

		goods().getChildAt(2).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(YouZanActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(shop.getStringExtra("sign_url").endsWith("/AppPage/goods.html?id=3"));

		home.findViewById(R.id.xm_home_to_store).performClick();
		shop = shadowOf(main).getNextStartedActivity();
		assertEquals(YouZanActivity.class.getName(), shop.getComponent().getClassName());
		// The store shortcut opens the same shop screen, but with no sign_url extra.
		assertEquals(null, shop.getStringExtra("sign_url"));
	}

	@Test
	public void pullToRefreshReloadsFromFirstPage() throws Exception {
		openHome();
		assertTrue(goodsCount(20));
		scrollToBottom();
		assertTrue(goodsCount(24));
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.refresh_layout);
		// setRefreshing(true) only shows the spinner and does not call the listener. The private
		// mListener is therefore read by reflection and called, as a swipe gesture would.
		refresh.setRefreshing(true);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		// The refresh drops the loaded pages and keeps only the first 20 goods.
		assertTrue(goodsCount(20));
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !refresh.isRefreshing();
			}
		}));
		// paging starts again after page 1
		scrollToBottom();
		// Paging continues with page 2 after the refresh, so reaching the bottom gives 24 rows
		// again.
		assertTrue(goodsCount(24));
	}

	private static int points() {
		// Reads the seed user's points from the store rather than from the app's screens.
		return TestHelper.backend().store().findUser(TestHelper.SEED_PHONE).getIntValue("points");
	}

	@Test
	public void newsShareNeedsLoginAndEarnsPoints() {
		openHome();
		home.findViewById(R.id.linear_news).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://api.service.example/api2.0/AppPage/informationList.jsp", intent.getStringExtra("URL"));

		final NewsWebActivity news = Robolectric.buildActivity(NewsWebActivity.class, intent).setup().get();
		WebView web = (WebView) news.findViewById(R.id.web_view);
		// the user taps an article of the list
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				System.getProperty("misavex.server") + "/api2.0/information/getDetail?id=1");
		View share = news.findViewById(R.id.activity_person_common_title_set_btn);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals("资讯详情", ((TextView) news.findViewById(R.id.activity_person_common_title_title_tv)).getText().toString());

		share.performClick();
		// Logged out, the share button opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

		TestHelper.login(news);
		// The store's day is moved one forward before the baseline points are read.
		TestHelper.backend().store().addDays(1);
		int before = points();
		share.performClick();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		}));
		// Item 1 of the share dialog is chosen; the share is expected to add 10 points.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		final int expected = before + 10;
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return points() == expected;
			}
		}));
	}

	@Test
	public void insuranceNeedsLoginAndIsSubmitted() {
		openHome();
		home.findViewById(R.id.xm_home_to_insurance).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestHelper.login(main);
		home.findViewById(R.id.xm_home_to_insurance).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NeedInsuranceActivity.class.getName(), intent.getComponent().getClassName());

		NeedInsuranceActivity form = Robolectric.buildActivity(NeedInsuranceActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.et_name)).setText("李四");
		((EditText) form.findViewById(R.id.et_tel)).setText("13900001111");
		((EditText) form.findViewById(R.id.et_type)).setText("CAT 320D");
		((EditText) form.findViewById(R.id.et_number)).setText("A123");
		((EditText) form.findViewById(R.id.et_remark)).setText("想了解保险");
		// Confirming the year picker without turning it keeps the current year, which the next
		// lines expect.
		form.findViewById(R.id.tv_year).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.tv_ok).performClick();
		String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
		assertEquals(year, ((TextView) form.findViewById(R.id.tv_year)).getText().toString());
		int before = TestHelper.backend().store().records("insurances").size();
		form.findViewById(R.id.btn_submit).performClick();
		TestHelper.waitForToast("提交成功，我们稍后会联系您!");
		assertTrue(form.isFinishing());
		java.util.List<com.alibaba.fastjson.JSONObject> kept = TestHelper.backend().store().records("insurances");
		assertEquals(before + 1, kept.size());
		com.alibaba.fastjson.JSONObject request = kept.get(kept.size() - 1);
		assertEquals("李四", request.getString("name"));
		assertEquals("CAT 320D", request.getString("model"));
		// The backend keeps the chosen year as the first of January of that year.
		assertEquals(year + "-01-01", request.getString("year"));
		assertEquals("想了解保险", request.getString("remark"));
	}

	@Test
	public void insuranceFormChecks() {
		TestHelper.backend();
		// The form is started directly, without the home page.
		NeedInsuranceActivity form = Robolectric.buildActivity(NeedInsuranceActivity.class).setup().get();
		View submit = form.findViewById(R.id.btn_submit);
		// The form checks one field per tap, in the order name, phone, device model, year; each
		// step fills the field reported last.
		submit.performClick();
		assertEquals("请输入姓名", TestHelper.lastToast());
		((EditText) form.findViewById(R.id.et_name)).setText("李四");
		submit.performClick();
		assertEquals("请输入手机号", TestHelper.lastToast());
		((EditText) form.findViewById(R.id.et_tel)).setText("13900001111");
		submit.performClick();
		assertEquals("请输入设备型号", TestHelper.lastToast());
		((EditText) form.findViewById(R.id.et_type)).setText("CAT 320D");
		submit.performClick();
		assertEquals("请选择年限", TestHelper.lastToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void certificatesAndPhoneShortcuts() {
		openHome();
		home.findViewById(R.id.xm_home_to_certificates).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://certificates.example", web.getStringExtra("URL"));
		assertEquals("办证", web.getStringExtra("TITLE"));

		home.findViewById(R.id.iv_phone).performClick();
		// The confirm button of the phone dialog dials the number shown in the assertion.
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_order_dialog_sure_btn).performClick();
		assertEquals("tel:400-000-0000", TestHelper.dialled(main));
	}

	@Test
	public void dailyPointsOncePerDay() {
		// The store's day is moved forward before login, so the points read after login are the
		// baseline for the daily reward.
		TestHelper.backend().store().addDays(1);
		TestHelper.login(RuntimeEnvironment.getApplication());
		final int before = points();
		openHome();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Opening the home page while logged in adds 5 points once.
				return points() == before + 5;
			}
		}));
		// the home page shown again the same day adds nothing
		Robolectric.buildActivity(MyMainActivity.class).setup();
		TestHelper.settle(1500);
		assertEquals(before + 5, points());
	}
}
