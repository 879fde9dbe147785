/*
 * Response that keeps only the fields BaseResponse parses; its handleData ignores the data object,
 * which may be null.
 */
package com.dorvolin.release.api.response;

import org.json.JSONObject;

/**
 * 简单响应类，不特别解析data中的字段
 */
public class SimpleResponse extends BaseResponse {
    
    public SimpleResponse(String response) {
        super(response);
    }
    
    @Override
    protected void handleData(JSONObject data) {
        // 不需要特别处理
    }
}
