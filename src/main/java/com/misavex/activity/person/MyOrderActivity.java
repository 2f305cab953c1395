/*
 * Shows the user's orders as two swipeable tabs, a maintenance list and a repair list, and offers
 * a customer-service call from the title bar. initView builds both fragments and stores them in
 * the shared fragments list. It hands them to the inner FragmentPagerAdapter, which reads that
 * list, and binds the tab strip to the pager. On every resume only the fragment for the current
 * page is told to refresh. The title-bar right icon, through setRight or onClick, opens a
 * confirmation dialog whose confirm button places the call.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.misavex.fragment.MaintainFragment;
import com.misavex.fragment.RepairFragment;
import com.misavex.utils.AccordionTransformer;
import com.misavex.utils.AppUtil;
import com.misavex.utils.ExitManager;
import com.misavex.view.PagerSlidingTabStrip;
import com.misavex.view.dialog.OrderCancelDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends PersonBaseActivity implements PersonBaseActivity.BaseListener{

    private ViewPager mOrderViewPager;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private MaintainFragment maintainFragment;
    private RepairFragment repairFragment;
    /**
     * Page order comes from insertion order in initView: index 0 is the maintenance fragment and
     * index 1 the repair fragment. The adapter, its TITLES array and onResume all depend on that
     * order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Button addBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_person_myorder);
        initView();

        // Adds this activity to the shared ExitManager instance after the layout is ready.
        ExitManager.getInstance().addActivity(this);
    }

    private void initView(){

        setTitle("我的订单");
        setRightImag(R.drawable.activity_order_call_imag);
        // Routes the base class's title-bar callbacks setBack, setRight and refreshLoad to this
        // activity.
        setBaseListener(this);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.activity_myorder_pagerstrip);
        setPagerSlidingAttr(mPagerSlidingTabStrip);


        mOrderViewPager = (ViewPager) findViewById(R.id.activity_myorder_viewpager);

        maintainFragment = new MaintainFragment();
        repairFragment = new RepairFragment();

        fragments.add(maintainFragment);
        fragments.add(repairFragment);

        // The adapter is created only after both fragments are in the list, because getCount and
        // getItem read that list.
        mOrderViewPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager()));
        // 切换的动画
        mOrderViewPager.setPageTransformer(true, new AccordionTransformer());
        // A limit of 3 is more than the two pages, so neither fragment's page is torn down when
        // the user swipes to the other tab.
        mOrderViewPager.setOffscreenPageLimit(3);
        // Bind the tabs to the ViewPager
        mPagerSlidingTabStrip.setViewPager(mOrderViewPager);

    }

    // 设置tab的属性
    private void setPagerSlidingAttr(PagerSlidingTabStrip mPagerSlidingTabStrip){
        // A divider color of 0 is fully transparent, so no divider line is drawn between tabs.
        mPagerSlidingTabStrip.setDividerColor(0);
        mPagerSlidingTabStrip.setBackgroundColor(getResources().getColor(R.color.xm_white));
        mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.xm_dark_grey));
        mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.xm_yellow));
        // Dimensions are converted from dp to pixels for the current screen density: 0 dp removes
        // the underline, while the indicator is 2 dp tall, for example 4 px at density 2.0.
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        mPagerSlidingTabStrip.setTextSize(AppUtil.dip2px(this, 15));

    }

    @Override
    public void onClick(View v) {
        // Maps title-bar view ids to actions: back closes the screen, and the right button opens
        // the call dialog, the same as setBack and setRight. Any other id is ignored.
        switch (v.getId()){
            case R.id.activity_person_common_title_back_btn:
                finish();
                break;
            case R.id.activity_person_common_title_set_btn:
                createCancelDialog();
                break;
        }
    }

    // 拨打客服电话
    private void createCancelDialog(){
        // The "call" argument selects the dialog's call mode. FLAG_BLUR_BEHIND is passed as both
        // flag and mask, and tapping outside the dialog cancels it.
        final OrderCancelDialog cancelDialog = new OrderCancelDialog(this, R.style.order_dialog,"call");
        final Window window = cancelDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        cancelDialog.setCanceledOnTouchOutside(true);
        cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
            @Override
            public void think() {
                cancelDialog.dismiss();
            }

            @Override
            public void sure() {
                // The dialog is dismissed before the call starts. Intent.ACTION_CALL dials at once
                // without the dialer's confirmation and needs the CALL_PHONE permission.
                cancelDialog.dismiss();
                // 打电话
                Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:400-000-0000"));
                //启动
                startActivity(phoneIntent);
            }
        });
        cancelDialog.show();
    }

    class ProductPagerAdapter extends FragmentPagerAdapter {
        /**
         * Titles are indexed by the same position as fragments, so their order must match the list
         * built in initView.
         */
        private final String[] TITLES = {"保养订单", "维修订单"};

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
    protected void onResume() {
        // Refreshes only the visible page: position 0 refreshes the maintenance fragment, and any
        // other position refreshes the repair fragment.
        int currentItem = mOrderViewPager.getCurrentItem();
        Log.e("---->order", "currentItem:" + currentItem);
        if (currentItem == 0){
            maintainFragment.refresh();
        } else {
            repairFragment.refresh();
        }

        // Page statistics start here in onResume and are closed by onPageEnd in onStop under the
        // same page name.
        MobclickAgent.onPageStart("我的订单"); //统计页面
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MobclickAgent.onPageEnd("我的订单");
    }

    @Override
    public void setBack() {
        finish();
    }

    @Override
    public void setRight() {
        createCancelDialog();
    }

    @Override
    public void refreshLoad() {
        // When the base class asks for a reload, this only updates the connection view.
        setConnectVisiable();
    }

}
