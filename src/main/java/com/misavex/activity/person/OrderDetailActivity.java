/*
 * Shows one maintenance order fetched from the server, keyed by the "obid" intent extra. onCreate
 * binds the views in initView, which ends by posting the detail request with flag 1. onSuccess
 * parses that reply with fastjson and fills the text views, then updateState turns the order's
 * payment, order and service codes into the stateType string. updateHead uses that string to draw
 * the progress header and choose which sections show. stateType is also read by onClick to decide
 * what the comment button does: warn, open a confirm dialog whose request (flag 2) greys the
 * button out, or open CommentActivity. The pay button opens OrderPayDialog.
 */
package com.misavex.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.OrderDetailAdapter;
import com.misavex.base.BaseBean;
import com.misavex.bean.OrderDetailModel;
import com.misavex.bean.ProductModel;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.dialog.OrderCancelDialog;
import com.misavex.view.dialog.OrderPayDialog;
import com.misavex.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 订单详情
 */
public class OrderDetailActivity extends PersonBaseActivity implements ResultCallBack, PersonBaseActivity.BaseListener {

    private TextView orderTv;
    private TextView masterTv;
    private TextView payTypeTv;
    private TextView phoneTv;
    private TextView addressTv;
    private TextView timeTv;
    private TextView deviceTv;
    private TextView repair_zk_tv;
    private TextView visit_zk_tv;
    private TextView repairTv;
    private TextView visitTv;
    private TextView payTv;
    private TextView numTv;
    private TextView finishTv;
    private TextView getTv;
    private TextView waitTv;
    private TextView unPayTv;
    private TextView unPayMoneyTv;
    private ImageView finishImag;
    private ImageView getImag;
    private ImageView waitImag;
    private ImageView unPayImag;
    private Button payBtn;
    private Button commentBtn;
    private Button acceptBtn;
    /**
     * Whole parsed reply from the detail request; createPayDialog reads its first item's cash
     * again.
     */
    private OrderDetailModel detailModel;
    /**
     * Order id taken from the "obid" extra; it is sent with both requests and passed on to the pay
     * dialog and CommentActivity.
     */
    private String orderId;
    private ListView detailLv;
    private OrderDetailAdapter detailAdapter;
    /**
     * Replaced by the first item's productList on each successful detail reply and handed to a new
     * OrderDetailAdapter.
     */
    private List<OrderDetailModel.OrderDetail.ProductItem> list = new ArrayList<>();
    private LinearLayout numLayout;
    private LinearLayout toPayLayout;
    private LinearLayout unPayLayout;
    private LinearLayout waitLayout;
    private LinearLayout getLayout;
    private LinearLayout finishLayout;
    /**
     * Stays null until a detail reply with code "1" arrives; createPayDialog and the "finish"
     * branch of onClick read it, so both need that reply first.
     */
    private OrderDetailModel.OrderDetail orderItem;
    /**
     * Key for the current order stage, written only by updateState and read by updateHead and
     * onClick. It starts empty, so before a reply arrives, or when no updateState rule matches, no
     * header branch runs and the comment button does nothing.
     */
    private String stateType = "";
    /**
     * Filled from the first item's PayTypeList and handed to the pay dialog.
     */
    private List<ProductModel> productList = new ArrayList<>();
    private ImageView mIvAddress;
    private LinearLayout mLlPhone;
    private LinearLayout mLlAddress;
    private TextView tvIntegralChangeMoney;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must run first, because setContentLayout and the title helpers used in
        // initView come from PersonBaseActivity.
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_order_maintain_details);
        initView();
        // Registers the activity with ExitManager so it can be closed together with the other
        // tracked screens.
        ExitManager.getInstance().addActivity(this);
    }

    /**
     * Binds every view and only then starts the detail request, because onSuccess writes into
     * these fields and needs them set.
     */
    private void initView() {
        // The extra is read as a Serializable and cast to String, so the caller must put a String
        // under "obid".
        orderId = (String) getIntent().getSerializableExtra("obid");
        setTitle("订单详情");
        setRightVisiable(View.GONE);
        // Routes the base class's back, right and reload callbacks to setBack, setRight and
        // refreshLoad below.
        setBaseListener(this);

        unPayImag = (ImageView) findViewById(R.id.activity_order_detail_unpay_imag);
        unPayTv = (TextView) findViewById(R.id.activity_order_detail_unpay_tv);
        waitImag = (ImageView) findViewById(R.id.activity_order_detail_wait_imag);
        waitTv = (TextView) findViewById(R.id.activity_order_detail_wait_tv);
        getImag = (ImageView) findViewById(R.id.activity_order_detail_get_imag);
        getTv = (TextView) findViewById(R.id.activity_order_detail_get_tv);
        finishImag = (ImageView) findViewById(R.id.activity_order_detail_finish_imag);
        finishTv = (TextView) findViewById(R.id.activity_order_detail_finish_tv);
        mIvAddress = (ImageView) findViewById(R.id.iv_address);
        mLlPhone = (LinearLayout) findViewById(R.id.ll_phone);
        phoneTv = (TextView) findViewById(R.id.activity_order_detail_phone_tv);
        mLlAddress = (LinearLayout) findViewById(R.id.ll_address);
        addressTv = (TextView) findViewById(R.id.activity_order_detail_address_tv);
        timeTv = (TextView) findViewById(R.id.activity_order_detail_time_tv);
        deviceTv = (TextView) findViewById(R.id.activity_order_detail_device_tv);
        detailLv = (ListView) findViewById(R.id.activity_order_detail_lv);
        repairTv = (TextView) findViewById(R.id.activity_order_detail_repair_tv);
        repair_zk_tv = (TextView) findViewById(R.id.activity_order_detail_repair_zk_tv);
        visitTv = (TextView) findViewById(R.id.activity_order_detail_visit_tv);
        visit_zk_tv = (TextView) findViewById(R.id.activity_order_detail_visit_zk_tv);
        payTv = (TextView) findViewById(R.id.activity_order_detail_pay_tv);
        numTv = (TextView) findViewById(R.id.activity_order_detail_num_tv);
        orderTv = (TextView) findViewById(R.id.activity_order_detail_order_tv);
        acceptBtn = (Button) findViewById(R.id.activity_order_detail_accept_btn);

        numLayout = (LinearLayout) findViewById(R.id.activity_order_detail_num_layout);
        toPayLayout = (LinearLayout) findViewById(R.id.activity_order_detail_topay_layout);
        unPayMoneyTv = (TextView) findViewById(R.id.activity_order_detail_unpay_money_tv);
        payBtn = (Button) findViewById(R.id.activity_order_detail_pay_btn);
        // Both buttons use this activity as their listener, so their taps arrive in onClick.
        payBtn.setOnClickListener(this);
        commentBtn = (Button) findViewById(R.id.activity_order_detail_comment_btn);
        commentBtn.setOnClickListener(this);
        payTypeTv = (TextView) findViewById(R.id.activity_order_detail_paytype_tv);
        masterTv = (TextView) findViewById(R.id.activity_order_detail_master_tv);
        unPayLayout = (LinearLayout) findViewById(R.id.activity_order_detail_unpay_layout);
        waitLayout = (LinearLayout) findViewById(R.id.activity_order_detail_wait_layout);
        getLayout = (LinearLayout) findViewById(R.id.activity_order_detail_get_layout);
        finishLayout = (LinearLayout) findViewById(R.id.activity_order_detail_finish_layout);
        tvIntegralChangeMoney = (TextView) findViewById(R.id.tv_integral_change_money);
        // The request runs asynchronously; its reply reaches onSuccess with flag 1.
        orderDetail(orderId);
    }

    /**
     * Draws a four-step progress header. The branch for the current stateType shows one step in
     * yellow text with a yellow circle and the rest in dark grey, then sets which rows and buttons
     * are visible.
     */
    private void updateHead() {
        // "unpay" and "cancel" share this look: the first step is highlighted and the pay row is
        // shown, but the order number row is hidden.
        if (stateType.equals("unpay") || stateType.equals("cancel")) {

            unPayTv.setText("待付款");
            unPayTv.setTextColor(getResources().getColor(R.color.xm_yellow));
            unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
            waitTv.setText("待接单");
            waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            getTv.setText("已接单");
            getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            finishTv.setText("已完成");
            finishTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));

            numLayout.setVisibility(View.GONE);
            toPayLayout.setVisibility(View.VISIBLE);
            unPayLayout.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.VISIBLE);
            getLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.VISIBLE);

        } else if (stateType.equals("wait")) {

            unPayTv.setText("待付款");
            unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            waitTv.setText("待接单");
            waitTv.setTextColor(getResources().getColor(R.color.xm_yellow));
            waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
            getTv.setText("已接单");
            getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            finishTv.setText("已完成");
            finishTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));

            // From this stage on, the order number row is shown and the unpaid step and pay row
            // are hidden.
            numLayout.setVisibility(View.VISIBLE);
            toPayLayout.setVisibility(View.GONE);
            unPayLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            getLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.VISIBLE);

        } else if (stateType.equals("service") || stateType.equals("finish_service")) {

            unPayTv.setText("待付款");
            unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            waitTv.setText("待接单");
            waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            getTv.setText("已接单");
            getTv.setTextColor(getResources().getColor(R.color.xm_yellow));
            getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));
            finishTv.setText("已完成");
            finishTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));

            // Both in-service stages highlight the third step and relabel the comment button for
            // confirming the service; onClick then tells the two apart.
            numLayout.setVisibility(View.VISIBLE);
            toPayLayout.setVisibility(View.GONE);
            commentBtn.setVisibility(View.VISIBLE);
            commentBtn.setText("确认服务");
            unPayLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            getLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.VISIBLE);

        } else if (stateType.equals("comment")) {

            unPayTv.setText("待付款");
            unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            waitTv.setText("待接单");
            waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            getTv.setText("已接单");
            getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            finishTv.setText("已完成");
            finishTv.setTextColor(getResources().getColor(R.color.xm_yellow));
            finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));

            numLayout.setVisibility(View.VISIBLE);
            toPayLayout.setVisibility(View.GONE);
            // The comment button is hidden here, but in "finish" below it is shown with the text
            // set by the layout or by earlier calls, and it opens CommentActivity.
            commentBtn.setVisibility(View.GONE);
            unPayLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            getLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.VISIBLE);

        } else if (stateType.equals("finish")) {

            unPayTv.setText("待付款");
            unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            waitTv.setText("待接单");
            waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            getTv.setText("已接单");
            getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            finishTv.setText("已完成");
            finishTv.setTextColor(getResources().getColor(R.color.xm_yellow));
            finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));

            numLayout.setVisibility(View.VISIBLE);
            toPayLayout.setVisibility(View.GONE);
            commentBtn.setVisibility(View.VISIBLE);
            unPayLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            getLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.VISIBLE);

        } else if (stateType.equals("close")) {

            unPayTv.setText("待付款");
            unPayTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            unPayImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            waitTv.setText("待接单");
            waitTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            waitImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            getTv.setText("已接单");
            getTv.setTextColor(getResources().getColor(R.color.xm_dark_grey));
            getImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_gray_yuan));
            finishTv.setText("已关闭");
            finishTv.setTextColor(getResources().getColor(R.color.xm_yellow));
            finishImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_order_detail_yellow_yuan));

            // A closed order keeps only the first and last steps and relabels the last one as
            // closed.
            numLayout.setVisibility(View.VISIBLE);
            toPayLayout.setVisibility(View.GONE);
            commentBtn.setVisibility(View.GONE);
            unPayLayout.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);
            getLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sends the user id and token from BaseSharedPreferences with the order id; flag 1 tells
     * onSuccess this is the detail reply.
     */
    private void orderDetail(String orderId) {
        RequestParams requestParams = new RequestParams();
        Map<String, String> detailParams = requestParams.orderDetail(BaseSharedPreferences
                .getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this)
                .getToken(), orderId);
        OKHttpUtils.postAsync(this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/OrderDetails",
                detailParams, this, true, 1);
    }

    /**
     * Maps the raw code strings of one order item to a stateType, then redraws the header. The
     * payment type is checked first: "1" follows serverState alone, "0" follows orderState alone,
     * and any other value checks payState and then several service conditions in turn. Later
     * checks in the same branch overwrite earlier ones. Each code is compared with equals on the
     * field itself, so a null code in a branch that is reached throws.
     */
    private void updateState(OrderDetailModel.OrderDetail repairItem) {
        String payState = repairItem.payState;
        String orderState = repairItem.orderState;
        String serverState = repairItem.serverState;
        String evaType = repairItem.evatype;
        String payType = repairItem.payType;

        // Pay-on-site orders. Example: serverState "5" with evatype "0" gives "comment", and with
        // evatype "1" it gives "finish"; serverState "4" gives "finish_service".
        if (payType.equals("1")) {//现场支付
            if (serverState.equals("1")) {
                stateType = "wait";
            } else if (serverState.equals("2")) {
                stateType = "wait";
            } else if (serverState.equals("3")) {
                stateType = "service";
            } else if (serverState.equals("4")) {
                stateType = "finish_service";
            } else if (serverState.equals("5")) {
                if (evaType.equals("1")) {
                    stateType = "finish";
                } else {
                    stateType = "comment";
                }
            }
        } else if (payType.equals("0")) {
            // orderState "0" means closed, and every other value is treated as cancelled.
            if (orderState.equals("0")) {//已关闭
                stateType = "close";
            } else {//取消
                stateType = "cancel";
            }
        } else {

            if (payState.equals("1")) {

                if (serverState.equals("1") || serverState.equals("2")) {
                    stateType = "wait";
                }

                if (orderState.equals("0")) {//已关闭
                    stateType = "close";
                } else {//取消
                    stateType = "cancel";
                }
            } else if (payState.equals("2")) {
                // Example: orderState "3", serverState "4", evatype "1" gives "finish", and
                // neither later check matches, so it stays "finish". With orderState "1" and
                // serverState "4" the result is "service".
                if (orderState.equals("3") && serverState.equals("4")) {//完成
                    if (evaType.equals("1")) {
                        stateType = "finish";
                    } else {
                        stateType = "comment";
                    }
                } else if (orderState.equals("1") && serverState.equals("4")) {//确认服务
                    stateType = "service";
                }

                // Runs after the checks above, so serverState "1" or "2" gives "wait" whatever
                // orderState says.
                if (serverState.equals("1") || serverState.equals("2")) {
                    stateType = "wait";
                }

                // serverState "5" decides finish or comment from evatype alone, overwriting any
                // earlier result in this branch.
                if (serverState.equals("5")) {
                    if (evaType.equals("1")) {
                        stateType = "finish";
                    } else {
                        stateType = "comment";
                    }
                }
            }

        }
        // The header is redrawn even when no rule matched, in which case the previous stateType is
        // used.
        updateHead();
    }

    /**
     * Button taps from this screen. super.onClick runs at the end so the base class can handle its
     * own views, except in the "finish_service" case, which returns before reaching it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_person_common_title_back_btn:
                finish();
                break;
            // Static fields on WXPayEntryActivity are set before the dialog opens, so that
            // activity can read which order a payment belongs to.
            case R.id.activity_order_detail_pay_btn:
                WXPayEntryActivity.tag = "order";
                WXPayEntryActivity.obid = orderId;
                createPayDialog();
                break;

            case R.id.activity_order_detail_comment_btn:
                // Pay-on-site orders in "finish_service" only get a toast; the customer cannot
                // confirm until the technician has.
                if (stateType.equals("finish_service")) {
                    ToastUtils.getInstance().makeText(this, "您这是现场支付的订单，需要保养师傅确认之后您才可以确认订单");
                    return;
                } else if (stateType.equals("service")) {
                    // Only "service" opens the confirm dialog; its confirm action posts the
                    // request whose flag-2 reply greys this button out.
                    createServiceDialog("service");
                } else if (stateType.equals("finish")) {
                    // Passes the brand, model and price from orderItem, so this needs a successful
                    // detail reply first.
                    Intent commentIntent = new Intent(this, CommentActivity.class);
                    commentIntent.putExtra("obid", orderId);
                    commentIntent.putExtra("tag", "maintain");
                    commentIntent.putExtra("brandName", orderItem.brandName);
                    commentIntent.putExtra("modelName", orderItem.modelName);
                    commentIntent.putExtra("netPrice", orderItem.netPrice);
                    startActivity(commentIntent);
                }
                break;
        }
        super.onClick(v);
    }

    /**
     * Replies are told apart by the flag given to postAsync: 1 is the order detail, 2 is the
     * service confirmation.
     */
    @Override
    public void onSuccess(String response, int flag) {
        switch (flag) {
            case 1:
                // Only the first entry of items is ever used; an empty list throws at the get(0)
                // calls.
                detailModel = JSON.parseObject(response, OrderDetailModel.class);
                String codeStr = detailModel.code;
                tvIntegralChangeMoney.setText("￥"+detailModel.items.get(0).cash);
                // Only code "1" fills the screen; any other code leaves the views at their layout
                // values and stateType unchanged.
                if (codeStr.equals("1")) {

                    orderItem = detailModel.items.get(0);

                    phoneTv.setText(detailModel.items.get(0).linkman + "  " + detailModel.items.get(0).linkPhone);
                    addressTv.setText(detailModel.items.get(0).addressDetail);
                    timeTv.setText(detailModel.items.get(0).serverTime);
                    deviceTv.setText(detailModel.items.get(0).brandName + detailModel.items.get(0).modelName);

                    visit_zk_tv.setText("￥" + detailModel.items.get(0).serverPrice);
                    repair_zk_tv.setText("￥" + detailModel.items.get(0).productTransaction);
                    numTv.setText(detailModel.items.get(0).obCode);
                    orderTv.setText(detailModel.items.get(0).ordertime);
                    payTv.setText("￥" + detailModel.items.get(0).netPrice);
                    unPayMoneyTv.setText("￥" + detailModel.items.get(0).netPrice);
                    masterTv.setText(detailModel.items.get(0).serverName);

                    String payType = detailModel.items.get(0).payType;
                    // Kept in a field so the pay dialog can offer these options later.
                    productList = detailModel.items.get(0).PayTypeList;

                    // Codes "1" to "4" each get a payment-method label; any other code leaves the
                    // text as it was.
                    if (payType.equals("1")) {//现场支付
                        payTypeTv.setText("现场支付");
                    } else if (payType.equals("2")) {//微信支付
                        payTypeTv.setText("微信支付");
                    } else if (payType.equals("3")) {//支付宝支付
                        payTypeTv.setText("支付宝支付");
                    } else if (payType.equals("4")) {//银联支付
                        payTypeTv.setText("银联支付");
                    }
                    // Runs after the text views are filled, so the header and buttons match the
                    // same item.
                    updateState(detailModel.items.get(0));

                    // A new adapter is built on each reply instead of updating the old one.
                    list = detailModel.items.get(0).productList;
                    detailAdapter = new OrderDetailAdapter(this, list);
                    detailLv.setAdapter(detailAdapter);
                    detailAdapter.notifyDataSetChanged();

                }
                break;
            // Service-confirmation reply. On code "1" the button is disabled and greyed so it
            // cannot be sent twice; other codes leave it active.
            case 2:
                BaseBean sureBean = JSON.parseObject(response, BaseBean.class);
                if (sureBean.getCode().equals("1")) {

                    commentBtn.setText("已确认服务");
                    commentBtn.setEnabled(false);
                    commentBtn.setTextColor(getResources().getColor(R.color.xm_black));
                    commentBtn.setBackgroundColor(getResources().getColor(R.color.xm_dark_grey));
                }
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int flag) {
    }

    /**
     * 确认服务对话框
     */
    private void createServiceDialog(String tag) {
        // OrderCancelDialog is built with the tag "service" and the order_dialog style.
        final OrderCancelDialog cancelDialog = new OrderCancelDialog(this, R.style.order_dialog, tag);
        Window window = cancelDialog.getWindow();
        // Applies the blur-behind window flag to the dialog's window.
        window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        cancelDialog.setCanceledOnTouchOutside(true);

        cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {
            @Override
            public void think() {
                cancelDialog.dismiss();
            }

            @Override
            public void sure() {
                // The request is sent before the dialog closes; its result arrives in onSuccess
                // with flag 2.
                sureService(orderId);
                cancelDialog.dismiss();
            }
        });
        cancelDialog.show();
    }

    /**
     * 确认服务
     */
    private void sureService(String orderId) {
        // Same user id and token as the detail request, built by RequestParams.sureService.
        RequestParams requestParams = new RequestParams();
        Map<String, String> confirmParams = requestParams.sureService(BaseSharedPreferences
                .getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this)
                .getToken(), orderId);
        OKHttpUtils.postAsync(this, "https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/VerifyOrder",
                confirmParams, this, true, 2);
    }

    /**
     * Builds the pay dialog for this order, showing orderItem.netPrice and the saved pay-type
     * list. It needs both detailModel and orderItem from a successful detail reply.
     */
    private void createPayDialog() {
        final OrderPayDialog payDialog = new OrderPayDialog(this, orderId, "1");
        payDialog.setMoneyTv(orderItem.netPrice);
        payDialog.setProductList(productList);
        payDialog.setCanceledOnTouchOutside(true);
        payDialog.setSceneVisiable(View.VISIBLE);
        // cash is parsed as a double; for example "-5" is below zero, so setPayInvis runs, while
        // "0" or "12.5" leave the dialog as built. A value that is not a number throws
        // NumberFormatException.
        if (Double.valueOf(detailModel.items.get(0).cash) < 0){
            payDialog.setPayInvis();
        }
        payDialog.show();
        payDialog.setPayListener(new OrderPayDialog.PayListener() {
            @Override
            public void ylPay() {

            }

            @Override
            public void scenePay() {

            }

            @Override
            public void zfPay() {

            }


            @Override
            public void wxPay() {

            }

            @Override
            public void toPay() {

            }
        });
    }

    /**
     * The base class's back callback closes this screen, like the title back button in onClick.
     */
    @Override
    public void setBack() {
        finish();
    }

    @Override
    public void setRight() {

    }

    /**
     * Retry hook from the base class; it only calls setConnectVisiable and does not resend the
     * detail request.
     */
    @Override
    public void refreshLoad() {
        setConnectVisiable();
    }
}
