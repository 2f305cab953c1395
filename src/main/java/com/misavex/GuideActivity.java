/*
 * Shows a swipeable guide with one GuideFragment per drawable in imgs, and shows the go button
 * only on the last page. Pressing the button writes the first-open flag through
 * BaseSharedPreferences, starts MyMainActivity and finishes this screen.
 */
package com.misavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.misavex.base.BaseActivity;
import com.misavex.fragment.GuideFragment;
import com.misavex.utils.BaseSharedPreferences;

/*******************************
 * 作用：第一次打开时的引导页，最后一页点击进入首页
 ********************************/
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/** 引导页图片 */
	private int[] imgs = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };
	private ViewPager mViewPager;
	private Button btnGo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		btnGo = (Button) findViewById(R.id.btn_go);
		btnGo.setOnClickListener(this);
		// The adapter and the page listener both read imgs, so the page count and the index of the
		// last page always agree.
		mViewPager.setAdapter(new GuideAdapter(getSupportFragmentManager()));
		mViewPager.addOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go: // 立即体验
			// 记录已经打开过，下次启动直接进入首页
			BaseSharedPreferences.getInstance(this).setIsFirst(true);
			startActivity(new Intent(this, MyMainActivity.class));
			// Finishing removes the guide from the back stack, so Back from the main screen does
			// not return here.
			finish();
			break;
		default:
			break;
		}
		// Every click is passed on to BaseActivity after the local handling.
		super.onClick(v);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * With three images the button is visible only at position 2; positions 0 and 1 hide it.
	 */
	@Override
	public void onPageSelected(int position) {
		// 只有最后一页显示进入按钮
		btnGo.setVisibility(position == imgs.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class GuideAdapter extends FragmentPagerAdapter {

		public GuideAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when it has no fragment for that position, and
			// each call builds a fresh fragment for the image at that index.
			return new GuideFragment(imgs[position]);
		}

		@Override
		public int getCount() {
			return imgs.length;
		}
	}
}
