/*
 * Shows the products of an order as rows holding quantity, current price and product name. Row
 * views come from CommonViewHolder.getViewHolder, which receives convertView and the parent. The
 * adapter takes its Context from the parent view, so it is built from the ShopInfo list alone.
 */
package com.misavex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.ShopInfo;
import com.misavex.holder.CommonViewHolder;

import java.util.List;

public class OrderProductAdapter extends BaseAdapter {

    private List<ShopInfo> shopInfos;

    public OrderProductAdapter(List<ShopInfo> shopinfos) {
        this.shopInfos = shopinfos;
    }

    @Override
    public int getCount() {
        return shopInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, and getItemId returns 0 for every row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Context comes from the parent ViewGroup, so the adapter needs no Context of its own.
        final CommonViewHolder commonViewHolder = CommonViewHolder.getViewHolder(parent.getContext(), convertView, parent,
                R.layout.xm_repair_info_item);


        TextView mItemNumber = commonViewHolder.getView(R.id.xm_repair_info_item_number);
        TextView mItemPrise = commonViewHolder.getView(R.id.xm_repair_info_item_prise);
        TextView mItemName = commonViewHolder.getView(R.id.xm_repair_info_name);

        // Quantity is prefixed with "X " including a space, e.g. 3 shows as "X 3".
        mItemNumber.setText("X "+shopInfos.get(position).quantity);
        mItemPrise.setText("￥"+shopInfos.get(position).currentPrice);
        mItemName.setText(shopInfos.get(position).productName);
        // Returns the holder's root view, which is the row the ListView displays.
        return commonViewHolder.getMConvertView();
    }


}
