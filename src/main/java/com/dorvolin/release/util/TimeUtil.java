/*
 * Returns the current Unix time in whole seconds as decimal text.
 */
package com.dorvolin.release.util;

public class TimeUtil {
    // 秒级时间戳
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
