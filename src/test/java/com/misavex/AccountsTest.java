/*
 * Robolectric tests that drive the account screens by typing into fields and clicking views. They
 * then check toasts, the next started activity, the saved login preferences and the records in the
 * test backend's Store. Each test starts from AppCase's logged-out state. The login and changePass
 * helpers reset toasts before each attempt, so lastToast speaks only for that attempt.
 * Verification codes are read back from the Store rather than received. Asynchronous replies are
 * awaited with TestHelper's waitFor and waitForToast.
 */
package com.misavex;

import static com.misavex.TestHelper.lastToast;
import static com.misavex.TestHelper.nextStartedActivity;
import static com.misavex.TestHelper.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.ForgetActivity;
import com.misavex.activity.ForgetUpdateActivity;
import com.misavex.activity.LoginActivity;
import com.misavex.activity.LoginDialogActivity;
import com.misavex.activity.person.ChangePassActivity;
import com.misavex.activity.person.NegotiateActivity;
import com.misavex.activity.person.SetActivity;
import com.misavex.backend.Store;
import com.misavex.utils.BaseSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Issue 4: register, log in, forgot password, login prompt, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppCase {
	/**
	 * The in-process backend's Store, used to read sent codes and users and to call request
	 * handlers directly.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = TestHelper.backend().store();
	}

	@Test
	public void registerCreatesAccountAndOpensHome() {
		String phone = TestHelper.newPhone();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Opens the register form on the login screen before its fields and agreement link are
		// used.
		a.findViewById(R.id.actvity_login_register_layout).performClick();
		a.findViewById(R.id.actvity_login_register_agreement_tv).performClick();
		// getNextStartedActivity removes the intent from Robolectric's queue, so each started
		// screen is checked once.
		Intent agreement = shadowOf(a).getNextStartedActivity();
		assertEquals(NegotiateActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("register", agreement.getStringExtra("tag"));

		type(a, R.id.actvity_login_register_phone_et, phone);
		Button codeBtn = (Button) a.findViewById(R.id.actvity_login_register_code_btn);
		codeBtn.performClick();
		waitForToast("验证码已成功发送，请注意查收");
		// After a successful send the button label changes to a resend prompt.
		assertTrue(codeBtn.getText().toString().startsWith("再次获取"));
		// The code is taken from what the backend recorded for this phone.
		type(a, R.id.actvity_login_register_code_et, store.lastCode(phone));
		type(a, R.id.actvity_login_register_pass_et, "pass1234");
		// The agreement box has to be ticked before register is clicked.
		a.findViewById(R.id.actvity_login_register_agreement_check).performClick();
		a.findViewById(R.id.actvity_login_register_register_btn).performClick();
		Intent home = nextStartedActivity(a);

		assertEquals(MyMainActivity.class.getName(), home.getComponent().getClassName());
		JSONObject user = store.findUser(phone);
		assertNotNull(user);
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(context);
		assertTrue(prefs.getIsLogin());
		assertEquals(user.getString("uid"), prefs.getsUid());
		// The locally saved token must be one of the tokens the backend issued for this user,
		// which shows it is a live session.
		assertTrue(user.getJSONArray("_tokens").contains(prefs.getToken()));
		assertEquals(phone, prefs.getPhoneNumber());
		// Registration also saves an alias into the "jpush" preferences.
		assertNotNull(context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));

		// a phone already registered is refused with the backend's message; the button is free again
		type(a, R.id.actvity_login_register_phone_et, TestHelper.SEED_PHONE);
		// SEED_PHONE already exists on the backend, so the code request is refused.
		codeBtn.performClick();
		waitForToast("该手机号已注册");
		// The label returns to its initial text, so another phone can be tried.
		assertEquals("获取验证码", codeBtn.getText().toString());
	}

	@Test
	public void loginStoresStateAndReturns() {
		LoginActivity a = login(new Intent(), TestHelper.SEED_PHONE, TestHelper.SEED_PASSWORD);
		// A successful login finishes the login screen instead of opening another.
		assertTrue(TestHelper.waitFor(finishing(a)));
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(context);
		assertTrue(prefs.getIsLogin());
		assertEquals(store.findUser(TestHelper.SEED_PHONE).getString("uid"), prefs.getsUid());
		assertTrue(store.findUser(TestHelper.SEED_PHONE).getJSONArray("_tokens").contains(prefs.getToken()));

		// The flag is cleared by hand so the assertion below shows that the failed attempt did not
		// set it again.
		BaseSharedPreferences.getInstance(context).setIsLogin(false);
		LoginActivity wrong = login(new Intent(), TestHelper.SEED_PHONE, "abc999");
		waitForToast("密码错误");
		assertFalse(wrong.isFinishing());
		assertFalse(prefs.getIsLogin());
	}

	@Test
	public void loginFormChecks() {
		// Each row holds phone, password and expected toast. The toast is read straight after the
		// click with no waiting, so each of these checks has to fail before any request is sent.
		String[][] cases = { { "", "abc123", "电话号码不能为空" }, { "12345", "abc123", "电话号码格式不对" },
				{ TestHelper.SEED_PHONE, "", "密码不能为空" }, { TestHelper.SEED_PHONE, "abc", "密码只能由6-18位的数字和字母组成" },
				{ TestHelper.SEED_PHONE, "abc_123", "密码只能由6-18位的数字和字母组成" } };
		for (String[] c : cases) {
			LoginActivity a = login(new Intent(), c[0], c[1]);
			assertEquals(c[2], lastToast());
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void forgotPasswordSetsNewPassword() {
		String phone = TestHelper.newPhone();
		// The account is created through TestHelper rather than the screens, with "old1234" as its
		// password.
		TestHelper.register(phone, "old1234", "");
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		type(forget, R.id.activity_forget_phone_et, phone);
		forget.findViewById(R.id.activity_forget_code_btn).performClick();
		waitForToast("验证码已成功发送，请注意查收");
		String code = store.lastCode(phone);
		type(forget, R.id.activity_forget_code_et, code);
		forget.findViewById(R.id.activity_forget_next_btn).performClick();
		Intent next = nextStartedActivity(forget);
		assertEquals(ForgetUpdateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("phone"));
		assertEquals(code, next.getStringExtra("code"));

		ForgetUpdateActivity update = Robolectric.buildActivity(ForgetUpdateActivity.class, next).setup().get();
		type(update, R.id.activity_pass_update_new_et, "new5678");
		type(update, R.id.activity_pass_update_new_agin_et, "new5678");
		update.findViewById(R.id.activity_pass_update_update_btn).performClick();
		assertTrue(TestHelper.waitFor(finishing(update)));
		// Finishing the update screen also has to have finished the ForgetActivity that opened it.
		assertTrue(forget.isFinishing());

		// The new password logs in and the old one is then refused.
		assertTrue(TestHelper.waitFor(finishing(login(new Intent(), phone, "new5678"))));
		login(new Intent(), phone, "old1234");
		waitForToast("密码错误");
	}

	@Test
	public void loginPromptOpensLogin() {
		// a stale token: the mine page's GetUserData answers code "7"
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(context);
		// A real uid paired with a token the backend never issued.
		prefs.setUid(store.findUser(TestHelper.SEED_PHONE).getString("uid"));
		prefs.setToken("stale");
		prefs.setIsLogin(true);
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		Intent prompt = nextStartedActivity(main);
		assertEquals(LoginDialogActivity.class.getName(), prompt.getComponent().getClassName());
		// The code "7" reply also cleared the local login flag.
		assertFalse(prefs.getIsLogin());
		// After 300 ms the loop drains intents queued by the other calls, so the next check sees
		// only the prompt from the orders tab.
		TestHelper.settle(300);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the home page's own calls answer "7" too
		}

		// logged out, the orders tab opens the prompt
		main.findViewById(R.id.iv_main_order).performClick();
		prompt = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginDialogActivity.class.getName(), prompt.getComponent().getClassName());
		LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, prompt).setup().get();
		// Confirming the prompt opens LoginActivity and closes the prompt.
		dialog.findViewById(R.id.tv_determine).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void changePasswordThenOnlyNewLogsIn() {
		String phone = TestHelper.newPhone();
		// register returns the new user, and signIn saves that user's session locally.
		TestHelper.signIn(context, TestHelper.register(phone, "old1234", ""));
		ChangePassActivity a = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		changePass(a, "wrong12", "new5678", "new5678");
		waitForToast("当前密码错误");
		changePass(a, "old1234", "new5678", "new5678");
		waitForToast("修改密码成功");
		// A successful change sends the user back to login with IS_NEED_RESTART set to true.
		Intent relogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
		assertTrue(relogin.getBooleanExtra(LoginActivity.IS_NEED_RESTART, false));

		// The relogin intent is reused, so these attempts run as they would after a password
		// change.
		login(relogin, phone, "old1234");
		waitForToast("密码错误");
		LoginActivity ok = login(relogin, phone, "new5678");
		assertEquals(MyMainActivity.class.getName(), nextStartedActivity(ok).getComponent().getClassName());
	}

	@Test
	public void changePasswordChecks() {
		// Only a logged-in session is needed here; each row fails a form check whose toast is read
		// straight after the click.
		TestHelper.login(context);
		ChangePassActivity a = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		String[][] cases = { { "", "new5678", "new5678", "请输入当前密码" }, { "abc123", "", "", "新密码不能为空" },
				{ "abc123", "ab1", "ab1", "密码只能由6-18位的数字和字母组成" }, { "abc123", "new5678", "", "请再次输入新密码" },
				{ "abc123", "new5678", "new5679", "两次新密码不一致" } };
		for (String[] c : cases) {
			changePass(a, c[0], c[1], c[2]);
			assertEquals(c[3], lastToast());
		}
	}

	@Test
	public void logoutClearsStateAndDropsToken() {
		String uid = TestHelper.login(context);
		// The token is saved before logout so the backend can be asked about it afterwards.
		String token = BaseSharedPreferences.getInstance(context).getToken();
		SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
		a.findViewById(R.id.activity_person_loginout_btn).performClick();
		Intent home = nextStartedActivity(a);

		assertEquals(MyMainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(a.isFinishing());
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(context);
		assertFalse(prefs.getIsLogin());
		assertEquals("", prefs.getToken());
		assertEquals("", prefs.getsUid());
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", uid);
		p.put("token", token);
		// GetUserData with the old token now answers "7", so logout also dropped the token on the
		// backend.
		assertEquals("7", store.handle("GetUserData", p, null).getString("code"));
	}

	// ---------------------------------------------------------------- helpers

	private static LoginActivity login(Intent intent, String phone, String password) {
		// Clears the toasts of earlier attempts so that a toast checked afterwards comes from this
		// attempt.
		ShadowToast.reset();
		// Each attempt builds a fresh LoginActivity from the given intent.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(a, R.id.view_login_phone_et, phone);
		type(a, R.id.view_login_pass_et, password);
		a.findViewById(R.id.view_login_login_btn).performClick();
		return a;
	}

	private static void changePass(Activity a, String current, String next, String again) {
		ShadowToast.reset();
		type(a, R.id.activity_change_current_et, current);
		type(a, R.id.activity_change_new_et, next);
		type(a, R.id.activity_change_agin_et, again);
		a.findViewById(R.id.activity_change_update_btn).performClick();
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A condition for TestHelper.waitFor that turns true once the screen is finishing.
	 */
	private static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
