/*
 * Keeps a calibrated wall-clock time for event data by running an NTP task and an HTTP time
 * request, both started from calibration(). The HTTP reply sets a whole-second offset from local
 * time. On the first success only, it also anchors the server time to an elapsedRealtime reading,
 * and getTime projects later readings onto that anchor. getTimeOffset prefers the server offset
 * and otherwise returns the NTP client's offset. isCalibrationing stays true until both the
 * request status and NtpTimeTask's status are 0.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zenratra.sdk.dataacqu.EventDataUtils;
import com.zenratra.sdk.dataacqu.LogUtils;
import com.zenratra.sdk.dataacqu.manager.EventDataManager;
import com.zenratra.utils.http.Callback;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Request;
import com.zenratra.utils.http.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 时间校准
 */

public class TimeCalibrationUtil {

    /**
     * Null means no server reply has been parsed yet, so getTimeOffset falls back to the NTP
     * offset.
     */
    private static Long serverTimeOffset = null;//sdk 服务器返回的时间与本地时间偏移量（秒）
    private static final ExecutorService sNtpExecutor = Executors.newSingleThreadExecutor();
    public static long mCalibrationTime = 0; //sdk 服务器校准后的系统当前时间
    /**
     * Zero means no anchor yet; nothing in this class sets it back to zero, so later calibrations
     * keep the first anchor.
     */
    public static long mCalibrationSystemElapsedRealtime = 0;//sdk 服务器校准时的elapsedRealtime

    public static int requestServerTimeStatus;//服务器与本地的的当前时间差获取状态， -1 开始获取 0 获取完成

    /**
     * 时间校准
     */
    public static void calibration() {
        // The cached flag goes back to true only after a server time string is parsed.
        EventDataManager.cacheUtils.putBoolean("is_calibration_time",false);
        serverTimeOffset = null;
        LogUtils.d("start calibration time");
        sNtpExecutor.submit(new NtpTimeTask());
        requestServerTime();
    }

    /**
     * 校准后的系统当前时间
     */
    public static long getTime(long elapsedRealtime){
        // With no anchor, currentTimeMillis minus elapsedRealtime estimates the wall time at boot.
        // Example with an anchor: calibration time 1,000,000 ms at elapsed 5,000 and input 8,000
        // gives 1,003,000.
        return mCalibrationSystemElapsedRealtime == 0 ?System.currentTimeMillis()- SystemClock.elapsedRealtime()+elapsedRealtime:(mCalibrationTime+(elapsedRealtime-mCalibrationSystemElapsedRealtime));
    }
    /**
     * 获取时间差
     */
    public static long getTimeOffset(){
        if(serverTimeOffset == null){
            LogUtils.d("get ntp timeoffet:"+ServiceNtpClient.getTimeOffset());
            return ServiceNtpClient.getTimeOffset();
        } else {
            LogUtils.d("get server timeoffet:"+serverTimeOffset);
            return serverTimeOffset;
        }
    }

    //是否在校准时间中
    public static boolean isCalibrationing() {
        if(requestServerTimeStatus != 0 || NtpTimeTask.NtpTimeTaskStatus != 0){
            return true;
        } else {
            return false;
        }
    }

    //请求服务器获取当前时间
    public static void requestServerTime() {
        requestServerTimeStatus = -1;
        serverTimeOffset = null;
        TimeZone timeZone = TimeZone.getDefault();
        LogUtils.d("request server getTime: "+timeZone.getDisplayName(false,TimeZone.SHORT)+" Timezon id :: " +timeZone.getID());
        HttpUtils.get("http://time.example/getTime?tz=" + timeZone.getID(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request still marks the request done, so isCalibrationing can end, and
                // the offset stays null.
                requestServerTimeStatus = 0;
            }

            @Override
            public void onResponse(Response response) {
                try {
                    requestServerTimeStatus = 0;
                    String returnString = new String(response.responseContent, "utf-8");
                    if(!TextUtils.isEmpty(returnString)) {
                        // The pattern has no zone, so the text is read in the device's default
                        // zone, the same zone id sent in the query.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(returnString);
                        // Long division truncates toward zero, so -2,500 ms becomes -2 seconds.
                        serverTimeOffset = (date.getTime() - System.currentTimeMillis())/1000;

                        if(mCalibrationSystemElapsedRealtime == 0){
                            mCalibrationTime = date.getTime();
                            mCalibrationSystemElapsedRealtime = SystemClock.elapsedRealtime();
                        }
                        LogUtils.d("response sdk server time: "+(date.getTime()/1000));
                        EventDataManager.cacheUtils.putBoolean("is_calibration_time",true);
                        EventDataUtils.activiteDays();
                    }
                } catch (Exception e) {
                    // A bad or unparsable body lands here, leaving the offset null and the cached
                    // flag false.
                    LogUtils.d(e.getMessage());
                }
            }
        });
    }

}
