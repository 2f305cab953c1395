/*
 * Main screen: a view pager holds three fragments (MainActivityFragment, MyOrderFragment,
 * PersonCenterFragment), and four tab icons drive it. Icon taps and page changes both go through
 * syncSelect, which resets every icon and then highlights the selected one. The order tab first
 * re-reads the stored login flag and opens LoginDialogActivity instead when it is false. On
 * resume, a download dialog that is showing is marked complete.
 */
package com.misavex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.misavex.activity.LoginDialogActivity;
import com.misavex.base.BaseActivity;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.fragment.MyOrderFragment;
import com.misavex.fragment.PersonCenterFragment;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.view.DownLoadDialog;
import com.misavex.view.UnscrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页。
 */
@SuppressLint("ResourceAsColor")
public class MyMainActivity extends BaseActivity implements  ViewPager.OnPageChangeListener{
		private UnscrollViewPager mViewPager;
		private ImageView ivIndex;
		private ImageView ivMessage;
		private ImageView ivOrder;
		private ImageView ivMine;
		private List<Fragment> mList;
		private MainActivityFragment mainActivityFragment;
		private MyOrderFragment myOrderFragment;
		private PersonCenterFragment personCenterFragment;
		private boolean isLogin = false;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_my_main);
			
			initView();
		}
		/**
		 * 初始化控件
		 */
		private void initView() {
			mViewPager = (UnscrollViewPager) findViewById(R.id.vp_main);
			ivIndex = (ImageView) findViewById(R.id.iv_main_index);
			ivMessage = (ImageView) findViewById(R.id.iv_main_message);
			ivOrder = (ImageView) findViewById(R.id.iv_main_order);
			ivMine = (ImageView) findViewById(R.id.iv_main_mine);
			
			// List order fixes the page indexes: 0 is MainActivityFragment, 1 is MyOrderFragment
			// and 2 is PersonCenterFragment, matching the positions used in onClick and
			// syncSelect.
			mList = new ArrayList<Fragment>();
			mainActivityFragment = new MainActivityFragment();
			myOrderFragment = new MyOrderFragment();
			personCenterFragment = new PersonCenterFragment();
			mList.add(mainActivityFragment);
			mList.add(myOrderFragment);
			mList.add(personCenterFragment);
			
			mViewPager.setAdapter(new MyMainAdapter(getSupportFragmentManager()));
			// With three pages the farthest distance is 2, so a limit of 3 keeps every fragment
			// alive when switching.
			mViewPager.setOffscreenPageLimit(3);
			mViewPager.addOnPageChangeListener(this);
			ivIndex.setOnClickListener(this);
			ivMessage.setOnClickListener(this);
			ivOrder.setOnClickListener(this);
			ivMine.setOnClickListener(this);
		}
		/*
		 * 当dialog卸载时 进度条 完成。
		 */
		@Override
		protected void onResume() {
			super.onResume();
			// getInstance is called with false each time, and only a non-null dialog that is
			// showing gets setComplete.
			if(DownLoadDialog.getInstance(this, false)!=null){
				if(DownLoadDialog.getInstance(this, false).isShowing()){
					DownLoadDialog.getInstance(this, false).setComplete();
				}
			}
		}
		/**
		 * Serves pages straight from mList, so the adapter's count and order follow that list.
		 */
		public class MyMainAdapter extends FragmentPagerAdapter{

			public MyMainAdapter(FragmentManager fm) {
				super(fm);
			}

			@Override
			public Fragment getItem(int position) {
				return mList.get(position);
			}

			@Override
			public int getCount() {
				return mList.size();
			}
			
		}
		
		@Override
		public void onClick(View v) {
			// ivMessage has no case below, so its taps reach only super.onClick and the default
			// branch.
			super.onClick(v);
			switch (v.getId()) {
			case R.id.iv_main_index:
				syncSelect(0);
				mViewPager.setCurrentItem(0);
				break;
			case R.id.iv_main_order:
				// The flag is re-read on every tap, so a login made in LoginDialogActivity counts
				// on the next tap.
				isLogin = BaseSharedPreferences.getInstance(MyMainActivity.this).getIsLogin();
				if(isLogin == true){
					syncSelect(1);
					mViewPager.setCurrentItem(1);
				}else{
					startActivity(new Intent(MyMainActivity.this, LoginDialogActivity.class));
				}
				
				break;
			case R.id.iv_main_mine:
				syncSelect(2);
				mViewPager.setCurrentItem(2);
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageSelected(int position) {
			// Keeps the icons in step whenever the page changes; a tap calls syncSelect in onClick
			// as well, with the same result.
			syncSelect(position);
		}
		/**
		 * Sets all four icons to their _0 image, then gives the _1 image to position 0, 1 or 2.
		 * ivMessage stays at _0 here, and any other position leaves all icons reset.
		 */
		public void syncSelect(int position){
			ivIndex.setImageResource(R.drawable.main_index_0);
			ivMessage.setImageResource(R.drawable.main_message_0);
			ivOrder.setImageResource(R.drawable.main_order_0);
			ivMine.setImageResource(R.drawable.main_mine_0);
			switch (position) {
			case 0:
				ivIndex.setImageResource(R.drawable.main_index_1);
				break;
			case 1:
				ivOrder.setImageResource(R.drawable.main_order_1);
				break;
			case 2:
				ivMine.setImageResource(R.drawable.main_mine_1);
				break;

			default:
				break;
			}
		}

	}
