/*
 * Builds storage paths under the app's files and cache directories, compares dotted version
 * strings numerically, and logs errors through Logger.
 */
package my.alvinex.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 通用工具：目录、版本号比较、错误上报
 */
public class CommonUtils {

    public static String getVersionDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/version";
    }

    public static String getResourceDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/resource";
    }

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    // 取版本号的前三段
    public static String getShortVersion(String version) {
        String[] parts = version.split("\\.");
        if (parts.length <= 3) return version;
        return parts[0] + "." + parts[1] + "." + parts[2];
    }

    public static void reportError(int code, String msg) {
        Logger.warn("error code: " + code + (msg == null ? "" : " " + msg));
    }

    // 安装包的versionName
    public static String getBuiltinVersion(Context context) {
        try {
            // Only a missing package is caught, logged and turned into an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("应用内置版本号获取失败", e);
            return "";
        }
    }

    /**
     * 按点分隔的数字逐段比较：v1小于v2返回-1，相等0，大于1；缺少的段按0计
     */
    public static int compareVersion(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parse(a[i]) : 0;
            long y = i < b.length ? parse(b[i]) : 0;
            // Parts compare as numbers, not text, so 4.0.10 against 4.0.9 gives 10 > 9 and returns
            // 1, while 1.0 against 1 pads the shorter one with 0 and returns 0.
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    private static long parse(String part) {
        try {
            // A part that is not a number, such as default, counts as 0.
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
