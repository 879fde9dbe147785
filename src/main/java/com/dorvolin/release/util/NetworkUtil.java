/*
 * Reads the carrier name and the active network type from system services, and returns an empty
 * string when the service, the network or the value is missing or a call throws.
 */
package com.dorvolin.release.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    // 运营商名称
    public static String getIsp(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    // 网络类型：wifi、mobile等
    public static String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // getTypeName gives names such as WIFI or MOBILE, which are lowercased here to wifi or
            // mobile.
            return info == null ? "" : info.getTypeName().toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
