/*
 * Tests the repair booking flow around FaultInfoActivity: fault tags that load from the backend
 * and toggle on tap, the form's checks, submission that stores a repair order and opens
 * PayActivity, and the call-the-owner button reached from both the engineer list and the engineer
 * detail. setUp logs in and seeds the vehicle preferences and the statics the form displays.
 * startFaultInfo opens the form with the extras the engineer list passes and waits for its tags
 * before any test touches them.
 */
package com.misavex;

import static com.misavex.TestHelper.lastToast;
import static com.misavex.TestHelper.nextStartedActivity;
import static com.misavex.TestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.EngneerDeatailsActivity;
import com.misavex.activity.FaultInfoActivity;
import com.misavex.activity.MaintinEngineerActivity;
import com.misavex.activity.SelectEquiActivity;
import com.misavex.activity.person.PayActivity;
import com.misavex.adapter.MaintinEngneerAdapter;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.utils.BaseSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Issue 8: booking a repair, from the engineer to the order. */
@RunWith(RobolectricTestRunner.class)
public class RepairBookingTest extends AppCase {

	@Before
	public void setUp() {
		TestHelper.backend();
		TestHelper.login(RuntimeEnvironment.getApplication());
		MainActivityFragment.TYPE = 2;
		// The chosen vehicle lives in preferences; model M11 is also the model
		// PaymentTest.newOrder books.
		BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getEdit(RuntimeEnvironment.getApplication())
				.putString("DeviceModel", "M11").putString("TypeId", "1").putString("BrandId", "B1").commit();
		// The form shows these two statics as its model and engineer, as
		// submitRepairCreatesTheOrderAndOpensPay checks.
		SelectEquiActivity.BRAND_MODEL = "大众朗逸";
		MaintinEngneerAdapter.ENGNEERNAME = "王建国";
	}

