/*
 * Gathers device and app identifiers as strings, mostly passing platform values through nonNull so
 * that null becomes an empty string. Lookups that can throw, such as a missing permission, an
 * absent service or a failed package query, are wrapped so the failure also yields an empty
 * string. Brand, model, release, package name, screen size and Android ID are read without a try
 * block.
 */
package com.dorvolin.release.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 设备与应用信息，缺少权限或服务时返回空串
 */
public class DeviceInfoUtil {

    /**
     * A null manager or connection info raises NullPointerException, which the catch turns into an
     * empty string.
     */
    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return nonNull(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSerial() {
        try {
            // Build.getSerial throws SecurityException when the caller lacks the needed
            // permission, and the catch returns an empty string.
            return nonNull(Build.getSerial());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getBrand() {
        return nonNull(Build.BRAND);
    }

    public static String getModel() {
        return nonNull(Build.MODEL);
    }

    public static String getSystemVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    /**
     * Returns the same value as getAndroidId, because no separate identifier is read.
     */
    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Returns an empty string when packageInfo failed, and otherwise the long version code as
        // decimal text.
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }

    public static String getAppName(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 1 as soon as any of the three fixed su paths exists, and 0 otherwise; only existence
     * is checked.
     */
    public static String getRootStatus() {
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(path).exists()) return "1";
        }
        return "0";
    }

    public static String getPackageName(Context context) {
        return nonNull(context.getPackageName());
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Gives the current display metrics with width first, for example 1080x2340, and any
        // failure propagates to the caller.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : nonNull(info.versionName);
    }

    public static String getImei(Context context) {
        try {
            // A null telephony manager or a missing permission throws, and the catch turns either
            // into an empty string.
            return nonNull(telephony(context).getImei());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return nonNull(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Flags 0 requests only the basic package data, and a failure returns null, which both version
     * getters check for.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
