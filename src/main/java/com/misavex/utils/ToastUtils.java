/*
 * Shows short toasts built from a custom layout with one text view, taking either a string or a
 * string resource id. Both overloads inflate the layout through the caller's Activity, so the
 * context passed in must be an Activity or the cast throws.
 */
package com.misavex.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.misavex.R;

public class ToastUtils {

    private static ToastUtils instance;
    /**
     * Toast显示的时间短，和LENGTH_SHORT一样2s
     */
    public static final int LENGTH_SHORT = 2000;

    private ToastUtils() {

    }


    /**
     * The instance field is never assigned here, so each call constructs a new ToastUtils.
     */
    public static ToastUtils getInstance() {
        return instance == null ? new ToastUtils() : null;
    }

    /**
     * 使用String显示自定义Toast
     */
    public void makeText(Context context, String text) {

        // 自定义Toast
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_toast_normal_view, null);
        Toast toast = new Toast(context);
        toast.setView(view);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(text);
        toast.setDuration(LENGTH_SHORT);
        toast.show();
    }

    /**
     * 使用resId显示自定义Toast
     */
    public void makeText(Context context, int resID) {
        // 自定义Toast
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_toast_normal_view, null);
        Toast toast = new Toast(context);
        toast.setView(view);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        // The id is resolved as a string resource; any other resource type fails at setText.
        tvContent.setText(resID);
        toast.setDuration(LENGTH_SHORT);
        toast.show();
    }
}
