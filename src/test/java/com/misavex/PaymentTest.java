/*
 * Pays a seed user's orders end to end. newOrder submits an order straight to the backend store,
 * and payActivity and payWith open PayActivity with the extras the booking screens send. Each test
 * then follows the started intents into PaySuccessActivity, WXPayEntryActivity or the order
 * screens, while order() reads the stored payType and payState. The pay outcome is chosen by
 * static booleans on the SDK classes, which setPaid writes by reflection before the pay tap and
 * tearDown turns off again. Across the tests payType is 1 on site, 2 for WeChat and 3 for Alipay,
 * and payState goes from 1 to 2 once paid.
 */
package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.person.OrderDetailActivity;
import com.misavex.activity.person.PayActivity;
import com.misavex.activity.person.PaySuccessActivity;
import com.misavex.activity.person.RepairDetailActivity;
import com.misavex.bean.ConfirmOrderBean;
import com.misavex.fragment.MaintainFragment;
import com.misavex.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Issue 9: paying an order (on site, WeChat, Alipay) from PayActivity and OrderPayDialog; the result screens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppCase {
	@Before
	public void setUp() {
		// Every test acts as the seed user, whose phone order() looks up, so login has to run
		// before any order is submitted.
		TestHelper.login(context);
	}

	@After
	public void tearDown() throws Exception {
		// Resets each SDK flag so a later test does not start with a paid or pending outcome that
		// an earlier test switched on; with all three false, the WeChat and Alipay paths end in
		// failure.
		setPaid("com.tencent.mm.sdk.openapi.WXApiImpl", "paid", false);
		setPaid("com.alipay.sdk.app.PayTask", "paid", false);
		setPaid("com.alipay.sdk.app.PayTask", "pending", false);
	}

	/** Submits an order of the seed user on the backend as the booking screens do; returns SubmitMaintenance's reply. */
	static JSONObject newOrder(Context context, String serverType) {
		// Starts from the logged-in user's own params so the order belongs to the seed user, then
		// adds the address, contact and time fields that every booking sends.
		Map<String, String> p = TestHelper.userParams(context);
		p.put("serverType", serverType);
		p.put("suId", "S1");
		p.put("modelId", "M11");
		p.put("provinceId", "广东省");
		p.put("cityId", "深圳市");
		p.put("districtId", "南山区");
		p.put("detail", "科技园1号");
		p.put("linkman", "张三");
		p.put("linkPhone", TestHelper.SEED_PHONE);
		p.put("strverTime", "2024-05-01 10:00");
		p.put("useIntergal", "0");
		// Type 2 takes the repair form's fields: the same mileage cost and fault text that
		// RepairBookingTest sees FaultInfoActivity store. Any other type sends one product, P2
		// with quantity 1.
		if ("2".equals(serverType)) {
			p.put("mileageCost", "30");
			p.put("fault", "发动机异响л启动困难л,冷车启动时有异响");
		} else {
			p.put("productList", "[{\"productList\":[{\"productId\":\"P2\",\"quantity\":1}]}]");
		}
		// Calls the store's route handler directly, so creating the order goes through neither
		// HTTP nor the app's screens.
		JSONObject reply = TestHelper.backend().store().handle("SubmitMaintenance", p, null);
		// A code other than 1 means the backend refused the order; failing here keeps later steps
		// from running without an obId.
		assertEquals("1", reply.getString("code"));
		return reply;
	}

	static String obid(JSONObject submitReply) {
		// The submit reply names the id obId, while the stored record and the order-detail extras
		// use obid. newOrder books a single order, so item 0 is that order.
		return submitReply.getJSONArray("items").getJSONObject(0).getString("obId");
	}

	/** The seed user sends one route about an order to the backend (pay, confirm...), as the app would. */
	static JSONObject act(Context context, String route, String obid) {
		Map<String, String> p = TestHelper.userParams(context);
		p.put("orderId", obid);
		JSONObject reply = TestHelper.backend().store().handle(route, p, null);
		// The backend's msg is the assertion message, so a refused route reports the backend's
		// reason.
		assertEquals(reply.getString("msg"), "1", reply.getString("code"));
		return reply;
	}

	/** The backend's record of an order of the seed user. */
	static JSONObject order(String obid) {
		// Scans every order of the seed user for one whose obid matches.
		String uid = TestHelper.backend().store().findUser(TestHelper.SEED_PHONE).getString("uid");
		for (JSONObject o : TestHelper.backend().store().orders(uid)) {
			if (obid.equals(o.getString("obid"))) {
				return o;
			}
		}
		// Callers chain getString on the result, so an unknown id fails the test with a
		// NullPointerException rather than an assertion.
		return null;
	}

	/** PayActivity as ConfirmOrderActivity and FaultInfoActivity start it after an order is submitted. */
	private PayActivity payActivity(JSONObject reply) {
		return payActivity(reply, false);
	}

	/** pointsUsed: ConfirmOrderActivity's isNeedClick, set when points paid part of the order. */
	private PayActivity payActivity(JSONObject reply, boolean pointsUsed) {
		// Round-trips the reply through ConfirmOrderBean so the extras carry the same typed fields
		// the app puts in them; money comes from the first item's netPrice.
		ConfirmOrderBean bean = JSON.parseObject(reply.toJSONString(), ConfirmOrderBean.class);
		Intent i = new Intent(context, PayActivity.class);
		i.putExtra("obId", bean.items.get(0).obId);
		i.putExtra("money", bean.items.get(0).netPrice);
		i.putExtra("obType", bean.items.get(0).obType);
		i.putExtra("product", bean);
		if (pointsUsed) {
			// The extra is left out entirely when points were not used, matching an intent that
			// never set it.
			i.putExtra("isNeedClick", true);
		}
		return Robolectric.buildActivity(PayActivity.class, i).setup().get();
	}

	/** PayActivity for the submitted order with a pay method's row and 支付 tapped. */
	private PayActivity payWith(JSONObject reply, int methodId) {
		PayActivity pay = payActivity(reply);
		// The method row has to be tapped before 支付; without it the screen only toasts, as
		// payWithoutMethodToasts shows.
		pay.findViewById(methodId).performClick();
		pay.findViewById(R.id.activity_pay_pay_btn).performClick();
		return pay;
	}

	private static String texts(Activity activity) {
		return TestHelper.texts(activity.getWindow().getDecorView());
	}

	private static void setPaid(String className, String field, boolean value) throws Exception {
		// Looks up the field on the SDK class by name; the null receiver works because the field
		// is static, and setAccessible allows writing a private field.
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.setBoolean(null, value);
	}

	@Test
	public void onSitePaymentShowsOrderSuccess() {
		JSONObject reply = newOrder(context, "1");
		String obid = obid(reply);
		Intent result = TestHelper.nextStartedActivity(payWith(reply, R.id.activity_pay_scene_layout));
		assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
		// The tag order selects PaySuccessActivity's order-placed layout rather than a pay result.
		assertEquals("order", result.getStringExtra("tag"));
		assertEquals(obid, result.getStringExtra("obId"));
		// payType 1 marks an on-site payment.
		assertEquals("1", order(obid).getString("payType"));

		PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, result).setup().get();
		assertTrue(texts(success).contains("下单成功"));
		success.findViewById(R.id.activity_order_success_pursue_btn).performClick();
		Intent track = shadowOf(success).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), track.getComponent().getClassName());
		assertEquals(obid, track.getStringExtra("obid"));
		success.findViewById(R.id.activity_order_success_home_btn).performClick();
		Intent home = shadowOf(success).getNextStartedActivity();
		assertEquals(MyMainActivity.class.getName(), home.getComponent().getClassName());
		// Checks the flag with a mask because other flags may be set alongside CLEAR_TOP.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void payWithoutMethodToasts() {
		PayActivity pay = payActivity(newOrder(context, "1"));
		pay.findViewById(R.id.activity_pay_pay_btn).performClick();
		assertEquals("请选择支付方式", TestHelper.lastToast());
		// Null means the tap started no screen.
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	/** When points paid part of the order, the on-site row is greyed with the line colour and can't be picked. */
	@Test
	public void onSiteRowGreyedWhenPointsPaidPart() {
		PayActivity pay = payActivity(newOrder(context, "1"), true);
		View scene = pay.findViewById(R.id.activity_pay_scene_layout);
		// The cast assumes the row's background is a plain colour; the greyed state is recognised
		// only by that colour.
		assertEquals(context.getResources().getColor(R.color.xm_line_color), ((ColorDrawable) scene.getBackground()).getColor());
		// Tapping the greyed row must not select it, so 支付 still finds no method.
		scene.performClick();
		pay.findViewById(R.id.activity_pay_pay_btn).performClick();
		assertEquals("请选择支付方式", TestHelper.lastToast());
	}

	@Test
	public void weChatUnpaidShowsFailedWithRetryAndBackToOrder() {
		JSONObject reply = newOrder(context, "1");
		String obid = obid(reply);
		Intent answer = TestHelper.nextStartedActivity(payWith(reply, R.id.activity_pay_wx_layout));
		// An unpaid WeChat payment still opens WXPayEntryActivity, which then shows its failure
		// layout.
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());

		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(texts(result).contains("支付失败"));
		assertEquals("支付失败", TestHelper.text(result, R.id.activity_person_common_title_title_tv));
		result.findViewById(R.id.activity_order_failed_pay_btn).performClick();
		// Retry starts WXPayEntryActivity again rather than going back to PayActivity.
		assertEquals(WXPayEntryActivity.class.getName(), TestHelper.nextStartedActivity(result).getComponent().getClassName());
		result.findViewById(R.id.activity_order_failed_order_btn).performClick();
		Intent back = shadowOf(result).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(obid, back.getStringExtra("obid"));
		// payState stays 1 while the order is unpaid.
		assertEquals("1", order(obid).getString("payState"));

		// the app's process was ended while WeChat was open: the screen comes back without the order's statics
		WXPayEntryActivity.tag = null;
		result.findViewById(R.id.activity_order_failed_order_btn).performClick();
		// Order detail still has to open even though the static tag is gone.
		assertEquals(OrderDetailActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void weChatPaidShowsSuccessAndBackendPaid() throws Exception {
		// Set before the pay tap so that this payment is the one that succeeds.
		setPaid("com.tencent.mm.sdk.openapi.WXApiImpl", "paid", true);
		JSONObject reply = newOrder(context, "1");
		String obid = obid(reply);
		Intent answer = TestHelper.nextStartedActivity(payWith(reply, R.id.activity_pay_wx_layout));
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());

		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(texts(result).contains("您的订单已支付成功"));
		// Payment moves payState to 2 and records payType 2 for WeChat.
		assertEquals("2", order(obid).getString("payState"));
		assertEquals("2", order(obid).getString("payType"));
		result.findViewById(R.id.activity_order_success_pursue_btn).performClick();
		assertEquals(obid, shadowOf(result).getNextStartedActivity().getStringExtra("obid"));
	}

	@Test
	public void aliPayUnpaidShowsFailedThenRetryPays() throws Exception {
		// A repair order, so the failed screen's order button leads to RepairDetailActivity
		// instead of OrderDetailActivity.
		JSONObject reply = newOrder(context, "2");
		String obid = obid(reply);
		Intent answer = TestHelper.nextStartedActivity(payWith(reply, R.id.activity_pay_zf_layout));
		// Alipay results arrive in PaySuccessActivity and are told apart by the tag extra: failed
		// here, success when PayTask pays.
		assertEquals(PaySuccessActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("failed", answer.getStringExtra("tag"));

		final PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class, answer).setup().get();
		assertTrue(texts(result).contains("支付失败"));
		assertEquals("支付失败", TestHelper.text(result, R.id.activity_person_common_title_title_tv));
		result.findViewById(R.id.activity_order_failed_order_btn).performClick();
		Intent back = shadowOf(result).getNextStartedActivity();
		assertEquals(RepairDetailActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(obid, back.getStringExtra("obid"));
		// the app's process was ended while Alipay was open: the order's statics are empty
		WXPayEntryActivity.tag = null;
		result.findViewById(R.id.activity_order_failed_order_btn).performClick();
		assertEquals(OrderDetailActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		// Turned on only now, so the retry on the same screen succeeds where the first attempt
		// failed.
		setPaid("com.alipay.sdk.app.PayTask", "paid", true);
		result.findViewById(R.id.activity_order_failed_pay_btn).performClick();
		// The retry's result reaches the screen later, so the test polls until the success text
		// appears on this screen rather than expecting a new one.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(result).contains("您的订单已支付成功");
			}
		}));
		assertEquals("支付成功", TestHelper.text(result, R.id.activity_person_common_title_title_tv));
		assertEquals("2", order(obid).getString("payState"));
		// payType 3 records Alipay.
		assertEquals("3", order(obid).getString("payType"));
	}

	@Test
	public void aliPayPaidShowsSuccessAndPendingToasts() throws Exception {
		setPaid("com.alipay.sdk.app.PayTask", "paid", true);
		JSONObject reply = newOrder(context, "1");
		String obid = obid(reply);
		Intent answer = TestHelper.nextStartedActivity(payWith(reply, R.id.activity_pay_zf_layout));
		assertEquals("success", answer.getStringExtra("tag"));
		assertEquals(obid, answer.getStringExtra("obId"));
		PaySuccessActivity result = Robolectric.buildActivity(PaySuccessActivity.class, answer).setup().get();
		assertTrue(texts(result).contains("您的订单已支付成功"));
		assertEquals("3", order(obid).getString("payType"));

		// With both paid and pending set, paying a second order stays on PayActivity, toasts
		// 支付结果确认中 and starts nothing.
		setPaid("com.alipay.sdk.app.PayTask", "pending", true);
		PayActivity pay = payWith(newOrder(context, "1"), R.id.activity_pay_zf_layout);
		TestHelper.waitForToast("支付结果确认中");
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
	}

	/**
	 * The tall h1200dp screen lets the list lay out all three rows as child views; getChildAt only
	 * returns rows that were laid out.
	 */
	@Test
	@Config(qualifiers = "h1200dp")
	public void payFromOrderListDialog() {
		// Three orders of one type; the list shows them newest first, so row 0 is scene, row 1 is
		// zf and row 2 is wx.
		String wx = obid(newOrder(context, "1"));
		String zf = obid(newOrder(context, "1"));
		String scene = obid(newOrder(context, "1"));
		MyMainActivity main = OrdersTest.orderTab();
		ListView list = OrdersTest.list(main, MaintainFragment.class, 3);

		Dialog dialog = payDialog(list, 0);
		dialog.findViewById(R.id.dialog_pay_scene_layout).performClick();
		dialog.findViewById(R.id.dialog_pay_pay_btn).performClick();
		// The dialog is hosted by the main activity, so the started intent is read from main.
		Intent result = TestHelper.nextStartedActivity(main);
		assertEquals(PaySuccessActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(scene, result.getStringExtra("obId"));
		assertEquals("1", order(scene).getString("payType"));

		dialog = payDialog(list, 1);
		dialog.findViewById(R.id.dialog_pay_zf_layout).performClick();
		dialog.findViewById(R.id.dialog_pay_pay_btn).performClick();
		result = TestHelper.nextStartedActivity(main);
		// PayTask is unpaid here, so Alipay from the dialog ends on the failed result.
		assertEquals("failed", result.getStringExtra("tag"));
		assertEquals(zf, result.getStringExtra("obId"));

		dialog = payDialog(list, 2);
		dialog.findViewById(R.id.dialog_pay_wx_layout).performClick();
		dialog.findViewById(R.id.dialog_pay_pay_btn).performClick();
		result = TestHelper.nextStartedActivity(main);
		assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
		// On the WeChat path the order id is kept in WXPayEntryActivity's static obid rather than
		// in an extra.
		assertEquals(wx, WXPayEntryActivity.obid);
	}

	/** Taps 去支付 on a row of the order list; the pay sheet it opens. */
	private static Dialog payDialog(ListView list, int row) {
		// The 去支付 button sits inside each row under the id dialog_cancal_pay_btn.
		View button = list.getChildAt(row).findViewById(R.id.dialog_cancal_pay_btn);
		assertNotNull(button);
		button.performClick();
		// The sheet is a Dialog that can't be reached through the activity's views, so the latest
		// shown dialog is taken from ShadowDialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