	/** FaultInfoActivity as the engineer list row's button opens it for 王建国, once its tags have loaded. */
	private static FaultInfoActivity startFaultInfo() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaultInfoActivity.class);
		// These extras mirror the ones the engineer list row's button puts in its intent.
		intent.putExtra("Province", "广东");
		intent.putExtra("suId", "S1");
		intent.putExtra("phone", "13900000001");
		FaultInfoActivity a = Robolectric.buildActivity(FaultInfoActivity.class, intent).setup().get();
		final ViewGroup tags = (ViewGroup) a.findViewById(R.id.xm_fault_info_tab);
		// Tags come from the backend after the screen starts, so the form is returned only once at
		// least one tag view exists.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tags.getChildCount() > 0;
			}
		}));
		return a;
	}

	@Test
	public void faultTagsToggle() {
		FaultInfoActivity a = startFaultInfo();
		ViewGroup tags = (ViewGroup) a.findViewById(R.id.xm_fault_info_tab);
		// Six tags in the backend's order; in the joined text each one is followed by a newline.
		assertEquals("发动机异响\n启动困难\n刹车异常\n空调不制冷\n仪表盘故障灯亮\n漏油\n", TestHelper.texts(tags));
		tags.getChildAt(1).performClick();
		assertTrue(tags.getChildAt(1).isSelected());
		// Selecting the second tag leaves the first unselected, and a second tap clears it again.
		assertFalse(tags.getChildAt(0).isSelected());
		tags.getChildAt(1).performClick();
		assertFalse(tags.getChildAt(1).isSelected());
	}

	@Test
	public void submitRepairCreatesTheOrderAndOpensPay() {
		// A default address supplies the contact info that the form checks first.
		MaintenanceBookingTest.useDefaultAddress();
		FaultInfoActivity a = startFaultInfo();
		assertEquals("大众朗逸", text(a, R.id.tv_mole_name));
		assertEquals("王建国", text(a, R.id.xm_fault_people));
		ViewGroup tags = (ViewGroup) a.findViewById(R.id.xm_fault_info_tab);
		tags.getChildAt(0).performClick();
		tags.getChildAt(1).performClick();
		((EditText) a.findViewById(R.id.et_fault_description)).setText("冷车启动时有异响");
		((EditText) a.findViewById(R.id.xm_fault_mileagefee)).setText("30");
		String time = MaintenanceBookingTest.pickTime(a, R.id.xm_fault_info_service_time_layout);
		assertEquals(time, text(a, R.id.xm_fault_info_service_time));
		a.findViewById(R.id.tv_determine).performClick();

		Intent pay = nextStartedActivity(a);
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		// The newly submitted order is the first one stored for the logged-in user.
		JSONObject order = TestHelper.backend().store().orders(BaseSharedPreferences.getInstance(a).getsUid()).get(0);
		assertEquals(order.getString("obid"), pay.getStringExtra("obId"));
		assertEquals("2", pay.getStringExtra("obType"));
		// A mileage fee typed as 30 is stored and passed on as 30.00, and for a repair it is also
		// the amount to pay.
		assertEquals("30.00", pay.getStringExtra("money"));
		assertEquals("2", order.getString("orderType"));
		assertEquals("S1", order.getString("suId"));
		// The fault text holds the selected tags in tap order, followed by the description.
		assertEquals("发动机异响л启动困难л,冷车启动时有异响", order.getString("fault"));
		assertEquals("30.00", order.getString("mileageCost"));
		// The picked time has no seconds; the stored serverTime adds :00.
		assertEquals(time + ":00", order.getString("serverTime"));
		assertEquals(text(a, R.id.xm_fault_address), order.getString("addressDetail"));
	}

	@Test
	public void checksOfTheRepairForm() {
		// With no default address the form has no contact info, so the first check fires.
		BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setIsDefault(false);
		FaultInfoActivity a = startFaultInfo();
		a.findViewById(R.id.tv_determine).performClick();
		// The checks fire in turn: contact, then time, then mileage fee, then description; fixing
		// one reveals the next.
		assertEquals("请选择联系信息", lastToast());

		MaintenanceBookingTest.useDefaultAddress();
		a = startFaultInfo();
		a.findViewById(R.id.tv_determine).performClick();
		assertEquals("请选择服务时间", lastToast());
		MaintenanceBookingTest.pickTime(a, R.id.xm_fault_info_service_time_layout);
		a.findViewById(R.id.tv_determine).performClick();
		assertEquals("请输入里程费", lastToast());
		((EditText) a.findViewById(R.id.xm_fault_mileagefee)).setText("30");
		((EditText) a.findViewById(R.id.et_fault_description)).setText("  ");
		a.findViewById(R.id.tv_determine).performClick();
		assertEquals("请描述您的机器故障", lastToast());
	}

	@Test
	public void callTheShopOwnerFromTheListAndFromTheDetail() {
		// the engineer list row's own button
		MaintinEngineerActivity list = Robolectric.buildActivity(MaintinEngineerActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xm_maintin_eng_listview);
		assertTrue(MaintenanceBookingTest.filled(rows));
		// Lays out the adapter's rows so getChildAt(0) returns a view.
		shadowOf(rows).populateItems();
		rows.getChildAt(0).findViewById(R.id.xm_maintin_eng_item_bt).performClick();
		// The row's button leads to the fault form, where the call itself is made.
		assertEquals("tel:13900000001", call(nextStartedActivity(list)));

		// the engineer detail's book button
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EngneerDeatailsActivity.class);
		intent.putExtra("suId", "S1");
		intent.putExtra("Province", "广东");
		final EngneerDeatailsActivity detail = Robolectric.buildActivity(EngneerDeatailsActivity.class, intent).setup().get();
		// Waits for the detail screen to load its engineer before the book button is tapped.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(detail, R.id.xm_engneer_details_name).length() > 0;
			}
		}));
		detail.findViewById(R.id.xm_engneer_details_commit).performClick();
		assertEquals("tel:13900000001", call(shadowOf(detail).getNextStartedActivity()));
	}

	/** Opens the fault form the intent names, taps 联系店主 and confirms; returns the number dialled. */
	private static String call(Intent faultInfo) {
		assertEquals(FaultInfoActivity.class.getName(), faultInfo.getComponent().getClassName());
		FaultInfoActivity a = Robolectric.buildActivity(FaultInfoActivity.class, faultInfo).setup().get();
		a.findViewById(R.id.tv_contact_master).performClick();
		// Confirms the call in the dialog that 联系店主 opened; dialled reports the number the
		// activity called.
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_order_dialog_sure_btn).performClick();
		return TestHelper.dialled(a);
	}
}
