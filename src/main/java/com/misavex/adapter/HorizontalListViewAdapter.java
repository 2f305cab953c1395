/*
 * Renders one cell per day of a sign-in strip, each with a time label, a points badge and a small
 * marker icon. fillData first styles the cell from toDayTime, parsed as an integer, and from
 * state. It then computes the points text and hides the marker on the last cell. newsList swaps
 * all three inputs and asks for a redraw, so the same styling and point rules apply to the new
 * data.
 */
package com.misavex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavex.R;
import com.misavex.bean.IntegralSignBean;
import com.misavex.holder.CommonViewHolder;

import java.util.List;

public class HorizontalListViewAdapter extends CommonAdapter<IntegralSignBean.Items.TimeList> {

    /**
     * Compared to "0" in fillData: "0" makes position 1 the highlighted today cell, and any other
     * value leaves positions 1 onward gray.
     */
    private String state;
    /**
     * A decimal integer held as text; fillData throws NumberFormatException when it does not
     * parse.
     */
    private String toDayTime;
    private Context mContext;
    private List<IntegralSignBean.Items.TimeList> listDatas;

    public HorizontalListViewAdapter(Context context, List<IntegralSignBean.Items.TimeList> listDatas, int layoutId, String toDayTime, String state) {
        super(context, listDatas, layoutId);
        this.mContext = context;
        this.listDatas = listDatas;
        this.toDayTime = toDayTime;
        this.state = state;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void fillData(CommonViewHolder holder, int position) {
        TextView tvIntegralNum = holder.getView(R.id.tv_integral_num);
        TextView tvtime = holder.getView(R.id.tv_time);
        ImageView ivIsIntegral = holder.getView(R.id.iv_is_integral);

        tvtime.setText(listDatas.get(position).time);
        // Values above 5 give position 0 the filled gray-1 badge with white text; 5 or less gives
        // position 0 the same gray look as the later cells.
        int toDay = Integer.parseInt(toDayTime);
        if (toDay > 5) {
            if (position == 0) {
                tvIntegralNum.setBackgroundResource(R.drawable.sign_yuan_all_gray_1);
                //白色
                tvIntegralNum.setTextColor(mContext.getResources().getColor(R.color.xm_white));
            } else if (state.equals("0")) {
                // Only position 1 is styled yellow and labelled today, which replaces the time
                // text set above.
                if (position == 1) {
                    ivIsIntegral.setImageResource(R.drawable.sign_xiaoyuan_yellow);
                    tvIntegralNum.setBackgroundResource(R.drawable.sign_yuan_all_yellow);
                    //白色
                    tvIntegralNum.setTextColor(mContext.getResources().getColor(R.color.xm_white));
                    tvtime.setTextColor(mContext.getResources().getColor(R.color.xm_yellow));
                    tvtime.setText("今天");
                } else {
                    ivIsIntegral.setImageResource(R.drawable.sign_xiaoyuan_gray);
                    tvIntegralNum.setBackgroundResource(R.drawable.sign_yuan_gray);
                    tvIntegralNum.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                    tvtime.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                    // Position 2 is relabelled tomorrow; positions 3 onward keep their time text
                    // from the data.
                    if (position == 2) {
                        tvtime.setText("明天");
                    }
                }
            } else {
                ivIsIntegral.setImageResource(R.drawable.sign_xiaoyuan_gray);
                tvIntegralNum.setBackgroundResource(R.drawable.sign_yuan_gray);
                tvIntegralNum.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                tvtime.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                if (position == 2) {
                    tvtime.setText("明天");
                }

            }
        } else {
            if (position == 0) {
                ivIsIntegral.setImageResource(R.drawable.sign_xiaoyuan_gray);
                tvIntegralNum.setBackgroundResource(R.drawable.sign_yuan_gray);
                tvIntegralNum.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                tvtime.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
            } else if (state.equals("0")) {
                if (position == 1) {
                    ivIsIntegral.setImageResource(R.drawable.sign_xiaoyuan_yellow);
                    tvIntegralNum.setBackgroundResource(R.drawable.sign_yuan_all_yellow);
                    //白色
                    tvIntegralNum.setTextColor(mContext.getResources().getColor(R.color.xm_white));
                    tvtime.setTextColor(mContext.getResources().getColor(R.color.xm_yellow));
                    tvtime.setText("今天");
                } else {
                    ivIsIntegral.setImageResource(R.drawable.sign_xiaoyuan_gray);
                    tvIntegralNum.setBackgroundResource(R.drawable.sign_yuan_gray);
                    tvIntegralNum.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                    tvtime.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                    if (position == 2) {
                        tvtime.setText("明天");
                    }
                }
            } else {
                ivIsIntegral.setImageResource(R.drawable.sign_xiaoyuan_gray);
                tvIntegralNum.setBackgroundResource(R.drawable.sign_yuan_gray);
                tvIntegralNum.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                tvtime.setTextColor(mContext.getResources().getColor(R.color.sign_yuan_gray));
                if (position == 2) {
                    tvtime.setText("明天");
                }
            }

        }
        //  设置积分累计
        if (toDay == 5) {
            // With toDay equal to 5, positions 0 and 1 both show +5 and positions up to 6 show
            // position times 5, e.g. position 4 gives +20; position 7 and beyond show +30.
            if (position == 0) {
                tvIntegralNum.setText("+5");
            } else if (position < 7 && position > 0) {
                tvIntegralNum.setText("+" + position * 5);
            } else {
                tvIntegralNum.setText("+30");
            }
        } else if (toDay > 5 && toDay < 30) {
            // For toDay from 6 to 29, position 0 shows toDay minus 5, position 1 shows toDay, and
            // each later cell adds 5 more, capped at 30. For example, toDay 12 gives +7, +12, +17,
            // +22, +27, +30 for positions 0 to 5.
            if (position == 0) {
                tvIntegralNum.setText("+" + (toDay - 5));
            } else if (position == 1) {
                tvIntegralNum.setText("+" + toDay);
            } else if (position > 1) {
                if (((position - 1) * 5 + toDay) < 30) {
                    tvIntegralNum.setText("+" + ((position - 1) * 5 + toDay));
                } else {
                    tvIntegralNum.setText("+30");
                }
            }
        } else {
            // Covers toDay below 5 and toDay of 30 or more: every cell shows +30.
            tvIntegralNum.setText("+30");
        }
        // 最后一项隐藏
        if (position == listDatas.size() - 1) {
            ivIsIntegral.setVisibility(View.GONE);
        } else {
            ivIsIntegral.setVisibility(View.VISIBLE);
        }
    }

    public void newsList(List<IntegralSignBean.Items.TimeList> listDatas, String toDayTime, String state) {
        // Replaces the stored references rather than copying them; the three values take effect in
        // the fillData pass triggered by the notify below.
        this.listDatas = listDatas;
        this.toDayTime = toDayTime;
        this.state = state;
        notifyDataSetChanged();
    }
}
