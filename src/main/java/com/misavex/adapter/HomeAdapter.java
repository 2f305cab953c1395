/*
 * Feeds a list view with goods rows: refresh swaps in a new list and loadMore appends to it, and
 * each then asks the view to redraw. getView gets a row holder for the item layout and bindItem
 * fills the image, title and prices from the item at that position. A click on the row passes that
 * item and its position to the listener set through setOnItemClickListener.
 */
package com.misavex.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.holder.CommonViewHolder;
import com.squareup.picasso.Picasso;
import com.youzan.sdk.model.goods.GoodsDetailModel;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    private ItemClickListener onItemClickListener;
    /**
     * Starts empty, so the list view shows no rows until refresh or loadMore supplies data.
     */
    private List<GoodsDetailModel> mList = new ArrayList<>();

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public HomeAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getViewHolder(parent.getContext(), convertView, parent, R.layout.xm_home_item);
        bindItem(commonViewHolder, position);
        // The click listener is attached on every bind and captures this call's position, so a row
        // view shown for another position reports the new one. The listener field is read only at
        // click time, so it may be set after the rows are drawn.
        commonViewHolder.getMConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(mList.get(position), position);
            }
        });
        return commonViewHolder.getMConvertView();
    }

    private void bindItem(CommonViewHolder holder, int position) {
        GoodsDetailModel model = mList.get(position);
        ImageView ivImage = holder.getView(R.id.iv_home_item_image);
        TextView tvContent = holder.getView(R.id.tv_home_item_content);
        TextView tvCurrentPrice = holder.getView(R.id.tv_home_item_current_price);
        TextView tvCostPrice = holder.getView(R.id.tv_home_item_cost_price);
        // Strike-through is applied on every bind. When the origin price is non-empty,
        // anti-aliasing is added as well; when it is empty, the row shows none.
        tvCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        Picasso.with(mContext).load(model.getPicThumbUrl()).into(ivImage);
        tvContent.setText(model.getTitle());
        // Both prices are shown as the raw string after a yen sign with no rounding, e.g. a price
        // of 19.9 becomes ¥19.9.
        tvCurrentPrice.setText(String.format("¥%s", model.getPrice()));
        if (!TextUtils.isEmpty(model.getOriginPrice())) {
            tvCostPrice.setText(String.format("¥%s", model.getOriginPrice()));
            tvCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            tvCostPrice.setText("");
        }
    }

    public void refresh(List<GoodsDetailModel> list) {
        // Keeps the caller's list object itself, so later loadMore calls append into that same
        // list and the caller sees it grow.
        this.mList = list;
        notifyDataSetChanged();
    }

    public void loadMore(List<GoodsDetailModel> list) {
        // Appends after the current rows, so existing rows keep their positions.
        this.mList.addAll(list);
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(GoodsDetailModel model, int position);
    }
}
