/*
 * Hosts two order lists, maintenance and repair, as swipeable tabs under the shared person-page
 * title bar, with a phone button on the right. initChildView inflates the content, styles the tab
 * strip and fills the fragments list in tab order. It then hands that list to the pager adapter,
 * which reads it for both pages and count. onResume refreshes whichever child is showing, and
 * page-view tracking is opened in onResume and closed in onStop. Title-button clicks are handled
 * in this class's onClick, where the right button opens a call dialog.
 */
package com.misavex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.misavex.R;
import com.misavex.utils.AccordionTransformer;
import com.misavex.utils.AppUtil;
import com.misavex.utils.ExitManager;
import com.misavex.view.PagerSlidingTabStrip;
import com.misavex.view.dialog.OrderCancelDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends PersonBaseFragment implements PersonBaseFragment.BaseListener{

	private ViewPager mOrderViewPager;
	/**
	 * Shared with ProductPagerAdapter, and its order decides tab order. Index 0 is maintenance and
	 * 1 is repair, matching TITLES and the currentItem check in onResume.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Button addBtn;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;			//重写的Tab控件；
	private MaintainFragment maintainFragment;
    private RepairFragment repairFragment;
	
	@Override
	protected void initChildView() {
		setContentLayout(R.layout.activity_person_myorder);
		ExitManager.getInstance().addActivity(mActivity);
		
		setTitle("我的订单");
		setRightImag(R.drawable.phone_white);

		mPagerSlidingTabStrip = (PagerSlidingTabStrip) contentView.findViewById(R.id.activity_myorder_pagerstrip);		
		setPagerSlidingAttr(mPagerSlidingTabStrip);
		
		mOrderViewPager = (ViewPager) contentView.findViewById(R.id.activity_myorder_viewpager);
		
		maintainFragment = new MaintainFragment();
        repairFragment = new RepairFragment();
		fragments.add(maintainFragment);
        fragments.add(repairFragment);
		
		// The child fragment manager ties the pages to this fragment's lifecycle rather than to
		// the activity's.
		mOrderViewPager.setAdapter(new ProductPagerAdapter(getChildFragmentManager()));  //返回碎片管理器可以切换fragment
		mOrderViewPager.setPageTransformer(true, new AccordionTransformer());
		// With two pages, a limit of 1 keeps the page beside the visible one alive, so both
		// children stay created while swiping.
		mOrderViewPager.setOffscreenPageLimit(1);
		mPagerSlidingTabStrip.setViewPager(mOrderViewPager);
		
		getBackButton().setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置PagerSlidingTab属性；
	 */
	private void setPagerSlidingAttr(PagerSlidingTabStrip mPagerSlidingTabStrip) {
		mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
		mPagerSlidingTabStrip.setBackgroundColor(getResources().getColor(R.color.xm_white)); 
		mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.xm_dark_grey));
		mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.xm_yellow));
		// applyDimension multiplies dp by screen density. A 0dp underline gives 0px, and the 2dp
		// indicator below becomes 6px on a density of 3.0.
		mPagerSlidingTabStrip.setUnderlineHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));		//PagerSlidingTabStrip的下划线高度
		mPagerSlidingTabStrip.setIndicatorHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));			//指示器的高度
		mPagerSlidingTabStrip.setTextSize(AppUtil.dip2px(mContext, 15));			//字体大小
	}
	
	
	class ProductPagerAdapter extends FragmentPagerAdapter{
		/**
		 * Needs one entry per fragment in the same order, because getCount uses fragments.size()
		 * while getPageTitle indexes this array.
		 */
		private final String[] TITLES={"保养订单","维修订单"};

		public ProductPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_person_common_title_back_btn:							
			mActivity.finish();
			break;
		case R.id.activity_person_common_title_set_btn:
			createCancelDialog();
			break;
		default:
			break;
		}
	}
	
	private void createCancelDialog(){
		final OrderCancelDialog cancelDialog = new OrderCancelDialog(mActivity, R.style.order_dialog, "call");
		Window window = cancelDialog.getWindow();
		// Blurs whatever lies behind the dialog window.
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		cancelDialog.setCanceledOnTouchOutside(true);
				
		cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
			@Override
			public void think() {
				cancelDialog.dismiss();
			}

			@Override
			public void sure() {
				//拨打电话
				cancelDialog.dismiss();
				// ACTION_CALL dials immediately rather than opening the dialer, and it requires
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400-000-0000"));
				startActivity(intent);
			}
		});
		
		cancelDialog.show();
	}
	
	@Override
	public void onResume() {
		// Reads the pager position so that only the visible child refreshes: 0 maps to
		// maintenance, and any other position maps to repair.
		int currentItem = mOrderViewPager.getCurrentItem();
		Log.e("---->order", "currentItem:"+currentItem);
		if(currentItem == 0){
			maintainFragment.refresh();
		}else{
			repairFragment.refresh();
		}
		MobclickAgent.onPageStart("我的订单");
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		MobclickAgent.onPageEnd("我的订单");
	}
	
	@Override
	public void setBack() {
		mActivity.finish();
	}

	@Override
	public void setRight() {
		createCancelDialog();
	}

	@Override
	public void refreshLoad() {
		setConnectVisiable();
	}

	@Override
	protected void lazyLoad() {
		updateLoginState(false);
	}
}
