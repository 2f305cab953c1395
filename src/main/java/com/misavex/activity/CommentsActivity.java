/*
 * Shows the full list of evaluations for one service provider. onCreate reuses a shared list
 * layout, hides its action button, and requests the first page of ten evaluations. The
 * asynchronous reply comes back through onSuccess with request flag 1. It is parsed into
 * CommentsBean and bound to CommentsAdapter, which renders one row per comment with tags, time,
 * text and a masked phone number.
 */
package com.misavex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.misavex.R;
import com.misavex.adapter.TagViewCommonAdapter;
import com.misavex.base.BaseActivity;
import com.misavex.bean.CommentsBean;
import com.misavex.holder.CommonViewHolder;
import com.misavex.http.OKHttpUtils;
import com.misavex.imp.ResultCallBack;
import com.misavex.utils.ExitManager;
import com.misavex.view.CircleImageView;
import com.misavex.view.ListViewToBottom;
import com.misavex.view.TagCloudLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

public class CommentsActivity extends BaseActivity implements ResultCallBack{

	private ListViewToBottom mCommentsListView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xm_select_equi);
		initView(); 
		loadCommentsData(1, 1);
		ExitManager.getInstance().addActivity(this);
	}
	
	/**
	 * page becomes pageIndex, with ten entries per page, and flag is passed back to onSuccess to
	 * route the reply. suid is read from the static EngneerDeatailsActivity.suId, so that screen
	 * must have set it before this one loads.
	 */
	private void loadCommentsData(int page,int flag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("suid", EngneerDeatailsActivity.suId);
		params.put("obid", "-1");
		params.put("pageIndex", String.valueOf(page));
		params.put("pageNumber", "10");
		OKHttpUtils.postAsync(this,"https://api.repair-service.example/exm_api2.0/SEVALOAPI.svc/Json/GetServerEvaluate", params,this,false,flag);
	}

	private void initView() {
		findViewById(R.id.xm_select_equi_bt).setVisibility(View.GONE);
		findViewById(R.id.xm_common_back).setOnClickListener(this);
		((TextView)findViewById(R.id.xm_common_title_tv)).setText("全部评价");
		mCommentsListView = (ListViewToBottom) findViewById(R.id.xm_select_listview);
	}
	
	@Override
	public void onSuccess(String response, int flag) {
		// Only flag 1 is handled. Each handled reply installs a new adapter, so it replaces
		// whatever rows were shown rather than appending to them.
		switch(flag){
		case 1:
			System.out.println(response);
			CommentsBean commentsBean = JSON.parseObject(response, CommentsBean.class);
			mCommentsListView.setAdapter(new CommentsAdapter(this, commentsBean.items));
			break;
		}
		
	}


	/**
	 * Adapter over the comment list taken from the parsed response; getCount follows that list's
	 * size.
	 */
	class CommentsAdapter extends BaseAdapter{
		
		private Context context;
		private List<CommentsBean.Comment> comments;
		
		public CommentsAdapter(Context context,List<CommentsBean.Comment> comments){
			this.context = context;
			this.comments = comments;
		}

		@Override
		public int getCount() {
			return comments.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passing convertView lets CommonViewHolder reuse a recycled row, so every field below
			// is set again on each call to avoid showing a previous row's values.
			CommonViewHolder viewHolder = CommonViewHolder.getViewHolder(parent.getContext(), convertView, parent,
					R.layout.xm_all_comments_item);
			TextView mXmCommentsItemContent = viewHolder.getView(R.id.xm_comments_item_content);
			CircleImageView mXmCommentsItemImg = viewHolder.getView(R.id.xm_comments_item_header);
			TagCloudLayout mXmCommentsItemTag = viewHolder.getView(R.id.xm_comments_item_tab);
			TextView mXmCommentsItemTel = viewHolder.getView(R.id.xm_comments_item_tel);
			TextView mXmCommentsItemTime = viewHolder.getView(R.id.xm_comments_item_time);
			
			// sl_name holds tag names separated by semicolons, e.g. "a;b" yields the two tags a
			// and b shown in the tag cloud.
			String[] strings = comments.get(position).sl_name.split(";");
			List<String> list = new ArrayList<String>();
			for(int i=0;i<strings.length;i++){
				list.add(strings[i]);
			}
			mXmCommentsItemTag.setAdapter(new TagViewCommonAdapter(context, R.layout.xm_tagview_item, R.id.xm_tagview_item_text, list, false));
			mXmCommentsItemImg.setImageResource(R.drawable.default_header);
			mXmCommentsItemTime.setText(comments.get(position).evaluateTime);
			mXmCommentsItemContent.setText(comments.get(position).evaluateData);
			String phone = comments.get(position).userPhone;
			// Only 11-character numbers are masked. Characters 0-2 and 7-10 are kept and the
			// middle four become asterisks, e.g. 12345678901 becomes 123****8901. Numbers of any
			// other length are shown unchanged.
			if(comments.get(position).userPhone.length()==11){
				String[] phones = {comments.get(position).userPhone.substring(0, 3),comments.get(position).userPhone.substring(7, comments.get(position).userPhone.length())};
				phone=phones[0]+"****"+phones[1];
			}
			mXmCommentsItemTel.setText(phone);
			return viewHolder.getMConvertView();
		}

	}

	@Override
	public void onFailure(Request request, Exception e, int flag) {
		
	}
}
