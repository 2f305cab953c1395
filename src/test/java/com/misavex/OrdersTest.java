/*
 * Robolectric tests of the order screens reached from MyMainActivity's order tab. They cover the
 * maintenance and repair lists with paging, pull to refresh, the empty state and failed loads,
 * cancelling and confirming service from rows, the two detail screens, commenting on a finished
 * order, the push receiver's notifications and the phone button. Orders are created and moved
 * through payment and service on the backend store through PaymentTest and TestHelper; the UI is
 * then driven by clicks, reflected refresh listeners and scrolling, with TestHelper.waitFor
 * polling for asynchronous loads. The static helpers orderTab, page, list and rows locate the tab
 * fragments and count list rows, and setUp logs the seed user in before every test, keeping its id
 * for count and the seed-order lookup.
 */
package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.CommentsActivity;
import com.misavex.activity.EngneerDeatailsActivity;
import com.misavex.activity.person.CommentActivity;
import com.misavex.activity.person.OrderDetailActivity;
import com.misavex.activity.person.RepairDetailActivity;
import com.misavex.fragment.MaintainFragment;
import com.misavex.fragment.MyOrderFragment;
import com.misavex.fragment.RepairFragment;
import com.misavex.view.dialog.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

/** Issue 10: my orders (lists, cancel, confirm service, details, comment, push notice, phone button). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppCase {
	/**
	 * Id returned by the login in setUp; count and the seed-order search filter the backend's
	 * orders by it.
	 */
	private String uid;

	@Before
	public void setUp() {
		uid = TestHelper.login(context);
	}

	/** MyMainActivity with its order tab chosen, as a logged-in user taps it. */
	static MyMainActivity orderTab() {
		// The click on the order icon shows the order page; settle gives its fragments time to
		// attach before page searches them.
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		main.findViewById(R.id.iv_main_order).performClick();
		TestHelper.settle(300);
		return main;
	}

	/**
	 * Looks first among the activity's own fragments, then inside MyOrderFragment's child manager,
	 * where the maintenance and repair tabs are found; returns null when no instance of type is
	 * present, and callers dereference the result directly.
	 */
	static Fragment page(MyMainActivity main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
			if (f instanceof MyOrderFragment) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (type.isInstance(c)) {
						return c;
					}
				}
			}
		}
		return null;
	}

	/** The list of a tab once it shows at least the given number of rows. */
	static ListView list(MyMainActivity main, Class<?> type, final int rows) {
		Fragment f = page(main, type);
		// Any type other than MaintainFragment is cast to RepairFragment, so only those two
		// classes may be passed.
		final ListView lv = f instanceof MaintainFragment ? ((MaintainFragment) f).mOrderListView
				: ((RepairFragment) f).mOrderListView;
		// The wait result is not asserted: callers check the row count themselves, so a timeout
		// shows up as their failed assertion. Requiring a child view as well means rows have been
		// laid out, which getChildAt in the callers relies on.
		TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(lv) >= rows && lv.getChildCount() > 0;
			}
		});
		return lv;
	}

	static int rows(ListView lv) {
		// The adapter a ListView returns counts footer views too, so they are subtracted; with ten
		// orders and one footer the adapter reports 11 and this returns 10.
		return lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** The repair tab chosen in the order page. */
	private static ListView repairTab(MyMainActivity main, int rows) {
		((ViewPager) page(main, MyOrderFragment.class).getView().findViewById(R.id.activity_myorder_viewpager)).setCurrentItem(1);
		// Item 1 of the pager is the repair tab; list then waits for at least the given number of
		// rows on it.
		return list(main, RepairFragment.class, rows);
	}

	/** The user's pull on a tab's list. */
	private static void pull(MyMainActivity main, Class<?> type) throws Exception {
		// SwipeRefreshLayout keeps its listener in a private field and calls it only after a drag,
		// so it is read by reflection; setRefreshing(true) first puts the spinner in the state a
		// real pull leaves, which later checks expect to be cleared.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(main, type).getView().findViewById(R.id.activity_myorder_machine_refresh);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	private int count(String orderType) {
		int n = 0;
		for (JSONObject o : TestHelper.backend().store().orders(uid)) {
			// Counts this user's backend orders whose orderType matches: "1" orders appear on the
			// maintenance tab and "2" orders on the repair tab.
			n += orderType.equals(o.getString("orderType")) ? 1 : 0;
		}
		return n;
	}

	/** Waits until row i of the list shows the text. */
	private static void rowShows(final ListView lv, final int row, final String text) {
		assertTrue(text, TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// row indexes visible child views, not adapter positions, so it matches list order
				// only while the list is scrolled to the top.
				return lv.getChildCount() > row && TestHelper.texts(lv.getChildAt(row)).contains(text);
			}
		}));
	}

	/** Taps the sure button of the latest dialog after checking its title. */
	private static void sure(String title) {
		// Checks the latest dialog's title before pressing its sure button, so a click that opened
		// a different dialog fails here.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, ((TextView) dialog.findViewById(R.id.activity_order_dialog_title_tv)).getText().toString());
		dialog.findViewById(R.id.activity_order_dialog_sure_btn).performClick();
	}

	/** Taps 确认服务 and confirms it: the button turns to 已确认服务 and the backend's order to served (5). */
	private static void confirmService(final TextView confirm, String obid) {
		assertEquals("确认服务", confirm.getText().toString());
		confirm.performClick();
		sure("是否确认完成该服务？");
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已确认服务".equals(confirm.getText().toString());
			}
		}));
		// The backend must hold serverState "5" once the button text has changed.
		assertEquals("5", PaymentTest.order(obid).getString("serverState"));
	}

	/** An order of the seed user paid online and served by the engineer. */
	private String served(String orderType) {
		// Pays through the WeixinPayNotify action to get a prepay id, marks that id paid in the
		// store, then has the engineer serve the order; notifyPaid and serveOrder must both return
		// true.
		String obid = PaymentTest.obid(PaymentTest.newOrder(context, orderType));
		String prepay = PaymentTest.act(context, "WeixinPayNotify", obid).getJSONArray("items").getJSONObject(0).getString("prepayid");
		assertTrue(TestHelper.backend().store().notifyPaid(prepay));
		assertTrue(TestHelper.backend().store().serveOrder(obid));
		return obid;
	}

	private static String state(final String obid, final String key, final String value) {
		// The result of waitFor is ignored; the value is read again afterwards so that the
		// caller's assertEquals reports what the order actually holds if the wait ran out.
		TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.equals(PaymentTest.order(obid).getString(key));
			}
		});
		return PaymentTest.order(obid).getString(key);
	}

	@Test
	public void tabsListNewestFirstTenAPageAndRefresh() throws Exception {
		// Tops the user's maintenance orders up to 11, then adds one more as the newest: starting
		// from none, the loop makes 11 and the list has 12, more than one page of 10.
		for (int i = count("1"); i < 11; i++) {
			PaymentTest.newOrder(context, "1");
		}
		String newest = PaymentTest.obid(PaymentTest.newOrder(context, "1"));
		String newestRepair = PaymentTest.obid(PaymentTest.newOrder(context, "2"));
		MyMainActivity main = orderTab();
		final ListView lv = list(main, MaintainFragment.class, 1);
		// Only the first ten appear, and row 0 is the newest order, as the obid of the started
		// detail intent shows.
		assertEquals(10, rows(lv));
		lv.getChildAt(0).findViewById(R.id.activity_order_list_item_description_layout).performClick();
		// getNextStartedActivity removes the intent it returns, so the later check on the repair
		// row reads only that row's intent.
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getStringExtra("obid"));

		// A 13th order, cancelled at once, becomes the newest; after the pull it heads the list as
		// 已关闭 and the page still holds ten rows.
		String closed = PaymentTest.obid(PaymentTest.newOrder(context, "1"));
		PaymentTest.act(context, "CancelOrder", closed);
		pull(main, MaintainFragment.class);
		rowShows(lv, 0, "已关闭");
		assertEquals(10, rows(lv));

		TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Scrolling half a screen per poll reaches the end of the list and asks for the
				// next page; the total is then count("1") capped at 20, which is 13 in the case
				// above.
				lv.scrollListBy(lv.getHeight() / 2);
				return rows(lv) > 10;
			}
		});
		assertEquals(Math.min(count("1"), 20), rows(lv));

		ListView rv = repairTab(main, 1);
		// The repair tab shows at most one page of ten, and its row 0 is the repair order created
		// last.
		assertEquals(Math.min(count("2"), 10), rows(rv));
		rv.getChildAt(0).findViewById(R.id.activity_repair_list_item_des_layout).performClick();
		detail = shadowOf(main).getNextStartedActivity();
		assertEquals(RepairDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(newestRepair, detail.getStringExtra("obid"));
	}

	@Test
	public void emptyListAndRetryAfterNoNetwork() throws Exception {
		// A fresh user has no orders, so once the network is back the list loads empty.
		TestHelper.signInNewUser(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The original network info is kept so it can be restored after the load without a
		// network.
		shadowOf(cm).setActiveNetworkInfo(null);

		MyMainActivity main = orderTab();
		TestHelper.settle(300);
		// With no active network, the tab's first load ends in this toast and the list stays
		// empty.
		assertEquals("请连接网络", TestHelper.lastToast());
		final ListView lv = list(main, MaintainFragment.class, 0);
		assertEquals(0, rows(lv));

		shadowOf(cm).setActiveNetworkInfo(network);
		// Once the network is back, a pull loads an empty result and shows the no-data layout with
		// 暂无订单.
		pull(main, MaintainFragment.class);
		final View empty = page(main, MaintainFragment.class).getView().findViewById(R.id.activity_myorder_machine_nodata_layout);
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		}));
		assertTrue(TestHelper.texts(empty).contains("暂无订单"));

		PaymentTest.newOrder(context, "1");
		// The no-data layout's refresh icon reloads without a pull: the list then has one row and
		// the no-data layout is gone.
		empty.findViewById(R.id.iv_refresh).performClick();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(lv) == 1;
			}
		}));
		assertEquals(View.GONE, empty.getVisibility());
	}

	/**
	 * A load of more that fails leaves no loading dialog and loads the same page on the next try;
	 * a pull answered with an expired login stops the spinner on both tabs.
	 */
	@Test
	public void failedLoadAndExpiredLoginOnPull() throws Exception {
		// Twelve orders give a full first page of ten and two more on the second.
		TestHelper.signInNewUser(context);
		for (int i = 0; i < 12; i++) {
			PaymentTest.newOrder(context, "1");
		}
		MyMainActivity main = orderTab();
		final ListView lv = list(main, MaintainFragment.class, 10);
		// The fragment's private loadDialog is read to watch the dialog shown while a further page
		// loads.
		final Dialog loading = ((LoadingDialog) ReflectionHelpers.getField(page(main, MaintainFragment.class), "loadDialog")).getDialog();
		// Under network trouble, the scroll that asks for page two must show the loading dialog
		// and then hide it after the failed request.
		TestHelper.withNetworkTrouble(() -> {
			assertTrue(TestHelper.waitFor(() -> {
				lv.scrollListBy(lv.getHeight() / 2);
				return loading.isShowing();
			}));
			assertTrue(TestHelper.waitFor(() -> !loading.isShowing()));
		});
		// Scrolling back up and then down again retries the same page, which now brings the total
		// to 12.
		lv.scrollListBy(-lv.getHeight());
		TestHelper.waitFor(() -> {
			lv.scrollListBy(lv.getHeight() / 2);
			return rows(lv) > 10;
		});
		assertEquals(12, rows(lv));

		// Logging the user out on the backend makes the following requests meet an expired login.
		TestHelper.backend().store().handle("UserLoginOut", TestHelper.userParams(context), null);
		// Selecting the repair tab gives that fragment a view, which pull needs, before both tabs
		// are pulled.
		repairTab(main, 0);
		for (Class<?> tab : new Class<?>[] { MaintainFragment.class, RepairFragment.class }) {
			pull(main, tab);
			final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(main, tab).getView().findViewById(R.id.activity_myorder_machine_refresh);
			assertTrue(tab.getSimpleName(), TestHelper.waitFor(() -> !swipe.isRefreshing()));
		}
	}

	@Test
	public void cancelUnpaidAndConfirmServedOrders() {
		// The served order is made first, so the unpaid one is newer and sits in row 0, with the
		// served one in row 1.
		String served = served("1");
		String unpaid = PaymentTest.obid(PaymentTest.newOrder(context, "1"));
		MyMainActivity main = orderTab();
		ListView lv = list(main, MaintainFragment.class, 2);

		lv.getChildAt(0).findViewById(R.id.dialog_cancal_cancel_btn).performClick();
		sure("确定取消订单？");
		// Cancelling sets the backend's payType to "0", and the row then shows 已关闭.
		assertEquals("0", state(unpaid, "payType", "0"));
		rowShows(lv, 0, "已关闭");

		assertTrue(TestHelper.texts(lv.getChildAt(1)).contains("已接单"));
		lv.getChildAt(1).findViewById(R.id.activity_myorder_maintain_item_service_btn).performClick();
		sure("是否确认完成该服务？");
		assertEquals("5", state(served, "serverState", "5"));
		rowShows(lv, 1, "去评价");

		// A repair order paid by the offline route and then served shows 已接单 on the repair tab,
		// and its row carries a confirm button with the same id as maintenance rows.
		String repair = PaymentTest.obid(PaymentTest.newOrder(context, "2"));
		PaymentTest.act(context, "OffinePayNotify", repair);
		TestHelper.backend().store().serveOrder(repair);
		ListView rv = repairTab(main, 1);
		rowShows(rv, 0, "已接单");
		rv.getChildAt(0).findViewById(R.id.activity_myorder_maintain_item_service_btn).performClick();
		sure("是否确认完成该服务？");
		assertEquals("5", state(repair, "serverState", "5"));
		rowShows(rv, 0, "去评价");
	}

	@Test
	public void orderDetailShowsOrderAndTheButtonsItsStateAllows() {
		String unpaid = PaymentTest.obid(PaymentTest.newOrder(context, "1"));
		// An unpaid maintenance order shows its goods, price, address, time, 待付款 and 去支付; the
		// comment button is hidden, and the pay button offers 现场支付.
		final OrderDetailActivity d = detail(OrderDetailActivity.class, unpaid, "王建国");
		String shown = TestHelper.texts(d.getWindow().getDecorView());
		for (String s : new String[] { "半合成机油 10W-40 4L", "￥238.00", "广东省深圳市南山区科技园1号", "2024-05-01 10:00", "待付款", "去支付" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		assertEquals(View.GONE, d.findViewById(R.id.activity_order_detail_comment_btn).getVisibility());
		d.findViewById(R.id.activity_order_detail_pay_btn).performClick();
		assertTrue(TestHelper.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("现场支付"));

		String served = served("1");
		// On a served order the same button reads 确认服务. After confirming, a freshly opened detail
		// shows the button again, and it starts CommentActivity with the obid and the tag
		// maintain.
		final OrderDetailActivity s = detail(OrderDetailActivity.class, served, "王建国");
		TextView confirm = (TextView) s.findViewById(R.id.activity_order_detail_comment_btn);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirmService(confirm, served);

		OrderDetailActivity f = detail(OrderDetailActivity.class, served, "王建国");
		assertEquals(View.VISIBLE, f.findViewById(R.id.activity_order_detail_comment_btn).getVisibility());
		f.findViewById(R.id.activity_order_detail_comment_btn).performClick();
		Intent comment = shadowOf(f).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(served, comment.getStringExtra("obid"));
		assertEquals("maintain", comment.getStringExtra("tag"));

		// the seed order of 机油 and 滤清器: the second row starts its category
		String twoKinds = null;
		// The loop keeps the last of the user's orders whose serverTime matches; twoKinds stays
		// null if none does.
		for (JSONObject o : TestHelper.backend().store().orders(uid)) {
			twoKinds = "2024-04-01 10:00".equals(o.getString("serverTime")) ? o.getString("obid") : twoKinds;
		}
		OrderDetailActivity k = detail(OrderDetailActivity.class, twoKinds, "机油滤清器");
		View header = ((ListView) k.findViewById(R.id.activity_order_detail_lv)).getChildAt(1)
				.findViewById(R.id.activity_order_detail_type_layout);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("滤清器", TestHelper.text(header, R.id.activity_order_detail_type_tv));
	}

	@Test
	public void repairDetailShowsFaultsCallsEngineerAndConfirms() {
		String unpaid = PaymentTest.obid(PaymentTest.newOrder(context, "2"));
		RepairDetailActivity r = detail(RepairDetailActivity.class, unpaid, "王建国");
		String shown = TestHelper.texts(r.getWindow().getDecorView());
		for (String s : new String[] { "发动机异响", "启动困难", "冷车启动时有异响", "￥30.00", "待付款" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		// The call button asks for confirmation, then dials the engineer's number.
		r.findViewById(R.id.activity_order_repair_call_btn).performClick();
		sure("确定拨打该电话？");
		assertEquals("tel:13900000001", TestHelper.dialled(r));
		r.findViewById(R.id.activity_repair_detail_pay_btn).performClick();
		// For this unpaid repair order the pay dialog hides its on-site payment section.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_scene_layout).getVisibility());

		String repair = PaymentTest.obid(PaymentTest.newOrder(context, "2"));
		PaymentTest.act(context, "OffinePayNotify", repair);
		TestHelper.backend().store().serveOrder(repair);
		RepairDetailActivity s = detail(RepairDetailActivity.class, repair, "王建国");
		confirmService((TextView) s.findViewById(R.id.activity_repair_detail_comment_btn), repair);
	}

	/** A detail screen as the list rows start it, once it shows the text. */
	private <T extends Activity> T detail(Class<T> type, String obid, final String text) {
		Intent i = new Intent(context, type);
		i.putExtra("obid", obid);
		// The intent carries only obid, as the list rows send it; the wait ends when the text
		// appears, meaning the detail request has been answered.
		final T a = Robolectric.buildActivity(type, i).setup().get();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestHelper.texts(a.getWindow().getDecorView()).contains(text);
			}
		}));
		return a;
	}

	/** CommentActivity as MyOrderAdapter starts it for a finished order, once it shows the labels. */
	private CommentActivity commentScreen(String obid) {
		// Builds the intent with the extras the list adapter passes, read from the backend order;
		// the screen counts as ready once its five labels have loaded.
		JSONObject o = PaymentTest.order(obid);
		Intent i = new Intent(context, CommentActivity.class);
		i.putExtra("obid", obid);
		i.putExtra("tag", "maintain");
		i.putExtra("brandName", o.getString("brandName"));
		i.putExtra("modelName", o.getString("modelName"));
		i.putExtra("netPrice", o.getString("netPrice"));
		CommentActivity c = Robolectric.buildActivity(CommentActivity.class, i).setup().get();
		final ViewGroup labels = (ViewGroup) c.findViewById(R.id.activity_comment_type_tag_layout);
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return labels.getChildCount() == 5;
			}
		}));
		return c;
	}

	private String finished() {
		String obid = served("1");
		// VerifyOrder, applied after service, gives a finished order that can be commented.
		PaymentTest.act(context, "VerifyOrder", obid);
		return obid;
	}

	@Test
	public void commentFinishedOrder() {
		String obid = finished();
		final CommentActivity c = commentScreen(obid);
		ViewGroup labels = (ViewGroup) c.findViewById(R.id.activity_comment_type_tag_layout);
		assertTrue(TestHelper.texts(labels).contains("准时守约"));
		((RatingBar) c.findViewById(R.id.activity_comment_ratingbar)).setRating(4.5f);
		((EditText) c.findViewById(R.id.activity_comment_type_comtent_et)).setText("师傅很专业，准时到达");
		// Rating, text and label 1 are all set before submitting, since commentChecks shows that a
		// submit missing any of them stops at a toast.
		labels.getChildAt(1).findViewById(R.id.activity_comment_lable_list_item_content_btn).performClick();
		c.findViewById(R.id.activity_comment_type_update_btn).performClick();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return c.isFinishing();
			}
		}));
		assertEquals("提交评价成功", TestHelper.lastToast());
		// The backend's evatype becomes "2" after the comment, and the order's row then drops 去评价.
		assertEquals("2", PaymentTest.order(obid).getString("evatype"));

		MyMainActivity main = orderTab();
		ListView lv = list(main, MaintainFragment.class, 1);
		assertTrue(TestHelper.texts(lv.getChildAt(0)).contains("已完成"));
		assertFalse(TestHelper.texts(lv.getChildAt(0)).contains("去评价"));

		// The static suId is set before CommentsActivity is built, and the review list must then
		// show the new comment text and 技术专业.
		EngneerDeatailsActivity.suId = "S1";
		final CommentsActivity reviews = Robolectric.buildActivity(CommentsActivity.class).setup().get();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String t = TestHelper.texts(reviews.getWindow().getDecorView());
				return t.contains("师傅很专业，准时到达") && t.contains("技术专业");
			}
		}));
	}

	@Test
	public void commentChecks() {
		// a label tapped on an earlier comment screen, left with 返回, is not chosen on the next one
		CommentActivity earlier = commentScreen(finished());
		((ViewGroup) earlier.findViewById(R.id.activity_comment_type_tag_layout)).getChildAt(2)
				.findViewById(R.id.activity_comment_lable_list_item_content_btn).performClick();
		earlier.findViewById(R.id.activity_person_common_title_back_btn).performClick();
		assertTrue(earlier.isFinishing());

		CommentActivity c = commentScreen(finished());
		View submit = c.findViewById(R.id.activity_comment_type_update_btn);
		// Each submit reports the first missing field, in the order rating, text, label; the last
		// toast also shows that the label tapped on the earlier screen was not carried over.
		submit.performClick();
		assertEquals("请给师傅打分", TestHelper.lastToast());
		((RatingBar) c.findViewById(R.id.activity_comment_ratingbar)).setRating(4f);
		submit.performClick();
		assertEquals("请输入评价内容", TestHelper.lastToast());
		((EditText) c.findViewById(R.id.activity_comment_type_comtent_et)).setText("不错");
		submit.performClick();
		assertEquals("请选择评价标签", TestHelper.lastToast());
	}

	/** The push service's broadcast of a custom message with the order's JSON. */
	private static Intent push(String title, String extra) {
		// Title and message carry the same text, and the extra carries the order JSON.
		Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		i.putExtra(JPushInterface.EXTRA_TITLE, title);
		i.putExtra(JPushInterface.EXTRA_MESSAGE, title);
		i.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		return i;
	}

	/**
	 * Copies twelve fields from the backend order under the same names, and renames evatype to
	 * evaType and deviceTypeName to deviceType.
	 */
	private static String orderJson(String obid) {
		JSONObject o = PaymentTest.order(obid);
		JSONObject j = new JSONObject();
		for (String k : new String[] { "obid", "orderType", "orderState", "payState", "payType", "serverState", "brandId",
				"brandName", "modelId", "modelName", "serverTime", "netPrice" }) {
			j.put(k, o.getString(k));
		}
		j.put("evaType", o.getString("evatype"));
		j.put("deviceType", o.getString("deviceTypeName"));
		return j.toJSONString();
	}

	@Test
	public void pushNoticeOpensTheOrder() {
		String order = served("1");
		String repair = PaymentTest.obid(PaymentTest.newOrder(context, "2"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A maintenance order's push posts notification 1001 with the message as its text, and the
		// notice opens OrderDetailActivity with that obid.
		context.sendBroadcast(push("您的订单师傅已完成服务", orderJson(order)));
		TestHelper.settle(100);
		Notification n = shadowOf(nm).getNotification(1001);
		assertNotNull(n);
		assertEquals("您的订单师傅已完成服务", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(order, open.getStringExtra("obid"));

		// The id 1001 is reused, so the repair push replaces the earlier notice, and this one
		// opens RepairDetailActivity.
		context.sendBroadcast(push("新的维修订单", orderJson(repair)));
		TestHelper.settle(100);
		open = shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent();
		assertEquals(RepairDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(repair, open.getStringExtra("obid"));

		// an order type with no detail screen: the notice shows, and opens nothing
		JSONObject other = JSONObject.parseObject(orderJson(order));
		// Only orderType differs from the maintenance JSON, so the missing content intent comes
		// from the type alone.
		other.put("orderType", "3");
		context.sendBroadcast(push("系统通知", other.toJSONString()));
		TestHelper.settle(100);
		n = shadowOf(nm).getNotification(1001);
		assertEquals("系统通知", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertNull(n.contentIntent);

		// After clearing, a message whose extra is not an order posts no notification.
		nm.cancelAll();
		context.sendBroadcast(push("系统消息", "{\"type\":\"news\"}"));
		TestHelper.settle(100);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void phoneButtonCalls() {
		MyMainActivity main = orderTab();
		// The phone button in the order page's title bar dials this number after confirmation.
		page(main, MyOrderFragment.class).getView().findViewById(R.id.activity_person_common_title_set_btn).performClick();
		sure("确定拨打该电话？");
		assertEquals("tel:400-000-0000", TestHelper.dialled(main));
	}
}
