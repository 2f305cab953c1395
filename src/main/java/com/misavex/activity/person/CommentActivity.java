/*
 * Lets the user rate and comment on an order. On creation it reads the order id, brand, model,
 * price and a "tag" extra from the intent and fills the header with the maintain or repair look.
 * It then requests the label list, which arrives under tag 2 and is shown in a TagCloudLayout.
 * Submitting needs a non-zero rating, some text and at least one label in the static selectList.
 * The chosen label ids are joined with commas and posted with the order id to OrderEvaluate under
 * tag 1. A code of "1" disables the button, clears the input and selections, and finishes the
 * activity.
 */
package com.misavex.activity.person;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.LableAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.base.BaseBean;
import com.misavex.bean.ServerLableBean;
import com.misavex.http.OKHttpUtils;
import com.misavex.http.RequestParams;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.AppUtil;
import com.misavex.utils.BaseSharedPreferences;
import com.misavex.utils.ExitManager;
import com.misavex.utils.ToastUtils;
import com.misavex.view.ContainsEmojiEditText;
import com.misavex.view.TagCloudLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 评价
 */
public class CommentActivity extends BaseActivity implements ResultCallBack {

    /**
     * Holds the comma-joined lsId values of the selected labels. It is rebuilt on each submit and
     * reset after success.
     */
    private String selectStr = "";
    private String orderId;
    private String brandName;
    private String modelName;
    private String netPrice;
    /**
     * Holds the intent extra "tag". The value "maintain" picks the maintenance header, and any
     * other value picks the repair header.
     */
    private String tag;
    private RatingBar commentRatingbar;
    private TagCloudLayout tagLayout;
    private ImageView typeImag;
    private TextView typeTv;
    private TextView deviceTv;
    private TextView moneyTv;
    private TextView feiTv;
    private ContainsEmojiEditText comtentEt;
    private Button updateBtn;
    /**
     * This list is public and static, so selections added from outside this class are read here
     * and outlive a single instance. initView and a successful submit clear it.
     */
    public static List<ServerLableBean.Lables> selectList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initView();
        ExitManager.getInstance().addActivity(this);
    }

    private void initView() {
        tag = (String) getIntent().getSerializableExtra("tag");
        // The list is cleared on each open so labels picked for an earlier order are not sent with
        // this one.
        selectList.clear();
        TextView titleTv = (TextView) findViewById(R.id.activity_person_common_title_title_tv);
        titleTv.setText("我的评价");

        Button backBtn = (Button) findViewById(R.id.activity_person_common_title_back_btn);
        backBtn.setOnClickListener(this);

        Button setBtn = (Button) findViewById(R.id.activity_person_common_title_set_btn);
        setBtn.setVisibility(View.GONE);

        typeImag = (ImageView) findViewById(R.id.activity_comment_type_imag);
        typeTv = (TextView) findViewById(R.id.activity_comment_type_type_tv);
        deviceTv = (TextView) findViewById(R.id.activity_comment_type_device_tv);
        moneyTv = (TextView) findViewById(R.id.activity_comment_type_money_tv);
        feiTv = (TextView) findViewById(R.id.activity_comment_type_fei_tv);

        commentRatingbar = (RatingBar) findViewById(R.id.activity_comment_ratingbar);
        tagLayout = (TagCloudLayout) findViewById(R.id.activity_comment_type_tag_layout);

        comtentEt = (ContainsEmojiEditText) findViewById(R.id.activity_comment_type_comtent_et);

        updateBtn = (Button) findViewById(R.id.activity_comment_type_update_btn);
        updateBtn.setOnClickListener(this);

        orderId = (String) getIntent().getSerializableExtra("obid");
        brandName = (String) getIntent().getSerializableExtra("brandName");
        modelName = (String) getIntent().getSerializableExtra("modelName");
        netPrice = (String) getIntent().getSerializableExtra("netPrice");


        // Only the maintain branch sets feiTv's text; the repair branch keeps the text from the
        // layout.
        if (tag.equals("maintain")) {
            typeImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_myorder_maintain_imag));
            typeTv.setText("保养设备");
            feiTv.setText("下单金额");
        } else {
            typeImag.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_myorder_repair_imag));
            typeTv.setText("维修里程费");
        }

        // Brand and model are joined with no separator, so "X" and "Y" show as "XY".
        deviceTv.setText(brandName + modelName);
        moneyTv.setText(netPrice);


        // The label request goes out after the views are bound, because its response fills
        // tagLayout.
        serverLable();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_comment_type_update_btn:
                // String.valueOf of a float rating gives "0.0" for no stars and, for example,
                // "4.5" for four and a half stars, which is sent as the grade.
                String gradeStr = String.valueOf(commentRatingbar.getRating());
                String commentStr = comtentEt.getText().toString();
                // Checks stop at the first failure, in this order: rating, text, labels. A return
                // here also skips super.onClick.
                if (gradeStr.equals("0") || gradeStr.equals("0.0")) {
                    ToastUtils.getInstance().makeText(this, "请给师傅打分");
                    return;
                } else if (AppUtil.isEmpty(commentStr)) {
                    ToastUtils.getInstance().makeText(this, "请输入评价内容");
                    return;
                } else if (selectList.size() == 0) {
                    ToastUtils.getInstance().makeText(this, "请选择评价标签");
                    return;
                } else {
                    // Each id is followed by a comma and the last comma is then cut, so ids 4 and
                    // 7 give "4,7," and then "4,7".
                    if (selectList.size() > 0) {
                        selectStr = selectList.get(0).lsId + ",";
                        for (int i = 1; i < selectList.size(); i++) {
                            selectStr = selectStr + selectList.get(i).lsId + ",";
                        }
                    }
                    if (selectStr.length() > 0) {
                        selectStr = selectStr.substring(0, selectStr.length() - 1);
                    }
                    Log.i("comment----->", "selectStr:" + selectStr);
                    commentOrder(gradeStr, commentStr, selectStr);
                }

                break;

            case R.id.activity_person_common_title_back_btn:
                finish();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    /**
     * 评价订单
     *
     * @param grade    评分
     * @param evaluate 评价内容
     * @param slids    选择的标签ID（多个用逗号）
     */
    private void commentOrder(String grade, String evaluate, String slids) {
        RequestParams requestParams = new RequestParams();
        Map<String, String> commentParams = requestParams.commentOrder(BaseSharedPreferences.getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this).getToken(), orderId, grade, evaluate, slids);
        // Tag 1 lets onSuccess tell this response apart from the label request's tag 2.
        OKHttpUtils.postAsync(this, "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/OrderEvaluate", commentParams, this, true, 1);
    }

    /**
     * 获取服务标签库
     */
    private void serverLable() {
        RequestParams requestParams = new RequestParams();
        // Only the stored user id and token are sent; the response carries the label items.
        Map<String, String> labelParams = requestParams.serverLable(BaseSharedPreferences.getInstance(this).getsUid(), BaseSharedPreferences.getInstance(this).getToken());
        OKHttpUtils.postAsync(this, "https://api.repair.example/exm_api2.0/SEVALOAPI.svc/Json/GetServerLabelLsit", labelParams, this, true, 2);
    }


    @Override
    public void onSuccess(String result, int tag) {
        switch (tag) {
            case 1:
                BaseBean commentBean = JSON.parseObject(result, BaseBean.class);
                if (commentBean.getCode().equals("1")) {
                    ToastUtils.getInstance().makeText(this, "提交评价成功");
                    // The button is greyed out and made unclickable before finish. The static
                    // selections are cleared so they do not carry into the next evaluation.
                    updateBtn.setText("已评价");
                    updateBtn.setTextColor(getResources().getColor(R.color.xm_black));
                    updateBtn.setBackgroundColor(getResources().getColor(R.color.xm_dark_grey));
                    updateBtn.setClickable(false);
                    comtentEt.setText("");
                    selectStr = "";
                    selectList.clear();
                    finish();
                }
                break;

            case 2:
                // The items list goes straight into a new LableAdapter, which replaces any adapter
                // already set on tagLayout.
                ServerLableBean lableBean = JSON.parseObject(result, ServerLableBean.class);
                List<ServerLableBean.Lables> lableList = lableBean.items;

                LableAdapter adapter = new LableAdapter(this, lableList);
                tagLayout.setAdapter(adapter);

                break;

            default:
                break;
        }
    }

    @Override
    public void onFailure(Request request, Exception e, int tag) {

    }
}
