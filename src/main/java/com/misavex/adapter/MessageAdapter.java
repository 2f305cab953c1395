/*
 * Lists message strings with one TextView row each, reusing the row views the list hands back.
 */
package com.misavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavex.R;

import java.util.List;

/**
 * 我的消息列表，每行一条消息文字。No Context is given, so rows are inflated from the parent's.
 */
public class MessageAdapter extends BaseAdapter {

	private List<String> list;

	public MessageAdapter(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled one; a reused row just has its text
			// replaced.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(list.get(position));
		return convertView;
	}
}
