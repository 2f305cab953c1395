/*
 * Shows exchangeable items with their name, points cost, stock count, number of exchanges and a
 * network image. newsList refills or appends to the list held since construction. getListDatas
 * hands out that same live list, so changes made through it show after the next redraw.
 */
package com.misavex.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.IntegralExchangeListBean;
import com.misavex.holder.CommonViewHolder;
import com.misavex.http.OKHttpUtils;

import java.util.List;

public class IntegralExchangeAdapter extends CommonAdapter<IntegralExchangeListBean.Items> {
    private Context mContext;
    private List<IntegralExchangeListBean.Items> listDatas;

    public List<IntegralExchangeListBean.Items> getListDatas() {
        return listDatas;
    }

    public IntegralExchangeAdapter(Context context, List<IntegralExchangeListBean.Items> listDatas, int layoutId) {
        super(context, listDatas, layoutId);
        this.listDatas = listDatas;
        mContext = context;
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvIntegralNum = holder.getView(R.id.tv_integral_num);
        TextView tvNumber = holder.getView(R.id.tv_number);
        TextView tvPersonNum = holder.getView(R.id.tv_person_num);
        ImageView ivProductPic = holder.getView(R.id.iv_product_pic);

        tvName.setText(listDatas.get(position).name);
        // Numbers are joined as they are with a text label, e.g. 200 becomes 200积分.
        tvIntegralNum.setText(listDatas.get(position).integral + "积分");
        tvNumber.setText("数量：" + listDatas.get(position).count);
        tvPersonNum.setText(listDatas.get(position).changeNumber + "人一兑换");
        // The same placeholder drawable is passed for both image slots.
        OKHttpUtils.loadingNetImg(mContext, ivProductPic, listDatas.get(position).imgUrl, R.drawable.zhanweitu_03, R.drawable.zhanweitu_03);
    }

    public void newsList(List<IntegralExchangeListBean.Items> listDatas, String type) {
        // isRefresh replaces the contents; any other value appends a page in place.
        if (type.equals("isRefresh")) {
            this.listDatas.clear();
            this.listDatas.addAll(listDatas);
        } else {
            this.listDatas.addAll(listDatas);
        }
        notifyDataSetChanged();
    }
}
