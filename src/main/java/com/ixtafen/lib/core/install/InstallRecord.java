/*
 * Records first-launch facts about the app install in preferences and compares them with the
 * running version. init reads the current version from the package manager and loads the stored
 * first-launch values. On a first launch it writes today's date, the time, the channel and a
 * random UUID. The results are then kept in fields for the getters. init must run after
 * preferences and the SDK's local configuration are set up, since it reads both.
 */
package com.ixtafen.lib.core.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.SharedPrefs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class InstallRecord {
    private String firstVersionName = null;
    private int firstVersionCode = 0;
    private Long firstTime = 0L;
    private String firstDate = null;
    private String firstChannel = null;
    private String uuid = null;

    private String currentVersionName = null;
    private int currentVersionCode = 0;

    /**
     * True only in the process whose init found no positive stored version code.
     */
    private boolean newInstall = false;

    private static long parseDateToMillis(String dateString) {
        // Locale.ENGLISH with a fixed yyyy-MM-dd pattern keeps stored dates independent of the
        // device locale; parse failures return 0.
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        format.applyPattern("yyyy-MM-dd");
        try {
            Date date = format.parse(dateString);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String getTodayDate() {
        Date currentDate = new Date();
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        format.applyPattern("yyyy-MM-dd");
        return format.format(currentDate);
    }

    public boolean isSameVersion() {
        // Compares version codes only; a first launch at 5 and a current code of 7 gives false.
        return firstVersionCode == currentVersionCode;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public int getDaysSinceFirstLaunch() {
        long millis = parseDateToMillis(firstDate);
        // Counts whole elapsed days, truncated: 216,000,000 ms divides down to 2.
        return (int) ((System.currentTimeMillis() - millis) / 1000 / 3600 / 24);
    }

    public void init(Context context, boolean allowRecord) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = info.versionCode;
            currentVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        long time = System.currentTimeMillis();
        String date = getTodayDate();
        int versionCode = SharedPrefs.getInt("ixtafen_sdk_first_version_code", 0);
        String versionName = SharedPrefs.getString("ixtafen_sdk_first_version_name", "0");
        String firstDate = SharedPrefs.getString("ixtafen_sdk_first_date", "");
        String firstChannel = SharedPrefs.getString("ixtafen_sdk_first_chennel", IxtafenSdk2.getLocalConfig().getChannel());
        long firstTime = SharedPrefs.getLong("ixtafen_sdk_first_time", 0);
        // The random UUID and the current channel are only defaults. They are saved only on a
        // first launch, so later launches reuse the stored values.
        String uuid = SharedPrefs.getString("ixtafen_sdk_uuid", UUID.randomUUID().toString());

        // 首次启动时记录安装信息
        if (versionCode <= 0) {
            newInstall = true;

            if (allowRecord) {
                versionCode = currentVersionCode;
            }
            if (allowRecord) {
                versionName = currentVersionName;
            }

            firstDate = date;
            firstTime = time;

            SharedPrefs.putInt("ixtafen_sdk_first_version_code", versionCode);
            SharedPrefs.putString("ixtafen_sdk_first_version_name", versionName);
            SharedPrefs.putString("ixtafen_sdk_first_date", firstDate);
            SharedPrefs.putLong("ixtafen_sdk_first_time", firstTime);
            SharedPrefs.putString("ixtafen_sdk_first_chennel", firstChannel);
            SharedPrefs.putString("ixtafen_sdk_uuid", uuid);
        }

        firstVersionCode = versionCode;
        firstVersionName = versionName;
        this.firstTime = firstTime;
        this.firstDate = firstDate;
        this.firstChannel = firstChannel;
        this.uuid = uuid;
    }

    public String getFirstChannel() {
        return firstChannel;
    }

    public boolean isNewInstall() {
        return newInstall;
    }

    public String getCurrentChannel() {
        return IxtafenSdk2.getChannel();
    }
}
