/*
 * Shows one engineer's profile. onCreate reads the engineer id and province from the launching
 * intent, starts an asynchronous details request and binds the views. When the response arrives,
 * onSuccess parses the JSON and updataView fills the screen from its first item, including up to
 * two reviews and three store-photo previews. Clicks then lead to booking, calling, the photo
 * gallery or all reviews, carrying suId, province and phone, which the response and intent stored
 * in fields.
 */
package com.misavex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.TagViewCommonAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.EngneerDetailsBean;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.http.OKHttpUtils;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.CircleTransform;
import com.misavex.utils.ExitManager;
import com.misavex.view.CircleImageView;
import com.misavex.view.RatingBarView;
import com.misavex.view.TagCloudLayout;
import com.misavex.view.dialog.LoadingDialog;
import com.misavex.view.dialog.OrderCancelDialog;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 工程师详情界面
 */
public class EngneerDeatailsActivity extends BaseActivity implements
		View.OnClickListener, ResultCallBack {
	private CircleImageView mXmEngneerheader;// 头像
	private TextView mXmEngneerCall;// 电话
	private TextView mXmEngneerExp;// 工作经验
	private TextView mXmEngneerName;// 姓名
	private TextView mXmEngneerServiceType;// 服务型号
	private TextView mXmEngneerServiceBrand;// 服务品牌
	private RatingBarView mXmEngneerStar;// 星级
	private TextView mXmEngneerAddress;// 地址
	private TextView mXmEngneerOrderNumber;// 接单数
	private TextView mXmEngneerRanking;// 工程师排名
	private TextView mXmEngneerIntroduction;// 个人简介
	private TextView mXmEngneerStoreName;// 店铺名称
	private TextView mXmEngneerPhotoNumber;// 店铺照片
	private ImageView mXmEngneerPhoto1;// 店铺照片1
	private ImageView mXmEngneerPhoto2;// 店铺照片2
	private ImageView mXmEngneerPhoto3;// 店铺照片3
	private TagCloudLayout mXmEngneerTagview;// 标签
	private TextView mXmEngneerAllComments;// 查看全部评论
	private View mXmEngneerComment1;// 评论1
	private View mXmEngneerComment2;// 评论2
	private Button mXmEngneerCommit;// 提交按钮
	/**
	 * Collects every store image URL for the full-size gallery, not only the three shown as
	 * previews; filled by setViewData.
	 */
	private ArrayList<String> largerimg = new ArrayList<String>();
	private TextView mXmEngneerHintText;// 无评论提示
	private ImageView mXmEngneerIsShop;// 实体店图标
	/**
	 * Static, so it holds the id from the most recently created instance and is readable from
	 * other classes without an instance.
	 */
	public static String suId;// 工程师的Id
	private LoadingDialog loadingDialog;
	/**
	 * Stays null until a response is handled, which is why the call click checks it.
	 */
	private String phone;
	private String province;// 省份

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_engneer_details);
		suId = getIntent().getStringExtra("suId");
		province = getIntent().getStringExtra("Province");
		loadingDialog = new LoadingDialog(this);
		// The request starts before the views are bound; updataView uses fields that initView
		// assigns, so the response must not be handled before initView returns.
		loadData();
		initView();
		ExitManager.getInstance().addActivity(this);
	}

	private void loadData() {
		loadingDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("suid", suId);
		// Tag 1 is passed back to onSuccess and onFailure, which ignore it because this screen
		// sends only one request.
		OKHttpUtils.postAsync(this,
				"https://api.repair.example/api2.0/SEVALOAPI.svc/Json/ServiceDetail",
				params, this, false, 1);
	}

	private void initView() {
		mXmEngneerheader = (CircleImageView) findViewById(R.id.xm_engneer_details_header);
		mXmEngneerCommit = (Button) findViewById(R.id.xm_engneer_details_commit);
		mXmEngneerCommit.setOnClickListener(this);
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		mXmEngneerCall = (TextView) findViewById(R.id.xm_engneer_details_call);

		mXmEngneerName = (TextView) findViewById(R.id.xm_engneer_details_name);
		mXmEngneerStar = (RatingBarView) findViewById(R.id.xm_engneer_details_star);
		mXmEngneerExp = (TextView) findViewById(R.id.xm_engneer_details_exp);
		mXmEngneerAddress = (TextView) findViewById(R.id.xm_engneer_details_address);
		mXmEngneerOrderNumber = (TextView) findViewById(R.id.xm_engneer_details_order_number);
		mXmEngneerRanking = (TextView) findViewById(R.id.xm_engneer_details_ranking);
		mXmEngneerIntroduction = (TextView) findViewById(R.id.xm_engneer_details_introduction);
		mXmEngneerServiceType = (TextView) findViewById(R.id.xm_engneer_details_service_type);
		mXmEngneerServiceBrand = (TextView) findViewById(R.id.xm_engneer_details_service_brand);
		mXmEngneerStoreName = (TextView) findViewById(R.id.xm_engneer_details_store_name);
		mXmEngneerPhotoNumber = (TextView) findViewById(R.id.xm_engneer_details_photo_number);
		mXmEngneerPhoto1 = (ImageView) findViewById(R.id.xm_engneer_details_photo1);
		mXmEngneerPhoto2 = (ImageView) findViewById(R.id.xm_engneer_details_photo2);
		mXmEngneerPhoto3 = (ImageView) findViewById(R.id.xm_engneer_details_photo3);
		mXmEngneerTagview = (TagCloudLayout) findViewById(R.id.xm_engneer_details_tagview);
		mXmEngneerAllComments = (TextView) findViewById(R.id.xm_engneer_details_all_comments);
		mXmEngneerHintText = (TextView) findViewById(R.id.xm_eng_comments_hint_text);
		mXmEngneerComment1 = findViewById(R.id.xm_all_comments_item1);
		mXmEngneerComment2 = findViewById(R.id.xm_all_comments_item2);
		mXmEngneerIsShop = (ImageView) findViewById(R.id.xm_engneer_isshop);
		((TextView) findViewById(R.id.xm_common_title_tv)).setText("详情");
		mXmEngneerAllComments.setOnClickListener(this);
	}

	/**
	 * 更新界面
	 * 
	 * @param engneerDetailsBean
	 */
	private void updataView(EngneerDetailsBean engneerDetailsBean) {
		// Every value comes from items.get(0), so a response with an empty items list throws here.
		// Any isShop value other than "0" leaves the shop icon as laid out.
		if (engneerDetailsBean.items.get(0).isShop.equals("0")) {
			mXmEngneerIsShop.setVisibility(View.GONE);
		}
		phone = engneerDetailsBean.items.get(0).phone;
		// The call listener is attached only once data exists, so tapping before the response does
		// nothing.
		mXmEngneerCall.setOnClickListener(this);
		mXmEngneerName.setText(engneerDetailsBean.items.get(0).name);
		mXmEngneerExp.setText(engneerDetailsBean.items.get(0).wordtime
				+ "年从业经验");
		mXmEngneerRanking.setText(engneerDetailsBean.items.get(0).serverRank);
		mXmEngneerOrderNumber.setText(engneerDetailsBean.items.get(0).serverNum);
		mXmEngneerStoreName.setText(engneerDetailsBean.items.get(0).storeName);
		mXmEngneerPhotoNumber.setText("共计"
				+ engneerDetailsBean.items.get(0).storeImgList.size() + "张图片");
		// Subtracts one, then the int cast truncates toward zero: "4.5" gives 3.5, then 3. A
		// non-numeric starrated throws NumberFormatException.
		mXmEngneerStar.setStar(((int) (Float
				.parseFloat(engneerDetailsBean.items.get(0).starrated) - 1)));
		mXmEngneerStar.setmClickable(false);

		mXmEngneerAddress.setText(engneerDetailsBean.items.get(0).address);
		mXmEngneerIntroduction.setText(engneerDetailsBean.items.get(0).explain);
		String models = "";
		// Joins names with commas and none after the last: A, B, C gives "A,B,C"; an empty list
		// leaves "".
		for (int i = 0; i < engneerDetailsBean.items.get(0).molesList.size(); i++) {
			if (i == engneerDetailsBean.items.get(0).molesList.size() - 1) {
				models += engneerDetailsBean.items.get(0).molesList.get(i).molesName;
			} else {
				models += engneerDetailsBean.items.get(0).molesList.get(i).molesName
						+ ",";
			}
		}
		mXmEngneerServiceType.setText(models);
		String brands = "";
		for (int i = 0; i < engneerDetailsBean.items.get(0).serverBrandList
				.size(); i++) {
			if (i == engneerDetailsBean.items.get(0).serverBrandList.size() - 1) {
				brands += engneerDetailsBean.items.get(0).serverBrandList
						.get(i).brandName;
			} else {
				brands += engneerDetailsBean.items.get(0).serverBrandList
						.get(i).brandName + ",";
			}
		}
		mXmEngneerServiceBrand.setText(brands);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < engneerDetailsBean.items.get(0).tagList.size(); i++) {
			list.add(engneerDetailsBean.items.get(0).tagList.get(i).tagName);
		}
		mXmEngneerTagview.setAdapter(new TagViewCommonAdapter(this,
				R.layout.xm_tagview_item, R.id.xm_tagview_item_text, list, true));
		// Zero reviews shows the hint and hides both slots; one fills the first and hides the
		// second; two or more fill only the first two.
		if (!engneerDetailsBean.items.get(0).evaluateList.isEmpty()) {
			setCommentsContent(mXmEngneerComment1,
					engneerDetailsBean.items.get(0).evaluateList.get(0));
			if (engneerDetailsBean.items.get(0).evaluateList.size() > 1) {
				setCommentsContent(mXmEngneerComment2,
						engneerDetailsBean.items.get(0).evaluateList.get(1));
			} else {
				mXmEngneerComment2.setVisibility(View.GONE);
			}
		} else {
			mXmEngneerHintText.setVisibility(View.VISIBLE);
			mXmEngneerComment1.setVisibility(View.GONE);
			mXmEngneerComment2.setVisibility(View.GONE);
		}
		// Without photos the whole photo block is hidden, so the gallery click is never
		// registered.
		if (!engneerDetailsBean.items.get(0).storeImgList.isEmpty()) {
			setViewData(engneerDetailsBean.items.get(0).storeImgList);
			findViewById(R.id.xm_engneer_details_imglayout)
					.setOnClickListener(this);
		} else {
			findViewById(R.id.xm_engneer_details_imglayout).setVisibility(
					View.GONE);
		}

		// headImg must be non-null for equals; an empty string gets the default avatar directly,
		// and a failed load falls back to the same image.
		if (!engneerDetailsBean.items.get(0).headImg.equals("")) {
			Picasso.with(this).load(engneerDetailsBean.items.get(0).headImg)
					.transform(new CircleTransform())
					.error(R.drawable.default_header).into(mXmEngneerheader);
		} else {
			mXmEngneerheader.setImageResource(R.drawable.default_header);
		}
	}

	private void setViewData(List<EngneerDetailsBean.EDetails.Img> storeImgList) {
		mXmEngneerStar.setmClickable(false);
		List<ImageView> views = new ArrayList<ImageView>();
		views.add(mXmEngneerPhoto1);
		views.add(mXmEngneerPhoto2);
		views.add(mXmEngneerPhoto3);
		// With five images, slots one to three get images 0 to 2 and largerimg receives all five
		// URLs.
		for (int i = 0; i < storeImgList.size(); i++) {
			// 只有三个预览位，其余图片仅用于大图浏览
			if (i < views.size()) {
				Picasso.with(this).load(storeImgList.get(i).storeImgUrl)
						.transform(new CircleTransform())
						.error(R.drawable.default_header).into(views.get(i));
			}
			largerimg.add(storeImgList.get(i).storeImgUrl);
		}

		((TextView) findViewById(R.id.xm_common_title_tv)).setText("详情");
		findViewById(R.id.xm_common_back).setOnClickListener(this);
	}

	/**
	 * 设置评论内容
	 * 
	 * @param view
	 *            - 评论所在的布局
	 * @param data
	 *            - 评论的内容
	 */
	private void setCommentsContent(View view, final EngneerDetailsBean.EDetails.Evaluate data) {
		TextView mXmCommentsItemContent = (TextView) view
				.findViewById(R.id.xm_comments_item_content);// 评论内容
		CircleImageView mXmCommentsItemImg = (CircleImageView) view
				.findViewById(R.id.xm_comments_item_header);// 评论头像
		TagCloudLayout mXmCommentsItemTag = (TagCloudLayout) view
				.findViewById(R.id.xm_comments_item_tab);// 评论使用的Tag标签
		TextView mXmCommentsItemTel = (TextView) view
				.findViewById(R.id.xm_comments_item_tel);// 评论用户的电话
		TextView mXmCommentsItemTime = (TextView) view
				.findViewById(R.id.xm_comments_item_time);// 评论的时间
		mXmCommentsItemContent.setText(data.uvaluateData);
		mXmCommentsItemTime.setText(data.uvaluateTime);
		String phone = data.cuPhone;
		// Only 11-character numbers are masked, keeping the first three and last four:
		// "abcdefghijk" becomes "abc****hijk". Other lengths are shown unchanged.
		if (data.cuPhone.length() == 11) {
			String[] phones = { data.cuPhone.substring(0, 3),
					data.cuPhone.substring(7, data.cuPhone.length()) };
			phone = phones[0] + "****" + phones[1];
		}
		mXmCommentsItemTel.setText(phone);
		// Tags are separated by semicolons, and split drops trailing empty parts: "a;b;" yields
		// two tags, while an empty labelsName yields one empty tag.
		String[] strings = data.labelsName.split(";");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			list.add(strings[i]);
		}
		mXmCommentsItemTag.setAdapter(new TagViewCommonAdapter(this,
				R.layout.xm_tagview_item, R.id.xm_tagview_item_text, list, false));
		// The reviewer avatar is always the default image; the review data is not used here.
		mXmCommentsItemImg.setImageResource(R.drawable.default_header);
	}

	@Override
	public void onClick(View v) {
		// Passes the click to the base class before handling this screen's own view ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.xm_engneer_details_commit:// 提交按钮
			// The TYPE value shared from MainActivityFragment chooses the next screen. Only the
			// non-1 path also passes the phone, which is still null if no response has been
			// handled.
			if (MainActivityFragment.TYPE == 1) {
				Intent intent = new Intent(
						EngneerDeatailsActivity.this,
						MaintainActivity.class);
				intent.putExtra("suId", suId);
				intent.putExtra("Province", province);
				startActivity(intent);
			} else {
				Intent intent = new Intent(
						EngneerDeatailsActivity.this,
						FaultInfoActivity.class);
				intent.putExtra("suId", suId);
				intent.putExtra("Province", province);
				intent.putExtra("phone", phone);
				startActivity(intent);
			}

			break;
		case R.id.xm_engneer_details_call:// 拨打电话
			if (phone != null) {
				createCallDialog(phone);
			}
			break;
		case R.id.xm_engneer_details_imglayout:// 店铺照片
			Intent intent = new Intent(this, LargerImageActivity.class);
			// Passes the full URL list that setViewData gathered, not just the three previews.
			intent.putStringArrayListExtra("data", largerimg);
			startActivity(intent);
			break;
		case R.id.xm_engneer_details_all_comments:
			// No extras are passed, so the target screen receives no engineer id in its intent.
			startActivity(new Intent(EngneerDeatailsActivity.this,
					CommentsActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation before dialing; dismissing the dialog or touching outside it places no
	 * call.
	 */
	private void createCallDialog(final String phone) {
		final OrderCancelDialog cancelDialog = new OrderCancelDialog(this,
				R.style.order_dialog, "call");
		Window window = cancelDialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		cancelDialog.setCanceledOnTouchOutside(true);
		cancelDialog.setCancelListener(new OrderCancelDialog.CancelListener() {

			@Override
			public void think() {
				cancelDialog.dismiss();
			}

			@Override
			public void sure() {
				cancelDialog.dismiss();
				Intent phoneIntent = new Intent(
						Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(phoneIntent);
			}
		});
		cancelDialog.show();
	}

	// 加载成功
	@Override
	public void onSuccess(String result, int tag) {
		System.out.println("工程师信息" + result);
		// The bean's fields are filled by matching JSON key names; the views are updated before
		// the loading dialog closes.
		EngneerDetailsBean engneerDetailsBean = JSON.parseObject(result,
				EngneerDetailsBean.class);
		updataView(engneerDetailsBean);
		loadingDialog.dismiss();
	}

	// 加载失败
	@Override
	public void onFailure(Request request, Exception exception, int tag) {
		System.out.println("工程师信息" + request);
		// On failure the dialog closes and the views keep their layout defaults.
		loadingDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts page timing for analytics; onStop ends it under the same page name, so both names
		// must match.
		MobclickAgent.onPageStart("合伙人详情"); // 统计页面
	}

	@Override
	protected void onStop() {
		super.onStop();
		MobclickAgent.onPageEnd("合伙人详情");
	}
}
