/*
 * Shows an array of strings as rows, one tag view per element.
 */
package com.misavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavex.R;

/**
 * 维修订单详情中的故障描述标签，每个标签一个xm_tagview_item。
 */
public class BugAdapter extends BaseAdapter {

	private Context context;
	private String[] tags;

	public BugAdapter(Context context, String[] tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		// tags must not be null; an empty array gives no rows.
		return tags.length;
	}

	@Override
	public Object getItem(int position) {
		return tags[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no row view is ever
		// reused.
		View view = LayoutInflater.from(context).inflate(R.layout.xm_tagview_item, parent, false);
		TextView textView = (TextView) view.findViewById(R.id.xm_tagview_item_text);
		textView.setText(tags[position]);
		return view;
	}
}
