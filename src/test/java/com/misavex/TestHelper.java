package com.misavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.misavex.backend.Backend;
import com.misavex.utils.BaseSharedPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: the backend stand-in (started once, in-process, on a free port, with the app's
 * setting misavex.server pointing at it) and waiting on the main looper for the backend's replies.
 */
public final class TestHelper {
	public static final String SEED_PHONE = "13800138000";
	public static final String SEED_PASSWORD = "abc123";
	private static Backend backend;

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
		JSONObject item = backend().store().handle("UserLogging", p, null).getJSONArray("items").getJSONObject(0);
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(context);
		prefs.setToken(item.getString("token"));
		prefs.setUid(item.getString("uid"));
		prefs.setPhoneNumber(SEED_PHONE);
		prefs.setIsLogin(true);
		return item.getString("uid");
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

	/** Whether a toast with the text was shown (ToastUtils shows its text in a custom view). */
	public static boolean toasted(String text) {
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View view = toast.getView();
			TextView content = view == null ? null : (TextView) view.findViewById(R.id.tv_content);
			if (content != null && text.equals(content.getText().toString())) {
				return true;
			}
		}
		return false;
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
}
