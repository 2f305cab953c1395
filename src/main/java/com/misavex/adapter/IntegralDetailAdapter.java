/*
 * Binds one points record per row: a signed amount, the detail text, a time label and an icon
 * picked by type and obtainType. fillData assigns tvTime before calling setTime, which writes the
 * time label into that field. newsList keeps the list object given to the constructor and changes
 * its contents in place, then asks for a redraw.
 */
package com.misavex.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.IntegralSignBean;
import com.misavex.holder.CommonViewHolder;

import java.util.List;

public class IntegralDetailAdapter extends CommonAdapter<IntegralSignBean.Items.IntegralDetailsList> {

    private int type;
    private Context mContext;
    private List<IntegralSignBean.Items.IntegralDetailsList> listDatas;
    private TextView tvTime;

    public IntegralDetailAdapter(Context context, List<IntegralSignBean.Items.IntegralDetailsList> listDatas, int layoutId,int type) {
        super(context, listDatas, layoutId);
        this.listDatas = listDatas;
        this.mContext = context;
        this.type= type;
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        tvTime = holder.getView(R.id.tv_time);
        ImageView ivPicType = holder.getView(R.id.iv_pic_type);
        TextView tvIntegralNums = holder.getView(R.id.tv_integral_nums);
        TextView tvIntegralDetil = holder.getView(R.id.tv_integral_detil);
        //添加+号
        if (Integer.valueOf(listDatas.get(position).intergal) > 0) {
            tvIntegralNums.setText("+" + listDatas.get(position).intergal);
        } else {
            tvIntegralNums.setText(listDatas.get(position).intergal);
        }
        tvIntegralDetil.setText(listDatas.get(position).detail);
        setTime(listDatas.get(position).signTime, position, listDatas.get(position).timeType);
        // An obtainType outside the branch's cases sets no image, so the icon keeps what the view
        // held before.
        if (listDatas.get(position).type.equals("0")) {
            switch (listDatas.get(position).obtainType) {
                // 签到
                case "1":
                    ivPicType.setImageResource(R.drawable.qiandao);
                    break;
                //登录
                case "3":
                    ivPicType.setImageResource(R.drawable.denglu);
                    break;
//                    维修
                case "4":
                    ivPicType.setImageResource(R.drawable.weixiu);
                    break;
//                     保养
                case "5":
                    ivPicType.setImageResource(R.drawable.baoyang);
                    break;
//                    评价
                case "6":
                    ivPicType.setImageResource(R.drawable.pingjia);
                    break;
//                    分享
                case "7":
                    ivPicType.setImageResource(R.drawable.fenxiang);
                    break;
            }
        } else {
            switch (listDatas.get(position).obtainType) {
//                    实物
                case "2":
                    ivPicType.setImageResource(R.drawable.shiwu);
                    break;
//                    现金
                case "8":
                    ivPicType.setImageResource(R.drawable.xianjin);
                    break;
//                    后台
                case "10":
                    ivPicType.setImageResource(R.drawable.houtai);
                    break;
//                    抽奖
                case "11":
                    ivPicType.setImageResource(R.drawable.choujiang);
                    break;
            }

        }
    }

    private void setTime(String signTime, int position, String timeType) {
        // Needs a signTime of at least 15 characters: characters 5 to 9 become the date part and
        // 10 to 14 the time part.
        String date = signTime.substring(5, 10);
        String timeOfDay = signTime.substring(10, 15);
        // Codes 1 and 2 show today or yesterday in place of the date, and an unknown code leaves
        // the previous text.
        switch (timeType) {
            case "0":
                tvTime.setText(date + "\n" + timeOfDay);
                break;
            case "1":
                tvTime.setText("今天" + "\n" + timeOfDay);
                break;
            case "2":
                tvTime.setText("昨天" + "\n" + timeOfDay);
                break;
        }
    }
    public void newsList(List<IntegralSignBean.Items.IntegralDetailsList> listDatas, String  type) {
        // isRefresh clears the held list and refills it; any other type appends a page. The
        // argument must be a different list object, because clearing the adapter's own list first
        // would leave nothing to add back.
        if(type.equals("isRefresh")) {
            this.listDatas.clear();
            this.listDatas.addAll(listDatas);
        } else {
            this.listDatas.addAll(listDatas);
        }
        notifyDataSetChanged();
    }
}
