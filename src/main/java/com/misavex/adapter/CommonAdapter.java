/*
 * Generic list adapter that leaves row binding to subclasses. getView gets a CommonViewHolder for
 * the constructor's layout id, hands it to fillData with the position, and returns the holder's
 * view.
 */
package com.misavex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misavex.holder.CommonViewHolder;

import java.util.List;

/**
 * 通用列表适配器：子类只需在fillData中填充一行。
 * The caller's list is kept by reference, so a subclass that changes that list and calls
 * notifyDataSetChanged shows the change.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> datas;
	private int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the ListView never goes on to call getItem or getView on
		// it.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// CommonViewHolder.getViewHolder decides whether convertView is reused. If it is, fillData
		// must set every field of the row, or values from the previous item stay visible.
		CommonViewHolder holder = CommonViewHolder.getViewHolder(context, convertView, parent, layoutId);
		fillData(holder, position);
		return holder.getMConvertView();
	}

	/**
	 * 填充第position行的数据
	 */
	protected abstract void fillData(CommonViewHolder holder, int position);
}
