package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.misavex.activity.MyWebActivity;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.view.SwitchViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private MyMainActivity main;
	private View home;

	/** Starts MyMainActivity as the launcher does and waits until the home page shows the backend's counters. */
	private void openHome() {
		TestHelper.backend();
		main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MainActivityFragment) {
				home = f.getView();
			}
		}
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(R.id.xm_home_engineer).contains("人");
			}
		}));
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsBannersCountersNewsAndOpensBannerLink() {
		openHome();
		assertEquals("维修技师3人", text(R.id.xm_home_engineer));
		assertEquals("配件7种", text(R.id.xm_home_accessories));
		assertTrue(text(R.id.xm_home_store).startsWith("店铺"));
		ViewPager banner = (ViewPager) home.findViewById(R.id.xm_main_viewpager);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.xm_home_circleindicator)).getChildCount());

		SwitchViewGroup news = (SwitchViewGroup) home.findViewById(R.id.svg_news);
		String first = TestHelper.texts(news.getCurrentView());
		assertTrue(first, first.contains("换季保养要注意的五件事"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, news.getDisplayedChild());

		banner.setCurrentItem(0, false);
		banner.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("URL").endsWith("/api2.0/AppPage/productdetails.html?ppId=H1"));
		assertEquals("春季保养特惠", web.getStringExtra("TITLE"));
	}
}
