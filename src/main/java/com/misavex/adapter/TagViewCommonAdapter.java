/*
 * Shows a list of strings as tag views that all share one selected state, with an optional cap on
 * how many are shown.
 */
package com.misavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Suppresses Lint's ViewHolder check; getView inflates a new view on each call.
 */
@SuppressLint("ViewHolder")
public class TagViewCommonAdapter extends ArrayAdapter<String> {
	private Context context;
	private int resource;
	private List<String> list;
	private int textViewResourceId;
	private boolean isSelect;
	/**
	 * -1 means no cap; only the second constructor sets another value.
	 */
	private int itemsize = -1;

	public TagViewCommonAdapter(Context context, int resource, int textViewResourceId, List<String> objects, boolean isSelect) {
		super(context, resource, textViewResourceId, objects);
		this.isSelect = isSelect;
		this.resource = resource;
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.list = objects;
	}


	public TagViewCommonAdapter(Context context, int resource, int textViewResourceId, List<String> objects,boolean isSelect ,int itemsize) {
		super(context, resource, textViewResourceId, objects);
		this.isSelect = isSelect;
		this.resource = resource;
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.list = objects;
		this.itemsize = itemsize;
	}

	@Override
	public int getCount() {
		// The cap applies only with at least 2 strings. With itemsize 3, five strings show 3, two
		// show 2 and a single string shows 1.
		if(itemsize != -1 && list.size() >= 2){
			return Math.min(itemsize, list.size());
		}
		else{
			return list.size();
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(resource, parent, false);
		TextView textview = (TextView) view.findViewById(textViewResourceId);
		textview.setText(list.get(position));
		// Every row gets the same selected flag given at construction, so the whole group shows as
		// selected or as unselected.
		view.setSelected(isSelect);
		return view;
	}
}
