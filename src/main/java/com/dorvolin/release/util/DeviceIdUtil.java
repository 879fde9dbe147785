/*
 * Stand-in: the OAID comes from a vendor advertising-id service that is not rebuilt here; this
 * gives an empty string, as the real lookup does when the service is absent.
 */
package com.dorvolin.release.util;

import android.content.Context;

public class DeviceIdUtil {
    public static String getOaid(Context context) {
        return "";
    }
}
