/*
 * Lists brand names for a brand picker and marks the row at selectPositon as selected.
 */
package com.misavex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.Selector_Branad_Model;
import com.misavex.holder.CommonViewHolder;

import java.util.ArrayList;

public class SelectModelAdapter extends BaseAdapter {

	/**
	 * Index of the highlighted brand, 0 by default. The setter does not notify, so a new value
	 * shows at the next redraw.
	 */
	private int selectPositon = 0;

	private ArrayList<Selector_Branad_Model.items.brandList> brandList;

	public SelectModelAdapter(ArrayList<Selector_Branad_Model.items.brandList> brandList) {
		this.brandList = brandList;
	}

	@Override
	public int getCount() {
		return brandList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is built on every call instead of reusing convertView. Only the chosen
		// position gets selected set to true, and the other rows keep the layout's default state.
		CommonViewHolder commonViewHolder = new CommonViewHolder(parent.getContext(), parent, R.layout.xm_brand_parent_item);
		View mConvertView = commonViewHolder.getMConvertView();
		if (position == getSelectPositon()) {
			commonViewHolder.getView(R.id.xm_brand_parent_item_ll).setSelected(true);
		}
		TextView xmBrandParentItemTv = commonViewHolder.getView(R.id.xm_brand_parent_item_tv);
		xmBrandParentItemTv.setText(brandList.get(position).brandName);
		return mConvertView;
	}

	public int getSelectPositon() {

		return selectPositon;
	}

	public void setSelectPositon(int selectPositon) {
		this.selectPositon = selectPositon;
	}

}
