/*
 * Shows product category names as a single-choice column in which the row at selectPositon is
 * drawn as selected. Each getView builds a new row from the layout, sets the category name, and
 * marks the container selected only for the chosen index. Changing the selection takes a call to
 * setSelectPositon followed by the caller's own notifyDataSetChanged, since the setter does not
 * refresh.
 */
package com.misavex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.ProductDataBean;
import com.misavex.holder.CommonViewHolder;

import java.util.List;

public class MaintinParentAdapter extends BaseAdapter {

	private List<ProductDataBean.Item> items;
	/**
	 * Starts at 0, so the first category is highlighted until a caller picks another.
	 */
	private int selectPositon = 0;

	public MaintinParentAdapter(List<ProductDataBean.Item> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
		// convertView is not used: the holder is constructed from the parent and the layout alone,
		// so every call returns a freshly built row.
		CommonViewHolder commonViewHolder = new CommonViewHolder(parent.getContext(), parent,
				R.layout.xm_maintin_parent_item);

		View mConvertView = commonViewHolder.getMConvertView();

		TextView mItemText = commonViewHolder.getView(R.id.xm_maintin_parent_item_tv);

		mItemText.setText(items.get(position).categoryName);
		// Only the matching row is set selected. Because the row was just built, no other row
		// needs its selection cleared.
		if (position == getSelectPositon()) {
			commonViewHolder.getView(R.id.xm_maintin_parent_item_ll).setSelected(true);
		}
		return mConvertView;
	}

	public int getSelectPositon() {
		return selectPositon;
	}

	/**
	 * No redraw happens here; the caller must notify the adapter for the new highlight to appear.
	 */
	public void setSelectPositon(int selectPositon) {
		this.selectPositon = selectPositon;
	}

}
