package com.misavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.misavex.activity.MyWebActivity;
import com.misavex.activity.YouZanActivity;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.view.SwitchViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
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

	@Test
	public void hotProductsListAndOpenDetail() {
		openHome();
		final RecyclerView hot = (RecyclerView) home.findViewById(R.id.rv_main_hot);
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hot.getAdapter().getItemCount() == 4 && hot.getChildCount() > 0;
			}
		}));
		assertEquals("全合成机油保养套餐\n￥399.00\n", TestHelper.texts(hot.getChildAt(0)));
		hot.getChildAt(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.service.example/api2.0/AppPage/productdetails.html?ppId=H1", web.getStringExtra("URL"));
		assertEquals("商品详情", web.getStringExtra("TITLE"));
	}

	private ListView goods() {
		return (ListView) home.findViewById(R.id.xm_main_listview);
	}

	private boolean goodsCount(final int count) {
		return TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return goods().getAdapter().getCount() == count;
			}
		});
	}

	/** Scrolls the home page to its bottom, as the user's finger would. */
	private void scrollToBottom() {
		ScrollView container = (ScrollView) home.findViewById(R.id.xm_home_scroll_container);
		container.scrollTo(0, 0);
		TestHelper.settle(100);
		try { Field f = com.misavex.fragment.MainActivityFragment.class.getDeclaredField("mPager"); f.setAccessible(true);
		container.scrollTo(0, container.getChildAt(0).getHeight());
	}

	@Test
	public void shopGoodsPagesAndOpenShop() {
		openHome();
		assertTrue(goodsCount(20));
		// the page after the bottom: the 4 goods left, then an empty page
		scrollToBottom();
		assertTrue(goodsCount(24));
		scrollToBottom();
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "数据为空".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals(24, goods().getAdapter().getCount());

		goods().getChildAt(2).performClick();
		Intent shop = shadowOf(main).getNextStartedActivity();
		assertEquals(YouZanActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(shop.getStringExtra("sign_url").endsWith("/AppPage/goods.html?id=3"));

		home.findViewById(R.id.xm_home_to_store).performClick();
		shop = shadowOf(main).getNextStartedActivity();
		assertEquals(YouZanActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(null, shop.getStringExtra("sign_url"));
	}

	@Test
	public void pullToRefreshReloadsFromFirstPage() throws Exception {
		openHome();
		assertTrue(goodsCount(20));
		scrollToBottom();
		assertTrue(goodsCount(24));
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.refresh_layout);
		refresh.setRefreshing(true);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		assertTrue(goodsCount(20));
		assertTrue(TestHelper.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !refresh.isRefreshing();
			}
		}));
		// paging starts again after page 1
		scrollToBottom();
		assertTrue(goodsCount(24));
	}
}
