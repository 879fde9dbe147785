/*
 * Reads named values from this app's manifest meta-data, and getPackageId is one fixed key over
 * the same lookup.
 */
package com.dorvolin.release.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtil {
    // 清单meta-data中的package_id
    public static String getPackageId(Context context) {
        return getMetaData(context, "package_id");
    }

    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get keeps the stored type, so a numeric value such as 1001 becomes the text
            // 1001 through String.valueOf, and a missing bundle or key gives an empty string.
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
