/*
 * Backs a recycler view of promoted goods: each card shows a rounded image loaded by Picasso, a
 * bold title and a price rounded to two decimals. The holder attaches one click listener per card
 * view and, when a listener is set, passes the item's ppId and the holder's current position.
 * refresh replaces the list and redraws every card.
 */
package com.misavex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.CommodityPromotionBean;
import com.misavex.view.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HotRecyclerViewAdapter extends RecyclerView.Adapter<HotRecyclerViewAdapter.HotViewHolder> {
    private Context mContext;
    private itemClickListener onItemClickListener;
    private List<CommodityPromotionBean.ItemsBean.CommodityListBean> mList = new ArrayList<>();

    public void setOnItemClickListener(itemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Stores the given list itself, replacing the empty default list.
     */
    public HotRecyclerViewAdapter(Context context, List<CommodityPromotionBean.ItemsBean.CommodityListBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    public void refresh(List<CommodityPromotionBean.ItemsBean.CommodityListBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(HotRecyclerViewAdapter.HotViewHolder holder, final int position) {
        final CommodityPromotionBean.ItemsBean.CommodityListBean item = mList.get(position);
        // An exception thrown while starting the image load is printed and the default image
        // shown, and binding goes on with the title and price.
        try {
            // The placeholder and the error image are the same default drawable, so a slow load
            // and a failed load look the same.
            Picasso.with(mContext).load(item.getImgUrl()).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(holder.rivImage);
        } catch (Exception e) {
            e.printStackTrace();
            Picasso.with(mContext).cancelRequest(holder.rivImage);
            holder.rivImage.setImageResource(R.drawable.default_image);
        }
        holder.tvTitle.getPaint().setFakeBoldText(true);
        holder.tvPrice.getPaint().setFakeBoldText(true);
        // Rounds half-up to exactly two decimals, e.g. 9.5 becomes 9.50 and 12.125 becomes 12.13.
        BigDecimal bd = new BigDecimal(item.getCurrentPrice());
        String priceResult = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        // Appending an empty string turns a null title into the text null instead of failing.
        holder.tvTitle.setText(item.getTitle() + "");
        holder.tvPrice.setText("￥" + priceResult);

    }

    @Override
    public HotRecyclerViewAdapter.HotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the recycler view attaches the card itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_product, parent, false);
        return new HotViewHolder(v);
    }

    public class HotViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvPrice;
        private RoundedImageView rivImage;

        public HotViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            rivImage = itemView.findViewById(R.id.riv_image);
            tvPrice = itemView.findViewById(R.id.tv_price);
            // Registered once when the holder is created, so the position is read at click time
            // rather than captured at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until setOnItemClickListener has been called.
                    if (onItemClickListener != null) {

                        onItemClickListener.onClick(
                                mList.get(getPosition()).getPpId(), getPosition()
                        );
                    }

                }
            });
        }
    }
    public interface itemClickListener {
        void onClick(String ppId, int position);
    }
}
