/*
 * Lists the products of one order, each row showing category, name, a quantity prefixed with "X"
 * and a total prefixed with "￥". A category header is shown only when a row's productTypeId
 * differs from the row before it. The list therefore has to be grouped by type for each category
 * to appear once. The first row's header is always hidden.
 */
package com.misavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.OrderDetailModel;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

	private Context context;
	private List<OrderDetailModel.OrderDetail.ProductItem> list;
	public OrderDetailAdapter(Context context, List<OrderDetailModel.OrderDetail.ProductItem> list) {
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position index, not the ProductItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so header visibility is set fresh each time.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_order_detail_list_item, null);
		LinearLayout typeLayout = (LinearLayout) view.findViewById(R.id.activity_order_detail_type_layout);
		TextView typeTv = (TextView) view.findViewById(R.id.activity_order_detail_type_tv);
		TextView nameTv = (TextView) view.findViewById(R.id.activity_order_detail_name_tv);
		TextView numTv = (TextView) view.findViewById(R.id.activity_order_detail_num_tv);
		TextView moneyTv = (TextView) view.findViewById(R.id.activity_order_detail_money_tv);
		OrderDetailModel.OrderDetail.ProductItem productItem = list.get(position);
		// productTypeId must be non-null for rows after the first, since equals is called on it.
		String typeId = productItem.productTypeId;
		typeTv.setText(productItem.categoryName);
		nameTv.setText(productItem.productName);
		numTv.setText("X"+productItem.productNum);
		moneyTv.setText("￥"+productItem.productTotal);
		// For type ids [A, A, B], the headers come out hidden, hidden and visible; a list ordered
		// [A, B, A] would show A's header again on its third row.
		if (position == 0) {
			typeLayout.setVisibility(View.GONE);
		}else {
			String previousTypeId = list.get(position - 1).productTypeId;
			if (typeId.equals(previousTypeId)) {
				typeLayout.setVisibility(View.GONE);
			}else {
				typeLayout.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

}
