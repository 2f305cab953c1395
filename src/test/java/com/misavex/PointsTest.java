package com.misavex;

import static com.misavex.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.person.ExchangeDetailsActivity;
import com.misavex.activity.person.IntegralDetailsActivity;
import com.misavex.activity.person.IntegralExchangeActivity;
import com.misavex.activity.person.IntegralExplainActivity;
import com.misavex.activity.person.IntegralSignActivity;
import com.misavex.activity.person.MyExchangeActivity;
import com.misavex.bean.IntegralExchangeListBean;
import com.misavex.http.HttpAddress;
import com.misavex.utils.BaseSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

/** Issue 13: points. Each test works as a user of its own (TestHelper.signInNewUser). */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends AppCase {

	/** Job 1: total, days in a row, the week's strip, the earned / spent tabs. */
	@Test
	public void myPoints() {
		pointsUser(6, 1);
		IntegralSignActivity sign = Robolectric.buildActivity(IntegralSignActivity.class).setup().get();
		assertTrue(TestHelper.waitFor(TestHelper.textIs((TextView) sign.findViewById(R.id.tv__integral_number), "350")));
		assertEquals("已连续签到0天", text(sign, R.id.tv_is_integral_day));
		assertEquals("今天签到可领取5积分", text(sign, R.id.tv_now));
		String strip = TestHelper.texts(sign.findViewById(R.id.hl_list_integral));
		assertTrue(strip, strip.startsWith("+5\n") && strip.contains("+10\n明天\n+15\n"));
		ListView history = (ListView) sign.findViewById(R.id.lv_integral_qd);
		assertEquals(5, history.getAdapter().getCount());
		assertTrue(rows(history).contains("邀请好友注册\n100"));
		sign.findViewById(R.id.ll_consume_integral).performClick();
		assertTrue(TestHelper.waitFor(listHas(history, "兑换洗车券\n-300")));
		assertEquals(1, history.getAdapter().getCount());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.v_consume).getVisibility());
	}

	/** Job 2: signing in adds today's points once; a second sign-in the same day (from a screen opened before) is refused. */
	@Test
	public void signInOncePerDay() {
		TestHelper.signInNewUser(context);
		IntegralSignActivity earlier = Robolectric.buildActivity(IntegralSignActivity.class).setup().get();
		IntegralSignActivity sign = Robolectric.buildActivity(IntegralSignActivity.class).setup().get();
		assertTrue(TestHelper.waitFor(TestHelper.textIs((TextView) sign.findViewById(R.id.tv__integral_number), "50")));
		assertEquals("签到", text(earlier, R.id.tv_is_integral));
		sign.findViewById(R.id.tv_is_integral).performClick();
		assertTrue(TestHelper.waitFor(TestHelper.textIs((TextView) sign.findViewById(R.id.tv_is_integral), "已签到")));
		assertEquals("55", text(sign, R.id.tv__integral_number));
		assertEquals("已连续签到1天", text(sign, R.id.tv_is_integral_day));
		earlier.findViewById(R.id.tv_is_integral).performClick();
		TestHelper.waitForToast("您今天已经签到过了");
		assertEquals(55, me().getIntValue("points"));
	}

	/** Job 3: 更多 opens the history; its tabs list all, earned and spent, 10 a page with more on scrolling. */
	@Test
	public void historyTabs() {
		pointsUser(11, 1);
		IntegralSignActivity sign = Robolectric.buildActivity(IntegralSignActivity.class).setup().get();
		sign.findViewById(R.id.rl_more_integral_details).performClick();
		assertEquals(IntegralDetailsActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
		IntegralDetailsActivity details = Robolectric.buildActivity(IntegralDetailsActivity.class).setup().get();
		ListView all = tabList(details, 0);
		assertTrue(TestHelper.waitFor(count(all, 10)));
		scrollToEnd(all);
		assertTrue(TestHelper.waitFor(count(all, 13)));
		assertTrue(rows(all).contains("兑换洗车券\n-300") && rows(all).contains("注册赠送\n+50"));
		// past the last page nothing more comes; after a pull to refresh, scrolling loads the next page again
		scrollToEnd(all);
		TestHelper.settle(500);
		TestHelper.register(TestHelper.newPhone(), "abc123", me().getString("inviteCode"));
		((SwipeRefreshLayout.OnRefreshListener) details.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":0")).onRefresh();
		assertTrue(TestHelper.waitFor(count(all, 10)));
		scrollToEnd(all);
		assertTrue(TestHelper.waitFor(count(all, 14)));
		details.findViewById(R.id.rb_three).performClick();
		ListView spent = tabList(details, 2);
		assertTrue(TestHelper.waitFor(count(spent, 1)));
		assertTrue(rows(spent).contains("兑换洗车券\n-300"));
		details.findViewById(R.id.rb_two).performClick();
		ListView earned = tabList(details, 1);
		assertTrue(TestHelper.waitFor(count(earned, 10)));
		assertTrue(rows(earned).contains("邀请好友注册\n+100") && !rows(earned).contains("-300"));
	}

	/** Job 4: 积分规则 opens the rules page, which the backend serves. */
	@Test
	public void rulesPage() throws Exception {
		TestHelper.signInNewUser(context);
		IntegralSignActivity sign = Robolectric.buildActivity(IntegralSignActivity.class).setup().get();
		sign.findViewById(R.id.ll_integral_explain).performClick();
		assertEquals(IntegralExplainActivity.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
		IntegralExplainActivity rules = Robolectric.buildActivity(IntegralExplainActivity.class).setup().get();
		assertEquals("积分规则", text(rules, R.id.xm_common_title_tv));
		String url = shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(HttpAddress.INTEGRALEXPLAN, url);
		assertTrue(TestHelper.fetch(url).contains("每日签到可得积分"));
	}

	/** Job 5: the points shop by points (both ways) and popularity, paged; an item opens its page. */
	@Test
	public void pointsShop() throws Exception {
		TestHelper.signInNewUser(context);
		IntegralExchangeActivity shop = Robolectric.buildActivity(IntegralExchangeActivity.class).setup().get();
		ListView lv = (ListView) shop.findViewById(R.id.lv_product_item);
		assertTrue(TestHelper.waitFor(count(lv, 4)));
		assertEquals("保养代金券 20元,车载手机支架,玻璃水 2L,洗车券", names(lv));
		shop.findViewById(R.id.ll_integral_sort).performClick();
		assertTrue(TestHelper.waitFor(namesAre(lv, "洗车券,玻璃水 2L,车载手机支架,保养代金券 20元")));
		shop.findViewById(R.id.ll_integral_popularity_sort).performClick();
		assertTrue(TestHelper.waitFor(namesAre(lv, "玻璃水 2L,洗车券,车载手机支架,保养代金券 20元")));
		scrollToEnd(lv);
		TestHelper.settle(500);
		assertEquals(4, lv.getAdapter().getCount());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("A3", shadowOf(shop).getNextStartedActivity().getStringExtra("itemsId"));
	}

	/**
	 * Job 5: 立即兑换 on an item's page takes its points for the logged-in user; the item shows in 我的兑换
	 * and under 消费积分. An item that costs more than the user has is refused with 积分不足.
	 */
	@Test
	public void exchangeOnTheItemPage() throws Exception {
		pointsUser(9, 0);
		assertEquals(950, me().getIntValue("points"));
		IntegralExchangeActivity shop = Robolectric.buildActivity(IntegralExchangeActivity.class).setup().get();
		ListView lv = (ListView) shop.findViewById(R.id.lv_product_item);
		assertTrue(TestHelper.waitFor(count(lv, 4)));
		String page = itemPage(shop, lv, 2);
		assertTrue(TestHelper.fetch(page).contains("四季通用玻璃清洁液"));
		assertEquals("1", JSONObject.parseObject(TestHelper.submitForm(page)).getString("code"));
		assertEquals(450, me().getIntValue("points"));
		MyExchangeActivity mine = Robolectric.buildActivity(MyExchangeActivity.class).setup().get();
		ListView exchanged = (ListView) mine.findViewById(R.id.pull_refresh_list);
		assertTrue(TestHelper.waitFor(count(exchanged, 1)));
		assertTrue(rows(exchanged).startsWith("玻璃水 2L\n500积分\n"));
		IntegralSignActivity sign = Robolectric.buildActivity(IntegralSignActivity.class).setup().get();
		// the first load's reply comes before the user can tap a tab
		assertTrue(TestHelper.waitFor(TestHelper.textIs((TextView) sign.findViewById(R.id.tv__integral_number), "450")));
		sign.findViewById(R.id.ll_consume_integral).performClick();
		assertTrue(TestHelper.waitFor(listHas((ListView) sign.findViewById(R.id.lv_integral_qd), "兑换玻璃水 2L\n-500")));

		JSONObject refused = JSONObject.parseObject(TestHelper.submitForm(itemPage(shop, lv, 1)));
		assertEquals("积分不足", refused.getString("msg"));
		assertEquals(450, me().getIntValue("points"));
	}

	/** The user taps an item of the shop's list; the address its page opens at. */
	private static String itemPage(IntegralExchangeActivity shop, ListView lv, int position) {
		lv.performItemClick(lv.getChildAt(position), position, position);
		Intent open = shadowOf(shop).getNextStartedActivity();
		ExchangeDetailsActivity item = Robolectric.buildActivity(ExchangeDetailsActivity.class, open).setup().get();
		return shadowOf((WebView) item.findViewById(R.id.wv_exchange_details)).getLastLoadedUrl();
	}

	/** Job 6: my exchanges, 10 a page with more on scrolling, or the empty view. */
	@Test
	public void myExchanges() {
		TestHelper.signInNewUser(context);
		MyExchangeActivity none = Robolectric.buildActivity(MyExchangeActivity.class).setup().get();
		assertTrue(TestHelper.waitFor(TestHelper.visible(none.findViewById(R.id.tv_is_null))));

		pointsUser(33, 11);
		MyExchangeActivity mine = Robolectric.buildActivity(MyExchangeActivity.class).setup().get();
		ListView lv = (ListView) mine.findViewById(R.id.pull_refresh_list);
		assertTrue(TestHelper.waitFor(count(lv, 10)));
		assertTrue(rows(lv).startsWith("洗车券\n300积分\n兑换数量1\n"));
		scrollToEnd(lv);
		assertTrue(TestHelper.waitFor(count(lv, 11)));
		assertEquals(View.GONE, mine.findViewById(R.id.tv_is_null).getVisibility());
	}

	/**
	 * A fresh logged-in user who invited some friends (100 points each, 50 for registering) and
	 * exchanged 洗车券 (300 points) some times, all through the backend's own routes.
	 */
	private static void pointsUser(int invites, int exchanges) {
		TestHelper.signInNewUser(RuntimeEnvironment.getApplication());
		for (int i = 0; i < invites; i++) {
			TestHelper.register(TestHelper.newPhone(), "abc123", me().getString("inviteCode"));
		}
		Map<String, String> p = TestHelper.userParams(RuntimeEnvironment.getApplication());
		p.put("aiId", "A1");
		for (int i = 0; i < exchanges; i++) {
			TestHelper.backend().store().handle("ExchangeItem", p, null);
		}
	}

	/** The logged-in user's live record on the backend. */
	private static JSONObject me() {
		return TestHelper.backend().store().findUser(
				BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getPhoneNumber());
	}

	/** The list of a tab page of IntegralDetailsActivity (a FragmentPagerAdapter page). */
	private static ListView tabList(IntegralDetailsActivity details, int tab) {
		TestHelper.settle(100);
		Fragment f = details.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
		return (ListView) f.getView().findViewById(R.id.pull_refresh_list);
	}

	/** The user drags the list to its end and lets go. */
	private static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getAdapter().getCount() - 1);
		TestHelper.settle(50);
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f;
		float y = lv.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 60, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - 120, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x, y - 120, 0));
	}

	/** What every row of the list shows, rows joined by "|". */
	private static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			b.append(i > 0 ? "|" : "").append(TestHelper.texts(lv.getAdapter().getView(i, null, lv)));
		}
		return b.toString();
	}

	private static String names(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			b.append(i > 0 ? "," : "").append(((IntegralExchangeListBean.Items) lv.getAdapter().getItem(i)).name);
		}
		return b.toString();
	}

	private static Callable<Boolean> namesAre(final ListView lv, final String names) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return names.equals(names(lv));
			}
		};
	}

	private static Callable<Boolean> listHas(final ListView lv, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(lv).contains(text);
			}
		};
	}

	private static Callable<Boolean> count(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getVisibility() == View.VISIBLE;
			}
		};
	}
}
