/*
 * A single eagerly created instance reads channel values from the manifest meta-data through
 * PackageUtil, and returns an empty string when a key is absent.
 */
package com.dorvolin.release;

import android.content.Context;

import com.dorvolin.release.util.PackageUtil;

/**
 * 渠道信息，取自清单meta-data
 */
public class SswlUnifySdkApi {
    private static final SswlUnifySdkApi instance = new SswlUnifySdkApi();

    public static SswlUnifySdkApi getInstance() {
        return instance;
    }

    public String getChannelId(Context context) {
        return PackageUtil.getMetaData(context, "channel_id");
    }

    public String getChannelExtraInfo(Context context) {
        return PackageUtil.getMetaData(context, "channel_extra_info");
    }
}
