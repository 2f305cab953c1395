/*
 * Robolectric tests for the mine tab of MyMainActivity and the person screens it opens, run
 * against the in-process backend Store fetched before each test. Each test signs in through
 * TestHelper, builds activities, clicks views, then checks shown text, started intents, dialogs,
 * toasts or Store records. minePage opens the tab and hands back the fragment's view, started pops
 * the next launched intent, and assertUploaded checks that an avatar upload reached the Store.
 * PictureFolders plays the media store so that the album lists files the test writes under DCIM.
 */
package com.misavex;

import static com.misavex.TestHelper.lastToast;
import static com.misavex.TestHelper.text;
import static com.misavex.TestHelper.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.misavex.activity.LoginActivity;
import com.misavex.activity.person.AboutActivity;
import com.misavex.activity.person.AlbumActivity;
import com.misavex.activity.person.IntegralExchangeActivity;
import com.misavex.activity.person.IntegralSignActivity;
import com.misavex.activity.person.InviteActivity;
import com.misavex.activity.person.MyAddressActivity;
import com.misavex.activity.person.MyDeviceActivity;
import com.misavex.activity.person.MyExchangeActivity;
import com.misavex.activity.person.MyOrderActivity;
import com.misavex.activity.person.NegotiateActivity;
import com.misavex.activity.person.SetActivity;
import com.misavex.activity.person.SuggestActivity;
import com.misavex.backend.Store;
import com.misavex.fragment.PersonCenterFragment;
import com.misavex.utils.BaseSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Issue 11: the mine page (profile, avatar, rows), feedback, about, invite, settings' update check. */
@RunWith(RobolectricTestRunner.class)
public class MinePageTest extends AppCase {
	/**
	 * Backend state the tests read and change directly: users, records, stored images and the
	 * reported version.
	 */
	private Store store;

	@Before
	public void setUp() {
		store = TestHelper.backend().store();
	}

