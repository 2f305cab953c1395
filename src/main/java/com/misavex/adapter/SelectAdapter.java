package com.misavex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.ModelBean;

import java.util.List;

/**
 * 选择设备：用户已添加的设备。The row text is brand and model joined with no separator, the
 * same form SelectBrandModelActivity gives BRAND_MODEL; SelectEquiActivity reads it back from the
 * row's text view.
 */
public class SelectAdapter extends BaseAdapter {

	private List<ModelBean.ModelInfo> list;

	public SelectAdapter(List<ModelBean.ModelInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xm_select_equi_item, parent, false);
		}
		ModelBean.ModelInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.xm_select_equi_text)).setText("" + info.brandName + info.modelName);
		return convertView;
	}
}
