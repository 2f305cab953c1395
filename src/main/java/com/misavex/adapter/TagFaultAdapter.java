/*
 * Shows fault tags as selectable chips. Each row shows the tag's faultTagName, and its isSelector
 * flag sets the view's selected state.
 */
package com.misavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misavex.bean.FaultDescriptionBean;

import java.util.List;

public class TagFaultAdapter extends ArrayAdapter<FaultDescriptionBean.Items> {

	private Context context;
	private int resource;
	private TextView textview;
	private List<FaultDescriptionBean.Items> list;
	private int textViewResourceId;

	public TagFaultAdapter(Context context, int resource, int textViewResourceId, List<FaultDescriptionBean.Items> list) {
		// The superclass also keeps this list, but getCount and getView read the field, which
		// setNotictyChange replaces.
		super(context, resource, textViewResourceId, list);
		this.context = context;
		this.resource = resource;
		this.list = list;
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new view on each call. The textview field is overwritten every time, so it
		// only holds the last row's text view.
		View view = LayoutInflater.from(context).inflate(resource, parent, false);
		textview = (TextView) view.findViewById(textViewResourceId);
		textview.setText(list.get(position).faultTagName);
		view.setSelected(list.get(position).isSelector);
		return view;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getCount and getView read the new list.
	 */
	public void setNotictyChange(List<FaultDescriptionBean.Items> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
}
