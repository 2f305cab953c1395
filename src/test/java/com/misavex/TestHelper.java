package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.misavex.backend.Backend;
import com.misavex.backend.Store;
import com.misavex.http.OKHttpUtils;
import com.misavex.utils.BaseSharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared by the tests: the backend stand-in (started once, in-process, on a free port, with the app's
 * setting misavex.server pointing at it) and waiting on the main looper for the backend's replies.
 */
public final class TestHelper {
	public static final String SEED_PHONE = "13800138000";
	public static final String SEED_PASSWORD = "abc123";
	private static Backend backend;
	private static long phones = 13700000000L + new Random().nextInt(90000000);

	private TestHelper() {
	}

	public static synchronized Backend backend() {
		if (backend == null) {
			backend = Backend.start(0);
			System.setProperty("misavex.server", "http://127.0.0.1:" + backend.getPort());
		}
		return backend;
	}

	/** Logs the seed user (13800138000 / abc123) in on the backend and stores the login as LoginView does. */
	public static String login(Context context) {
		Map<String, String> p = new HashMap<>();
		p.put("phone", SEED_PHONE);
		p.put("password", SEED_PASSWORD);
		return signIn(context, backend().store().handle("UserLogging", p, null).getJSONArray("items").getJSONObject(0));
	}

	/** A phone number no account has yet. */
	public static synchronized String newPhone() {
		return String.valueOf(++phones);
	}

	/** An account made on the backend directly (invited by the owner of inviteCode, when not empty); its login item. */
	public static JSONObject register(String phone, String password, String inviteCode) {
		Store store = backend().store();
		Map<String, String> p = new HashMap<>();
		p.put("phone", phone);
		store.handle("RegisterVerify", p, null);
		p.put("captcha", store.lastCode(phone));
		p.put("password", password);
		p.put("inviteCode", inviteCode);
		return store.handle("RegisterSubmit", p, null).getJSONArray("items").getJSONObject(0);
	}

	/** Stores a login item (uid, token, cuPhone) as LoginView does; returns the uid. */
	public static String signIn(Context context, JSONObject item) {
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(context);
		prefs.setToken(item.getString("token"));
		prefs.setUid(item.getString("uid"));
		prefs.setPhoneNumber(item.getString("cuPhone"));
		prefs.setIsLogin(true);
		return item.getString("uid");
	}

	/** Registers a new user (no orders, addresses or devices) and logs it in; its login item. */
	public static JSONObject signInNewUser(Context context) {
		JSONObject item = register(newPhone(), "abc123", "");
		signIn(context, item);
		return item;
	}

	/** The logged-in user's uid and token, as the app sends them with its calls. */
	public static Map<String, String> userParams(Context context) {
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(context);
		Map<String, String> p = new HashMap<>();
		p.put("uid", prefs.getsUid());
		p.put("token", prefs.getToken());
		return p;
	}

	/** A page of the backend, its path and query taken from the app's URL (as the app's setting misavex.server does). */
	public static String fetch(String url) throws Exception {
		String local = System.getProperty("misavex.server") + new URL(url).getFile();
		return body(new URL(local).openStream());
	}

	/** Fetches a page of the app's and submits its form as it stands, as a tap on its button would; the reply. */
	public static String submitForm(String pageUrl) throws Exception {
		String page = fetch(pageUrl);
		Matcher action = Pattern.compile("<form[^>]* action=\"([^\"]*)\"").matcher(page);
		assertTrue(page, action.find());
		StringBuilder form = new StringBuilder();
		Matcher input = Pattern.compile("<input[^>]* name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
		while (input.find()) {
			form.append(form.length() > 0 ? "&" : "").append(input.group(1)).append('=')
					.append(URLEncoder.encode(input.group(2), "UTF-8"));
		}
		HttpURLConnection post = (HttpURLConnection) new URL(
				System.getProperty("misavex.server") + new URL(action.group(1)).getFile()).openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		return body(post.getInputStream());
	}

	/** The whole reply as text; the stream is closed. */
	private static String body(InputStream in) throws IOException {
		Scanner s = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}

	/** Idles the main looper until the condition holds (10 s at most); false when it never did. */
	public static boolean waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper for a while, letting replies arrive. */
	public static void settle(long millis) {
		final long end = System.currentTimeMillis() + millis;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** The text of the latest toast, or null: ToastUtils' custom view, else a plain toast's text. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String content = content(toast);
		return content != null ? content : ShadowToast.getTextOfLatestToast();
	}

	/** Whether a toast with the text was shown (ToastUtils shows its text in a custom view). */
	public static boolean toasted(String text) {
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (text.equals(content(toast))) {
				return true;
			}
		}
		return false;
	}

	/** The text of ToastUtils' custom view, or null for a toast without it. */
	private static String content(Toast toast) {
		View view = toast.getView();
		TextView content = view == null ? null : (TextView) view.findViewById(R.id.tv_content);
		return content == null ? null : content.getText().toString();
	}

	/** Waits until the latest toast shows the text. */
	public static void waitForToast(final String text) {
		assertTrue("toast " + text + ", was " + lastToast(), waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(lastToast());
			}
		}));
	}

	/** The next activity the screen starts, once the backend's reply has led to it. */
	public static Intent nextStartedActivity(final Activity screen) {
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		}));
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The number the screen dials (its next started activity is a call), as "tel:...". */
	public static String dialled(Activity screen) {
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getDataString();
	}

	/** The activity's fragment of the type (its fragment manager's own), or null. */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** Whether the view is shown. */
	public static Callable<Boolean> visible(final View view) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		};
	}

	/** Whether the view shows the text. */
	public static Callable<Boolean> textIs(final TextView view, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		};
	}

	/** The text of the screen's TextView with the id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with the id under the view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The shown dialog holding a view with the id, or null. */
	public static Dialog dialogWith(int viewId) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** Every visible text under a view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Runs the action with the app's requests failing as on a broken network: its one client then sends to a closed port. */
	public static void withNetworkTrouble(Runnable action) {
		Object client = ReflectionHelpers.getStaticField(OKHttpUtils.class, "instance");
		String server = System.getProperty("misavex.server");
		System.setProperty("misavex.server", "http://127.0.0.1:1");
		ReflectionHelpers.setStaticField(OKHttpUtils.class, "instance", new OKHttpUtils());
		System.setProperty("misavex.server", server);
		try {
			action.run();
		} finally {
			ReflectionHelpers.setStaticField(OKHttpUtils.class, "instance", client);
		}
	}
}
