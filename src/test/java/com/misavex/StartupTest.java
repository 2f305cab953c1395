package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.misavex.activity.ForgetActivity;
import com.misavex.activity.LoginDialogActivity;
import com.misavex.utils.ApkDownLoad;
import com.misavex.utils.BaseSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

/** Issue 3: the version check, the update prompt and the reply envelope rules. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppCase {

	private BaseSharedPreferences checkVersion() {
		TestHelper.backend();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		final BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(TestHelper.waitFor(() -> prefs.getVersionId() != 0));
		return prefs;
	}

	@Test
	public void firstRunLandsOnTheGuideLaterRunsOnTheHome() {
		TestHelper.backend();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Two seconds of looper time let the splash's delayed start run; before that it has
		// started no activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent guide = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		((ViewPager) guideActivity.findViewById(R.id.pager)).setCurrentItem(2);
		guideActivity.findViewById(R.id.btn_go).performClick();
		assertEquals(MyMainActivity.class.getName(), shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());

		// A second splash in the same test, with preferences not reset, must go straight to the
		// home screen, so the guide run has left its mark in preferences.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent home = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MyMainActivity.class.getName(), home.getComponent().getClassName());
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class, home).setup().get();
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_main)).getAdapter().getCount());
	}

	@Test
	public void withoutNetworkTheSplashStillMovesOn() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the splash must still move on; the finally block restores the old
		// network info because Robolectric's system services outlive this test's assertions.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(GuideActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}

	@Test
	public void versionCheckStoresTheBackendsVersion() {
		BaseSharedPreferences prefs = checkVersion();
		assertEquals(2, prefs.getVersionId());
		assertEquals(1, prefs.getVersionMini());
		assertEquals(0, prefs.getStatus());
		assertTrue(prefs.getApkUrl().startsWith("http://127.0.0.1:" + TestHelper.backend().getPort() + "/"));
		assertTrue(prefs.getUpdateMessage().contains("新增积分商城"));
	}

	@Test
	public void updatePromptDownloadsTheApkAndCompletes() throws Exception {
		BaseSharedPreferences prefs = checkVersion();
		ActivityController<MyMainActivity> main = Robolectric.buildActivity(MyMainActivity.class).setup();
		Dialog update = TestHelper.dialogWith(R.id.updata_diglog_determine);
		assertTrue(((TextView) update.findViewById(R.id.drvier_updata_text)).getText().toString().contains("优化预约流程"));

		update.findViewById(R.id.updata_diglog_determine).performClick();
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// ApkDownLoad.downloadId is the id of the request the app enqueued; its shadow lets the
		// test play the download service.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(ApkDownLoad.downloadId));
		assertEquals(prefs.getApkUrl(), request.getUri().toString());
		Dialog progress = TestHelper.dialogWith(R.id.cpv_view);

		// the download service fetches the APK from the backend
		long size = 0;
		// The APK is read from the backend byte by byte only to learn its size, which must be
		// above zero.
		try (InputStream in = new URL(prefs.getApkUrl()).openStream()) {
			while (in.read() >= 0) {
				size++;
			}
		}
		assertTrue(size > 0);
		// Marking the request complete lets the app's own progress checks, given 700 ms of looper
		// time, see a finished download.
		request.setTotalSize(size);
		request.setBytesSoFar(size);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		TestHelper.settle(700);
		assertEquals("下载完成", ((TextView) progress.findViewById(R.id.tv_title)).getText().toString());

		// Pausing and resuming the home screen after completion must close the progress dialog.
		main.pause().resume();
		assertFalse(progress.isShowing());
	}

	@Test
	public void cancellingAForcedUpdateClosesTheApp() {
		// The shared backend is set to a forced update, then reset in finally so later tests see
		// the default version even if the check fails.
		TestHelper.backend().store().setVersion(2, 2, 1);
		try {
			checkVersion();
		} finally {
			TestHelper.backend().store().setVersion(2, 1, 0);
		}
		Activity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		// The update dialog's cancel button on a forced update finishes the home screen.
		TestHelper.dialogWith(R.id.updata_diglog_cancle).findViewById(R.id.updata_diglog_cancle).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void replyEnvelopeRules() {
		Application app = RuntimeEnvironment.getApplication();
		// code "7": an unknown token logs out and opens the login prompt
		TestHelper.backend();
		BaseSharedPreferences prefs = BaseSharedPreferences.getInstance(app);
		prefs.setIsLogin(true);
		prefs.setUid("1");
		// A token the backend does not know makes it reply with code 7 on the home screen's first
		// call.
		prefs.setToken("no-such-token");
		Robolectric.buildActivity(MyMainActivity.class).setup();
		assertTrue(TestHelper.waitFor(() -> !prefs.getIsLogin()));
		// The logout and the login prompt follow the backend's reply asynchronously, so both are
		// polled with waitFor.
		assertTrue(TestHelper.waitFor(() -> {
			android.content.Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && LoginDialogActivity.class.getName().equals(next.getComponent().getClassName());
		}));

		// another code: the reply's msg is toasted
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		((TextView) forget.findViewById(R.id.activity_forget_phone_et)).setText("13900000001");
		// The number has no account, so the backend replies with a code other than 7, and its msg
		// must appear as a toast.
		forget.findViewById(R.id.activity_forget_code_btn).performClick();
		assertTrue(TestHelper.waitFor(() -> TestHelper.toasted("该手机号未注册")));
	}
}
