/*
 * Shows selectable labels as buttons on a comment screen and keeps the selection in the static
 * CommentActivity.selectList, which the activity shares. getView marks labels already in that list
 * yellow. A click toggles the label in or out of the list and restyles its button at once, so the
 * activity can read the selection straight from the list.
 */
package com.misavex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.misavex.R;
import com.misavex.activity.person.CommentActivity;
import com.misavex.bean.ServerLableBean;

import java.util.List;

public class LableAdapter extends BaseAdapter {

    private Context context;
    private List<ServerLableBean.Lables> list;
    private boolean isSelect;

    public LableAdapter(Context context, List<ServerLableBean.Lables> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the label object; callers that need the label must index the
        // list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so styling from an
        // earlier label never carries over. Labels that are not selected keep the layout's own
        // style.
        View contentView = LayoutInflater.from(context).inflate(R.layout.activity_comment_lable_list_item, null);
        final Button contentBtn = (Button) contentView.findViewById(R.id.activity_comment_lable_list_item_content_btn);
        final ServerLableBean.Lables lableModel = list.get(position);
        contentBtn.setText(list.get(position).lsName);
        // Membership is tested with List.contains, which compares using the label class's equals.
        if (CommentActivity.selectList.contains(lableModel)) {
            contentBtn.setTextColor(context.getResources().getColor(R.color.xm_yellow));
            contentBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.xm_tagview_bg));
        }
        contentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-list branch and the not-contained branch do the same thing: both add
                // the label and style it yellow.
                if (CommentActivity.selectList.size() == 0) {
                    CommentActivity.selectList.add(lableModel);
                    contentBtn.setTextColor(context.getResources().getColor(R.color.xm_yellow));
                    contentBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.xm_tagview_bg));
                } else {
                    if (CommentActivity.selectList.contains(lableModel)) {
                        CommentActivity.selectList.remove(lableModel);
                        contentBtn.setTextColor(context.getResources().getColor(R.color.xm_dark_grey));
                        contentBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.xm_tagview_bg_wxz));
                    } else {
                        CommentActivity.selectList.add(lableModel);
                        contentBtn.setTextColor(context.getResources().getColor(R.color.xm_yellow));
                        contentBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.xm_tagview_bg));
                    }

                }
            }
        });
        return contentView;
    }
}
