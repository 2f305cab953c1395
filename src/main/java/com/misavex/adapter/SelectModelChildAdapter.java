/*
 * Lists the model names under the chosen brand; setModeList swaps the list and redraws.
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

public class SelectModelChildAdapter extends BaseAdapter {

	private ArrayList<Selector_Branad_Model.items.brandList.modeList> modeList;
	private int selectPositon = 0;

	public SelectModelChildAdapter(ArrayList<Selector_Branad_Model.items.brandList.modeList> modeList) {
		this.modeList = modeList;
		System.out.println(modeList.toString());
	}

	public ArrayList<Selector_Branad_Model.items.brandList.modeList> getModeList() {
		return modeList;
	}

	/**
	 * Replaces the list reference and redraws, so getCount and getView read the new list.
	 */
	public void setModeList(ArrayList<Selector_Branad_Model.items.brandList.modeList> modeList) {
		this.modeList = modeList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return modeList.size();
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
		System.out.println(modeList.get(position).modelName);
		// Passes convertView to CommonViewHolder.getViewHolder, so that helper decides whether an
		// earlier row view is reused. Only the text is rebound here.
		CommonViewHolder commonViewHolder = CommonViewHolder.getViewHolder(parent.getContext(), convertView, parent, R.layout.xm_brand_child_item);
		View mConvertView = commonViewHolder.getMConvertView();
		TextView xmBrandModelChildTv = commonViewHolder.getView(R.id.xm_brand_model_child_tv);
		xmBrandModelChildTv.setText(modeList.get(position).modelName);
		return mConvertView;
	}

	public int getSelectPositon() {
		return selectPositon;
	}

	public void setSelectPositon(int selectPositon) {
		this.selectPositon = selectPositon;
	}

}
