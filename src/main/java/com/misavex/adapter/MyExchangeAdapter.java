/*
 * Fills each row of the exchange history through CommonAdapter's fillData hook, showing name,
 * points spent, time added, quantity and a product image loaded from the network. The adapter
 * keeps its own reference to the very list handed to the superclass. newsList edits that list in
 * place so both references stay in step: "isRefresh" replaces the contents and any other type
 * appends them for the next page.
 */
package com.misavex.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.MyExchangeBean;
import com.misavex.holder.CommonViewHolder;
import com.misavex.http.OKHttpUtils;

import java.util.List;

public class MyExchangeAdapter extends CommonAdapter<MyExchangeBean.Items.ItemList> {
    /**
     * The same list object passed to super, kept so newsList can change its contents rather than
     * swap the reference.
     */
    private List<MyExchangeBean.Items.ItemList> listDatas;
    private Context mContext;


    public MyExchangeAdapter(Context context, List<MyExchangeBean.Items.ItemList> datas, int resId) {
        super(context, datas, resId);
        this.mContext = context;

        this.listDatas = datas;
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvIntegralNum = holder.getView(R.id.tv_integral_num);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvCount = holder.getView(R.id.tv_integral_count);
        tvName.setText(listDatas.get(position).name);
        ImageView ivProductPic = holder.getView(R.id.iv_product_pic);
        tvIntegralNum.setText(listDatas.get(position).consumeIntegral + "积分");
        // Concatenating with "" turns addTime into its string form whatever its type.
        tvTime.setText(listDatas.get(position).addTime + "");
        tvCount.setText("兑换数量" + listDatas.get(position).count);
        // The same drawable serves as both the placeholder and the image shown when loading fails.
        OKHttpUtils.loadingNetImg(mContext, ivProductPic, listDatas.get(position).img, R.drawable.zhanweitu_03, R.drawable.zhanweitu_03);

    }

    public void newsList(List<MyExchangeBean.Items.ItemList> listDatas, String type) {
        // type must be non-null, since equals is called on it.
        if (type.equals("isRefresh")){
            // The argument must be a different list object from the one held here; if it is the
            // same one, clear() empties it before addAll and the refresh ends with no rows.
            this.listDatas.clear();
            this.listDatas.addAll(listDatas);
        }else {
            this.listDatas.addAll(listDatas);
        }
        notifyDataSetChanged();
    }
}