	@Test
	public void profileShowsUserDataOrLogin() {
		String uid = TestHelper.login(context);
		Map<String, String> p = TestHelper.userParams(context);
		p.put("type", "3");
		store.handle("UserGetIntegral", p, null); // today's login points, so they hold still
		// The page is built only after the points request above, so the profile load reads a value
		// that stays fixed.
		final View page = minePage(Robolectric.buildActivity(MyMainActivity.class).setup());
		final JSONObject user = store.findUser(TestHelper.SEED_PHONE);
		// The profile loads asynchronously, so this polls until the points text matches the stored
		// user before the other fields are checked.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(page, R.id.tv_user_integral).equals(user.getString("points"));
			}
		}));
		assertEquals(user.getString("name"), text(page, R.id.activity_person_phone_tv));
		// The counters must equal the number of stored records owned by this uid; mine does that
		// count.
		assertEquals(String.valueOf(mine("exchanges", uid)), text(page, R.id.tv_user_integral_exchange));
		assertEquals(String.valueOf(mine("devices", uid)), text(page, R.id.tv_user_equipment));
		assertEquals(View.GONE, page.findViewById(R.id.activity_person_login_btn).getVisibility());

		// Clearing the login flag and building a new activity gives a page that starts in the
		// logged-out state.
		BaseSharedPreferences.getInstance(context).setIsLogin(false);
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		View out = minePage(main);
		assertEquals(View.VISIBLE, out.findViewById(R.id.activity_person_login_btn).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.activity_person_phone_tv).getVisibility());
		// The avatar background must come from the placeholder drawable resource, not from a
		// loaded picture.
		assertEquals(R.drawable.activity_person_icon_imag,
				shadowOf(out.findViewById(R.id.activity_person_icon_imag).getBackground()).getCreatedFromResId());
		// Launches queued during setup are dropped so that started returns the intent from each
		// click below.
		shadowOf(main).clearNextStartedActivities();
		// When logged out, every one of these four views must route to LoginActivity.
		for (int id : new int[] { R.id.activity_person_login_btn, R.id.linear_user_integral, R.id.linear_user_exchange,
				R.id.activity_person_exchange_layout }) {
			out.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), started(main));
		}
	}

	@Test
	public void avatarByCameraIsUploaded() {
		JSONObject item = TestHelper.signInNewUser(context);
		ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup();
		MyMainActivity main = controller.get();
		View page = minePage(controller);
		// Tapping the avatar opens a popup window; its camera button must start an image capture
		// for a result.
		page.findViewById(R.id.activity_person_icon_imag).performClick();
		popupButton(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3366CC);
		// The result carries the bitmap in the "data" extra, and the page must show that same
		// Bitmap instance before uploading it.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		ImageView icon = (ImageView) page.findViewById(R.id.activity_person_icon_imag);
		assertSame(picture, ((BitmapDrawable) icon.getDrawable()).getBitmap());
		assertUploaded(item);
	}

	@Test
	public void avatarFromAlbumIsUploaded() throws Exception {
		// A single PNG is written to DCIM/Camera and PictureFolders is registered under the media
		// store authority, so the album's query sees exactly one picture.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		folder.mkdirs();
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFFCC6633);
		FileOutputStream out = new FileOutputStream(new File(folder, "IMG_0001.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Robolectric.setupContentProvider(PictureFolders.class, MediaStore.AUTHORITY);

		JSONObject item = TestHelper.signInNewUser(context);
		ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup();
		View page = minePage(controller);
		page.findViewById(R.id.activity_person_icon_imag).performClick();
		popupButton(R.id.item_popupwindows_Photo).performClick();
		Intent albumIntent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), albumIntent.getComponent().getClassName());

		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// The button label counts the chosen pictures; only the "1 chosen" prefix is checked, not
		// the total after the slash.
		assertTrue(((Button) album.findViewById(R.id.ok_button)).getText().toString().startsWith("完成(1/"));
		album.findViewById(R.id.ok_button).performClick();
		assertTrue(album.isFinishing());

		// The test relies on the main activity's resume to pick up the album choice and upload it.
		controller.pause().resume();
		assertUploaded(item);

		// the picture is uploaded once; a later resume refreshes the profile instead
		JSONObject user = store.findUser(item.getString("cuPhone"));
		String head = user.getString("_head");
		// Points are changed straight in the Store, so "777" on screen proves a fresh profile
		// request, while an unchanged _head proves no second upload.
		user.put("points", 777);
		controller.pause().resume();
		assertTrue(TestHelper.waitFor(TestHelper.textIs((TextView) page.findViewById(R.id.tv_user_integral), "777")));
		assertEquals(head, user.getString("_head"));
	}

	@Test
	public void rowsOpenTheirScreens() {
		TestHelper.login(context);
		MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		View page = minePage(main);
		shadowOf(main).clearNextStartedActivities();
		// Each row pairs a clickable view id with the activity it must start; both device rows
		// lead to MyDeviceActivity.
		Object[][] rows = { { R.id.activity_person_common_title_set_btn, SetActivity.class },
				{ R.id.activity_person_order_layout, MyOrderActivity.class },
				{ R.id.linear_user_integral, IntegralSignActivity.class },
				{ R.id.activity_person_exchange_layout, IntegralExchangeActivity.class },
				{ R.id.linear_user_exchange, MyExchangeActivity.class },
				{ R.id.linear_user_equipment, MyDeviceActivity.class }, { R.id.activity_person_device_layout, MyDeviceActivity.class },
				{ R.id.activity_person_address_layout, MyAddressActivity.class },
				{ R.id.activity_person_invilate_layout, InviteActivity.class },
				{ R.id.activity_person_about_layout, AboutActivity.class } };
		for (Object[] row : rows) {
			page.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), started(main));
		}

		page.findViewById(R.id.activity_person_customer_layout).performClick();
		// The customer row opens a confirm dialog, and only its sure button dials, which
		// TestHelper.dialled reads back.
		ShadowDialog.getLatestDialog().findViewById(R.id.activity_order_dialog_sure_btn).performClick();
		assertEquals("tel:400-000-0000", TestHelper.dialled(main));
	}

	@Test
	public void feedbackIsKept() {
		String uid = TestHelper.login(context);
		SuggestActivity a = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		// Toasts are reset so lastToast reports the prompt given for an empty submission.
		ShadowToast.reset();
		a.findViewById(R.id.activity_suggest_update_btn).performClick();
		assertEquals("请输入您的意见", lastToast());

		// The nanoTime suffix makes the text unique, so a suggestion stored by an earlier test
		// cannot satisfy the search below.
		String content = "预约时间能否精确到半小时 " + System.nanoTime();
		((EditText) a.findViewById(R.id.activity_suggest_content_et)).setText(content);
		a.findViewById(R.id.activity_suggest_update_btn).performClick();
		waitForToast("提交成功");
		assertTrue(a.isFinishing());
		// kept is ORed across all suggestions and ends true if any record has both this content
		// and this uid.
		boolean kept = false;
		for (JSONObject s : store.records("suggestions")) {
			kept |= content.equals(s.getString("content")) && uid.equals(s.getString("_uid"));
		}
		assertTrue(kept);
	}

	@Test
	public void aboutShowsVersionAndPage() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("当前版本：V1.0", text(a, R.id.activity_about_version_tv));
		a.findViewById(R.id.activity_about_use_layout).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NegotiateActivity.class.getName(), next.getComponent().getClassName());

		NegotiateActivity page = Robolectric.buildActivity(NegotiateActivity.class, next).setup().get();
		assertEquals("关于小鹿", text(page, R.id.activity_person_common_title_title_tv));
		// The WebView's URL is fetched separately, and the page must show the Store's current
		// version code.
		String html = TestHelper.fetch(loadedUrl(page, R.id.activity_negotiate_wv));
		assertTrue(html, html.contains("关于我们") && html.contains("当前版本 " + store.versionCode()));
	}

	@Test
	public void inviteShowsPageAndShares() throws Exception {
		String uid = TestHelper.login(context);
		InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
		String url = loadedUrl(a, R.id.activity_invite_wv);
		// The loaded URL must carry the uid, and the fetched page must contain the invite code of
		// the seed user that login signs in.
		assertTrue(url, url.contains("InvitationCode.html?uid=" + uid));
		assertTrue(TestHelper.fetch(url).contains(store.findUser(TestHelper.SEED_PHONE).getString("inviteCode")));

		// The title button must show exactly one alert dialog; its third item is checked by label
		// and clicked.
		a.findViewById(R.id.activity_person_common_title_set_btn).performClick();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("微信", board.getItems()[2].toString());
		board.clickOnItem(2);
		// Sharing finishes asynchronously, so this waits until something is logged under the
		// "plat" tag; the first message names the platform.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowLog.getLogsForTag("plat").isEmpty();
			}
		}));
		assertEquals("platformWEIXIN", ShadowLog.getLogsForTag("plat").get(0).msg);
	}

	@Test
	public void settingsChecksForUpdates() {
		TestHelper.login(context);
		SetActivity a = Robolectric.buildActivity(SetActivity.class).setup().get();
		a.findViewById(R.id.activity_person_check_layout).performClick();
		// At the Store's current version the check must offer an update, which shows a dialog
		// holding the determine button.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.updata_diglog_determine) != null;
			}
		}));
		ShadowDialog.getLatestDialog().dismiss();

		// Lowering the reported version makes the same check answer with the up-to-date toast;
		// finally restores the old value even when the wait fails, since other tests use this
		// Store.
		store.setVersion(1, 1, 0);
		try {
			ShadowToast.reset();
			a.findViewById(R.id.activity_person_check_layout).performClick();
			waitForToast("当前已是最新版");
		} finally {
			store.setVersion(2, 1, 0);
		}
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * The device's media store, as far as the album asks it: the pictures in the folders under DCIM and
	 * Pictures, each with its folder as the bucket.
	 */
	public static class PictureFolders extends ContentProvider {
		/**
		 * Builds a cursor over the requested projection from files in each subfolder of DCIM and
		 * Pictures, ignoring selection and sort order. _ID gets a running number from 1, DATA the
		 * file path, and any other column the folder name as bucket. A missing directory makes
		 * listFiles return null, which counts as empty. For example, one file
		 * DCIM/Camera/IMG_0001.png queried for _ID, DATA and a bucket column gives the row (1, its
		 * path, "Camera").
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			int id = 0;
			for (String type : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES }) {
				File[] folders = Environment.getExternalStoragePublicDirectory(type).listFiles();
				for (File folder : folders == null ? new File[0] : folders) {
					File[] files = folder.listFiles();
					for (File f : files == null ? new File[0] : files) {
						Object[] row = new Object[projection.length];
						for (int i = 0; i < projection.length; i++) {
							row[i] = MediaStore.Images.Media._ID.equals(projection[i]) ? (Object) (++id)
									: MediaStore.Images.Media.DATA.equals(projection[i]) ? f.getPath() : folder.getName();
						}
						cursor.addRow(row);
					}
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded successfully.
			return true;
		}

		/**
		 * The remaining operations store nothing: null for type and insert, 0 rows for delete and
		 * update.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The backend keeps the upload as the user's avatar and GetUserData hands its URL. */
	private void assertUploaded(final JSONObject item) {
		// The upload is asynchronous, so this polls until the stored user has a _head key.
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return store.findUser(item.getString("cuPhone")).getString("_head") != null;
			}
		}));
		String key = store.findUser(item.getString("cuPhone")).getString("_head");
		byte[] png = store.image(key);
		// A PNG file starts with a signature whose bytes 1 to 3 are 'P', 'N', 'G'; the length
		// check keeps those indexes in range.
		assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
		Map<String, String> p = new HashMap<String, String>();
		p.put("uid", item.getString("uid"));
		p.put("token", item.getString("token"));
		// GetUserData is called on the Store with the user's uid and token; the first item's
		// headImgUrl must end in /img/<key>.png.
		String url = store.handle("GetUserData", p, null).getJSONArray("items").getJSONObject(0).getString("headImgUrl");
		assertTrue(url, url.endsWith("/img/" + key + ".png"));
	}

	/** Shows the mine page (the tab) and returns its view. */
	private static View minePage(ActivityController<MyMainActivity> controller) {
		// Unwraps the controller so both overloads share one path.
		return minePage(controller.get());
	}

	private static View minePage(MyMainActivity main) {
		// Clicking the tab icon switches pages, and TestHelper.settle lets queued work run before
		// the fragment's view is fetched.
		main.findViewById(R.id.iv_main_mine).performClick();
		TestHelper.settle(200);
		return TestHelper.fragment(main, PersonCenterFragment.class).getView();
	}

	/**
	 * The camera and album buttons live in the content view of the application's latest popup
	 * window.
	 */
	private static Button popupButton(int id) {
		return (Button) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id);
	}

	/** The class name of the next started activity (null when none). */
	private static String started(Activity a) {
		// getNextStartedActivity consumes the intent it returns, so successive calls report
		// successive launches.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Counts records of the given kind whose _uid equals uid, for example 2 when two of three
	 * device records belong to it, and 0 when none do.
	 */
	private int mine(String kind, String uid) {
		int n = 0;
		for (JSONObject o : store.records(kind)) {
			n += uid.equals(o.getString("_uid")) ? 1 : 0;
		}
		return n;
	}

	private static String loadedUrl(Activity a, int webViewId) {
		// Gives the last URL the WebView was asked to load; the page content itself is not read
		// here.
		return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
	}
}
