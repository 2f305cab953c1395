/*
 * Lists maintenance engineers as rows with avatar, name, experience years, city and district,
 * distance, tags, a read-only star rating and a shop badge. Each row's button opens either the
 * home-maintenance screen or the fault-booking screen, chosen by MainActivityFragment.TYPE. The
 * tap passes the province and service-unit ids as extras and writes the engineer's name and area
 * code into static fields for later screens to read. Rows are built through CommonViewHolder, so
 * recycled rows are rebound completely on each call.
 */
package com.misavex.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.activity.FaultInfoActivity;
import com.misavex.activity.MaintainActivity;
import com.misavex.activity.MaintinEngineerActivity;
import com.misavex.bean.EngneerDataBean;
import com.misavex.fragment.MainActivityFragment;
import com.misavex.holder.CommonViewHolder;
import com.misavex.view.CircleImageView;
import com.misavex.view.RatingBarView;
import com.misavex.view.TagCloudLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MaintinEngneerAdapter extends BaseAdapter {
	private List<EngneerDataBean.Items.SuList> engneerData;
	/**
	 * Static, so it is shared by every instance: it holds the name of the engineer whose button
	 * was tapped most recently, and stays empty until the first tap.
	 */
	public static String ENGNEERNAME="";
	public MaintinEngneerAdapter(List<EngneerDataBean.Items.SuList> engneerData) {
		super();
		this.engneerData = engneerData;
	}

	@Override
	public int getCount() {
		return engneerData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		CommonViewHolder commonViewHolder = CommonViewHolder.getViewHolder(parent.getContext(), convertView, parent, R.layout.xm_maintin_engneer_item);

		RatingBarView mEngneerStar = commonViewHolder.getView(R.id.xm_maintin_eng_item_star);
		Button mEngneerBt = commonViewHolder.getView(R.id.xm_maintin_eng_item_bt);
		TextView mEngneerText = commonViewHolder.getView(R.id.xm_maintin_eng_item_name);
		TextView mEngneerExpText = commonViewHolder.getView(R.id.xm_engneer_item_exp);
		CircleImageView mEngneerHeader = commonViewHolder.getView(R.id.xm_engneer_item_header);
		TextView mEngneerExpAddress = commonViewHolder.getView(R.id.xm_engneer_item_address);
		TextView mEngneerDistance = commonViewHolder.getView(R.id.xm_engneer_item_distance);

		TagCloudLayout mEngneerTag = commonViewHolder
				.getView(R.id.xm_engneer_item_tagview);
		ImageView mIsShop = commonViewHolder.getView(R.id.xm_maintin_engneer_isshop);

		// An isShop value of "0" hides the shop badge; any other value shows it.
		if (engneerData.get(position).isShop.equals("0")) {
			mIsShop.setVisibility(View.GONE);
		} else {
			mIsShop.setVisibility(View.VISIBLE);
		}

		// An empty head-image URL goes straight to the default avatar. Otherwise Picasso loads the
		// URL and falls back to the same drawable if the load fails.
		if (engneerData.get(position).getHeadImg().equals("")) {
			mEngneerHeader.setImageResource(R.drawable.default_header);
		} else {
			Picasso.with(parent.getContext()).load(engneerData.get(position).getHeadImg())
					.error(R.drawable.default_header).into(mEngneerHeader);
		}

		// A new listener is attached on every bind, so a recycled row always captures its current
		// position and not the one it was first built for.
		mEngneerBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// TYPE 1 opens the maintenance screen. Any other value opens the fault-booking
				// screen, which also receives the engineer's phone. After either launch, the tap
				// stores the engineer name in ENGNEERNAME and the area code in
				// MaintinEngineerActivity.areaCode.
				if (MainActivityFragment.TYPE == 1) {
					// 上门保养
					Intent intent = new Intent(parent.getContext(),
							MaintainActivity.class);
					intent.putExtra("Province", engneerData.get(position).provinceId);
					intent.putExtra("suId",engneerData.get(position).getSuId());
					parent.getContext().startActivity(intent);
				} else {
					// 故障预约
					Intent intent = new Intent(parent.getContext(),
							FaultInfoActivity.class);
					intent.putExtra("Province", engneerData.get(position).provinceId);
					intent.putExtra("suId", engneerData.get(position).getSuId());
					intent.putExtra("phone", engneerData.get(position).phone);
					parent.getContext().startActivity(intent);
				}
				//工程师名字
				ENGNEERNAME=engneerData.get(position).getName();
			    //区号
				MaintinEngineerActivity.areaCode = engneerData.get(position).areaCode;
			}
		});
		mEngneerText.setText(engneerData.get(position).getName());
		mEngneerExpText.setText(engneerData.get(position).workinglife + "年从业经验");
		mEngneerExpAddress.setText(engneerData.get(position).getCity() + "·"
				+ engneerData.get(position).getDistrict());
		mEngneerDistance.setText(engneerData.get(position).getDistance());

		// The tag cloud is given the tag names only when the engineer has at least one tag;
		// otherwise it is emptied of the tags a reused row may still show.
		if (!engneerData.get(position).getTagList().isEmpty()) {
			List<String> tagNames = new ArrayList<String>();
			for (int i = 0; i < engneerData.get(position).getTagList().size(); i++) {
				tagNames.add(engneerData.get(position).getTagList().get(i).tagName);
			}
			mEngneerTag.setAdapter(new TagViewCommonAdapter(parent.getContext(),
					R.layout.xm_tagview_item, R.id.xm_tagview_item_text, tagNames, false, 2));
		} else {
			mEngneerTag.removeAllViews();
		}

		// The stars are made non-clickable, so the rating is for display only.
		mEngneerStar.setmClickable(false);
		// The rating string is parsed as a float and truncated, so "4.5" shows 4 stars and "0.9"
		// shows none.
		mEngneerStar.setStarCount((int) Float.parseFloat(engneerData.get(position).getStarrated()), true);
		return commonViewHolder.getMConvertView();
	}

	public List<EngneerDataBean.Items.SuList> getEngneerData() {
		return engneerData;
	}

	public void setEngneerData(List<EngneerDataBean.Items.SuList> engneerData) {
		this.engneerData = engneerData;
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the held list in place. That is the list given to the constructor or to
	 * setEngneerData, so the caller's list is emptied as well before the rows are refreshed.
	 */
	public void clean() {
		if (engneerData.size() > 0)
			engneerData.clear();
		this.notifyDataSetChanged();
	}
	
	
}
