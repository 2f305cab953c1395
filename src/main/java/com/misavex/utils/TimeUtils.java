/*
 * Worker thread that connects to a fixed HTTPS site and reads the response's Date header as server
 * time. It passes that time to the callback as epoch milliseconds and as a Date. When started with
 * start(), the callback runs on this worker thread, not the UI thread. It fires only if no
 * exception occurs; failures are printed and swallowed.
 */
package com.misavex.utils;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

public class TimeUtils extends Thread {

    private final static String URL = "http://www.baidu.com";
    private CallBack onCallBack;

    public TimeUtils(CallBack onCallBack) {
        this.onCallBack = onCallBack;
    }

    @Override
    public void run() {
        super.run();
        URL url;
        try {
            url = new URL("https://www.baidu.com");
            URLConnection uc = url.openConnection();// 生成连接对象
            uc.connect(); // 发出连接
            // getDate yields 0 when the response has no Date header, so the callback would then
            // receive the epoch.
            long bdTime = uc.getDate(); // 取得网站日期时间
            Date date = new Date(bdTime);
            System.out.print(date.getHours() + "时" + date.getMinutes() + "分" + date.getSeconds() + "秒");
            onCallBack.getTimeSuccess(bdTime, date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public interface CallBack {
        void getTimeSuccess(long bdTime, Date date);
    }
}
