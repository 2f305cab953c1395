/*
 * Shows a bottom-anchored dialog whose wheel lists 20 years, counting back from the current year
 * in GMT+8, and passes the chosen year to ResultCallBack when OK is pressed. onCreate first builds
 * the wheel from the device clock. If the network is connected, a WorkerThread then reads the Date
 * header of an HTTP response and sends its milliseconds through handler to the main thread, where
 * setLocalTime rebuilds the wheel from that time. After each rebuild, mYear holds the top year
 * until the wheel listener reports a selection.
 */
package com.misavex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.misavex.R;
import com.misavex.http.OKHttpUtils;
import com.misavex.utils.ToastUtils;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 按年份进行选择，最多展示20条数据，默认当前年份
 */
public class YearPickerDialog extends Dialog implements View.OnClickListener {

    private ResultCallBack onResultCallBack;
    private MyWheelView wvYear;
    /**
     * The value handed to the callback on OK. If the user never scrolls, it is the first year in
     * the list.
     */
    private String mYear;
    private Calendar calendar;
    private Context mContext;

    public YearPickerDialog(Context context, ResultCallBack onResultCallBack) {
        super(context, R.style.order_dialog);
        this.mContext = context;
        this.onResultCallBack = onResultCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_year_picker);

        // Full width and bottom gravity make the dialog a bottom sheet; the window is changed
        // after setContentView.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wmlp);
        getWindow().setWindowAnimations(R.style.date_dialog_animstyle);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        initView();
        // Created after initView so wvYear exists when a message arrives, and before WorkerThread
        // starts because run() reads this field. The no-argument Handler binds to the looper of
        // the thread running onCreate, which is the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj holds the autoboxed Long from getDate.
                setLocalTime((Long) msg.obj);
                ToastUtils.getInstance().makeText(mContext, "已同步网络时间");
            }
        };
        if (OKHttpUtils.isNetWorkConnected(mContext, true)) {
            new WorkerThread().start();
        }
    }

    private Handler handler;

    class WorkerThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                URL url = new URL("http://www.baidu.com");
                URLConnection uc = url.openConnection();
                uc.connect();
                // The connection's Date header in milliseconds since the epoch.
                long ld = uc.getDate();
                Message msg = handler.obtainMessage();
                msg.obj = ld;
                handler.sendMessage(msg);

            } catch (Exception e) {
                // Any exception, such as no route or a timeout, is only printed, and the wheel
                // keeps the years from the device clock.
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        wvYear = (MyWheelView) findViewById(R.id.wv_year);
        // Years are taken in GMT+8, so a device time of 20:00 UTC on the last day of a year
        // already counts as the next year.
        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTime(new Date());
        wvYear.setItems(initYear(calendar.get(Calendar.YEAR)));
        wvYear.setOnWheelViewListener(new MyWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mYear = item;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_ok:
                // Dismisses first, then reports mYear, which is the top year unless the wheel was
                // moved.
                dismiss();
                onResultCallBack.onSelected(mYear);
                break;
        }
    }

    /**
     * 设置网络时间
     *
     * @param time
     */
    public void setLocalTime(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        // Rebuilding the list also resets mYear, so any selection made before the network time
        // arrives is replaced by the top year.
        wvYear.setItems(initYear(year));
        mYear = year + "";

    }

    /**
     * 初始化年份列表，从year开始往前20年
     */
    private List<String> initYear(int year) {
        List<String> listYear = new ArrayList<String>();
        // Newest first: for a year of 2000 the list runs "2000", "1999" down to "1981".
        for (int i = 0; i < 20; i++) {
            listYear.add((year - i) + "");
        }
        mYear = listYear.get(0);
        return listYear;
    }

    /**
     * This nested callback is separate from com.misavex.imp.ResultCallBack; callers implement
     * YearPickerDialog.ResultCallBack.
     */
    public interface ResultCallBack {
        void onSelected(String item);
    }
}
