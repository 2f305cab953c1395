/*
 * Pairs a three-button RadioGroup with a ViewPager of three AllIntegralFragment pages, one per
 * STATUS entry. Checking a tab colors it, grays the others and moves the pager. Swiping the pager
 * checks the matching tab, which runs the check listener again.
 */
package com.misavex.activity.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.base.BaseActivity;
import com.misavex.fragment.AllIntegralFragment;

/**
 * 积分明细：全部、获取、消耗三个标签，每页一个AllIntegralFragment
 */
public class IntegralDetailsActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {
	/**
	 * 每页的status，AllIntegralFragment请求时type = status - 1：
	 * 全部 type "2"，获取 type "0"，消耗 type "1"（与我的积分页的"0"获取、"1"消耗一致）
	 */
	private static final int[] STATUS = { 3, 1, 2 };
	private RadioGroup rgTips;
	private RadioButton[] tabs;
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_details);
		initView();
	}

	private void initView() {
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("积分明细");
		rgTips = (RadioGroup) findViewById(R.id.rg_tips);
		// tabs[i] and page i must stand for the same STATUS entry, because both listeners convert
		// between them by index alone.
		tabs = new RadioButton[] { (RadioButton) findViewById(R.id.rb_one),
				(RadioButton) findViewById(R.id.rb_two), (RadioButton) findViewById(R.id.rb_three) };
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new IntegralPagerAdapter(getSupportFragmentManager()));
		viewPager.addOnPageChangeListener(this);
		rgTips.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < tabs.length; i++) {
			boolean checked = tabs[i].getId() == checkedId;
			// 选中的标签为黄色
			tabs[i].setTextColor(checked ? 0xFFF8B62D : 0xFF333333);
			// When onPageSelected checked the tab, the pager is already on page i, so the page is
			// not set a second time.
			if (checked && viewPager.getCurrentItem() != i) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		tabs[position].setChecked(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class IntegralPagerAdapter extends FragmentPagerAdapter {

		public IntegralPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Passes the page index and its status. Page 1, for example, gets status 1, which the
			// fragment turns into type "0".
			return AllIntegralFragment.newInstance(position, STATUS[position]);
		}

		@Override
		public int getCount() {
			// The page count comes from STATUS, so it must stay equal to the number of tabs.
			return STATUS.length;
		}
	}
}
