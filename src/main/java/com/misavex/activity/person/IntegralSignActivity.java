/*
 * Shows the signed-in user's sign-in streak, total points, sign-in timeline and a short list of
 * point records, and lets the user sign in for the day. onCreate binds the views and then asks for
 * details with filter "0". Every response comes back through the same onSuccess, which tells
 * requests apart by their type tag: tag 1 is a details response that fills the header, the sign
 * button, the horizontal timeline and the record list. Tag 2 is a sign-in result, and success
 * there triggers a fresh details request. The two tab clicks re-request details with "0" or "1"
 * and move the underline, and both requests read uid and token from BaseSharedPreferences.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.HorizontalListViewAdapter;
import com.misavex.adapter.IntegralAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.IntegralSignBean;
import com.misavex.bean.SignBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ToastUtils;
import com.misavex.view.HorizontalListView;
import com.misavex.view.MyListView;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Request;

/**
 * 我的签到界面
 */
public class IntegralSignActivity extends BaseActivity implements ResultCallBack{
    private HorizontalListViewAdapter horizontalListViewAdapter;
    /**
     * Starts as an empty list so it is never null before the first details response replaces it
     * with the server's list.
     */
    private ArrayList<IntegralSignBean.Items.TimeList> timeList = new ArrayList<>();
    private HorizontalListView hlListIntegral;
    private MyListView lvIntegralQd;
    private ArrayList<IntegralSignBean.Items.IntegralDetailsList> integralDetailsList;
    private ImageView ivIsNull;
    private TextView tvIsNull;
    private TextView tvIsIntegralDay;
    private TextView tvIntegralNumber;
    private TextView tvNow;
    private TextView tvIsIntegral;
    private ScrollView svScroll;
    private View vGet;
    private View vConsume;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_sign);
        initView();
        initData("0");
    }

    /**
     * Sends uid, token, the given filter and the fixed values "1" and "5" asynchronously; tag 1
     * routes the reply to the first branch of onSuccess, so each tab switch or refresh rebuilds
     * the whole screen from a new response.
     */
    private void initData(String getOrConsume) {
       Map<String,String> integralDetailsParam = new RequestParams().integralDetails(BaseSharedPreferences.getInstance(this).getsUid(),BaseSharedPreferences.getInstance(this).getToken(),getOrConsume,"1","5");
        //获取网络数据 1：签到时间段和是否签过到
        OKHttpUtils.postAsync(this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/getIntegralDetail",integralDetailsParam, this, true, 1);
    }

    private void initView() {
        hlListIntegral = (HorizontalListView) findViewById(R.id.hl_list_integral);
        lvIntegralQd = (MyListView) findViewById(R.id.lv_integral_qd);
        ivIsNull = (ImageView) findViewById(R.id.iv_isnull);
        tvIsNull = (TextView) findViewById(R.id.tv_is_null);
        tvIsIntegralDay = (TextView) findViewById(R.id.tv_is_integral_day);
        tvIntegralNumber = (TextView) findViewById(R.id.tv__integral_number);
        tvNow = (TextView) findViewById(R.id.tv_now);
        tvIsIntegral = (TextView) findViewById(R.id.tv_is_integral);
        LinearLayout llGetIntegral = (LinearLayout) findViewById(R.id.ll_get_integral);
        LinearLayout llConsumeIntegral = (LinearLayout) findViewById(R.id.ll_consume_integral);
        RelativeLayout rlMoreIntegralDetails = (RelativeLayout) findViewById(R.id.rl_more_integral_details);
        TextView titleTv = (TextView) findViewById(R.id.xm_common_title_tv);

        svScroll = (ScrollView) findViewById(R.id.sv_scroll);//滚动视图

        findViewById(R.id.ll_integral_explain).setOnClickListener(this);//积分规则
        findViewById(R.id.xm_common_back).setOnClickListener(this);

        titleTv.setText("我的积分");

        vGet = findViewById(R.id.v_get);//获取积分的下划线
        vConsume = findViewById(R.id.v_consume);//消费积分的下划线



        //签到按钮
        tvIsIntegral.setOnClickListener(this);

        //获取积分
        llGetIntegral.setOnClickListener(this);

        //消费积分
        llConsumeIntegral.setOnClickListener(this);

        //查看更多
        rlMoreIntegralDetails.setOnClickListener(this);


    }

    @Override
    public void onSuccess(String result, int type) {
        //让滚动条保持在顶部
       svScroll.smoothScrollTo(0,0);

        switch (type){
            case 1://获取签到数据
                try {
                    IntegralSignBean integralSignBean = JSON.parseObject(result, IntegralSignBean.class);

                    System.out.println(integralSignBean.toString());

                    // Only the first element of items is read; an empty or null items list throws
                    // here, and the catch below leaves every view as it was.
                    timeList = integralSignBean.items.get(0).timeList;
                    integralDetailsList = integralSignBean.items.get(0).integralDetailsList;
                    String allDays = integralSignBean.items.get(0).continuity;
                    tvIsIntegralDay.setText("已连续签到" + allDays + "天");
                   //返回的总积分数
                    tvIntegralNumber.setText(integralSignBean.items.get(0).totalIntergal);

                    //是0时，已经签过到，不可点击，
                    if (integralSignBean.items.get(0).cumulativeAttendanceList != null
                            && integralSignBean.items.get(0).cumulativeAttendanceList.get(integralSignBean.items.get(0).cumulativeAttendanceList.size() - 1).state.equals("0")) {
                        // The last attendance entry is treated as today's; state "0" greys the
                        // button and drops its listener, and nothing in this class sets the
                        // listener again, so the button stays inert for the rest of this screen's
                        // life.
                        tvIsIntegral.setBackgroundResource(R.drawable.sign_tab_gray);
                        tvIsIntegral.setText("已签到");
                        tvIsIntegral.setOnClickListener(null);
                    }

                    // Without attendance data the timeline adapter gets the fixed values "5" and
                    // "1" in place of today's points and state.
                    if (integralSignBean.items.get(0).cumulativeAttendanceList == null){//没有连续签到信息时使用默认值
                        horizontalListViewAdapter = new HorizontalListViewAdapter(this, timeList, R.layout.sign_items,"5","1");
                        hlListIntegral.setAdapter(horizontalListViewAdapter);
                    }else{
                        //当天的积分
                        String toDayIntegral = integralSignBean.items.get(0).cumulativeAttendanceList.get(integralSignBean.items.get(0).cumulativeAttendanceList.size() - 1).intergal;
                        //是否可以领取
                        String isGetIntegral = integralSignBean.items.get(0).cumulativeAttendanceList.get(integralSignBean.items.get(0).cumulativeAttendanceList.size() - 1).state;
                        // For example, if the last entry has intergal "10" and state "1", the
                        // adapter receives "10" and "1" and the hint below reads that ten points
                        // can be collected today.
                        horizontalListViewAdapter = new HorizontalListViewAdapter(this, timeList, R.layout.sign_items,toDayIntegral,isGetIntegral);

                        String nowIntegral = integralSignBean.items.get(0).cumulativeAttendanceList.get(integralSignBean.items.get(0).cumulativeAttendanceList.size() - 1).intergal+"";
                        tvNow.setText("今天签到可领取" + nowIntegral + "积分");

                        //设置时间对象
                        hlListIntegral.setAdapter(horizontalListViewAdapter);
                    }

                    // A null detail list throws here and falls into the catch, so only an empty
                    // but present list shows the placeholder image and text.
                    if(integralDetailsList.isEmpty()){
                        lvIntegralQd.setVisibility(View.GONE);
                        ivIsNull.setVisibility(View.VISIBLE);
                        tvIsNull.setVisibility(View.VISIBLE);
                    }else{
                        lvIntegralQd.setVisibility(View.VISIBLE);
                        ivIsNull.setVisibility(View.GONE);
                        tvIsNull.setVisibility(View.GONE);

                        //积分明细
                        IntegralAdapter integralAdapter = new IntegralAdapter(this, integralDetailsList, R.layout.integral_detial_item);
                        lvIntegralQd.setAdapter(integralAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2://签到的结果
                // Unlike the first branch, this parse is not inside a try.
                SignBean signBean = JSON.parseObject(result, SignBean.class);
                // Code "1" shows no toast and just reloads, which redraws the button as signed
                // through the state check above; codes other than "1", "2" and "3" do nothing.
                switch (signBean.code) {
                    case "1":
                        //刷新数据
                        initData("0");

                        break;
                    case "2":
                        ToastUtils.getInstance().makeText(this, "签到失败");

                        break;
                    case "3":
                        ToastUtils.getInstance().makeText(this, "您今天已经签到过了");
                        break;
                }
                break;
        }
    }

    /**
     * Failures of either request change nothing on screen.
     */
    @Override
    public void onFailure(Request request, Exception e, int type) {

    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then this switch handles the views registered in
        // initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_person_common_title_back_btn:
                finish();
                break;
            case R.id.ll_integral_explain:
                //积分规则
                startActivity(new Intent(this, IntegralExplainActivity.class));
                break;

            case R.id.tv_is_integral:
                //签到
                sendIsIntegral();

                break;

            case R.id.rl_more_integral_details:
                //更多积分明细

                startActivity(new Intent(this, IntegralDetailsActivity.class));
                break;
            case R.id.ll_get_integral:
                //获取积分

                initData("0");
                vGet.setVisibility(View.VISIBLE);
                vConsume.setVisibility(View.GONE);

                break;
            case R.id.ll_consume_integral:
                //消费积分

                initData("1");

                vGet.setVisibility(View.GONE);
                vConsume.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Tag 2 sends the reply to the sign-in branch of onSuccess, which reloads the details on
     * success or shows a toast for codes "2" and "3".
     */
    private void sendIsIntegral() {
        Map<String,String> integralParams = new RequestParams().getIntegral(BaseSharedPreferences.getInstance(this).getsUid(),BaseSharedPreferences.getInstance(this).getToken());
        OKHttpUtils.postAsync(this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/UserSign",integralParams, this, true, 2);
    }
}
