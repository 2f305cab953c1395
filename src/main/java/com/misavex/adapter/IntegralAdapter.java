/*
 * Fills one row per points record: the points and detail text, a time label built by setTime, and
 * an icon chosen by record type and obtainType. fillData stores the row's time view in the tvTime
 * field first, and setTime writes into that field. setTime must therefore run only after that
 * assignment, within the same fillData call.
 */
package com.misavex.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.IntegralSignBean;
import com.misavex.holder.CommonViewHolder;

import java.util.List;

public class IntegralAdapter extends CommonAdapter<IntegralSignBean.Items.IntegralDetailsList> {

    private Context mContext;
    private List<IntegralSignBean.Items.IntegralDetailsList> listDatas;
    /**
     * Holds the time view of the row currently being filled and is reassigned on every fillData
     * call.
     */
    private TextView tvTime;

    public IntegralAdapter(Context context, List<IntegralSignBean.Items.IntegralDetailsList> listDatas, int layoutId) {
        super(context, listDatas, layoutId);
        this.mContext = context;
        this.listDatas = listDatas;
    }

    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        tvTime = holder.getView(R.id.tv_time);
        ImageView ivPicType = holder.getView(R.id.iv_pic_type);
        TextView tvIntegralNums = holder.getView(R.id.tv_integral_nums);
        TextView tvIntegralDetil = holder.getView(R.id.tv_integral_detil);
        tvIntegralNums.setText(listDatas.get(position).intergal);
        tvIntegralDetil.setText(listDatas.get(position).detail);
        setTime(listDatas.get(position).signTime, position, listDatas.get(position).timeType);
        // Type "0" picks from one set of obtainType codes and any other type from another. An
        // unmatched code sets no image, so the icon keeps whatever the view held before.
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
        // Takes characters 5 to 9 as the date part and 10 to 14 as the time part, so signTime
        // needs at least 15 characters or substring throws StringIndexOutOfBoundsException.
        String date = signTime.substring(5, 10);
        String timeOfDay = signTime.substring(10, 15);
        // timeType 0 shows the date above the time, and 1 and 2 show today or yesterday in place
        // of the date; any other value leaves the text unchanged.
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
}
