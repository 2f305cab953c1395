/*
 * Serves a fixed list of fragments to a ViewPager and titles page i with titles[i].
 */
package com.misavex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 保养页的两个标签（常规保养、自主保养），标题供PagerSlidingTabStrip显示。
 */
public class MaintinPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;

	public MaintinPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm);
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the FragmentManager has no fragment yet for
		// the position.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titles needs at least as many entries as fragments, or this throws
		// ArrayIndexOutOfBoundsException.
		return titles[position];
	}
}
