/*
 * Request that sends only the common device, app and channel fields from BaseRequest, with no
 * channel_info, to a path whose package id placeholder buildUrl fills.
 */
package com.dorvolin.release.api.request;

import android.content.Context;

import java.util.Map;

/**
 * 激活设备请求类
 */
public  class ActivePackageRequest extends BaseRequest {
    
    public ActivePackageRequest(Context context) {
        super(context);
    }
    
    
    @Override
    public String getUrl() {
        return "https://api.example/api/index/active/package_id/{package_id}";
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }
}
