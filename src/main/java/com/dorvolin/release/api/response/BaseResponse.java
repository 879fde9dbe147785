/*
 * Parses the server's JSON reply into a success flag, code, message and data object, then passes
 * data to the subclass. The first reply with non-empty data while SdkConfig.handshakeData is still
 * empty is treated as the handshake: its data is RSA-decrypted into SdkConfig.appId, accessKey and
 * checkKey, which BaseRequest then uses to sign and encrypt. Later replies have their data
 * decrypted with RsaUtil.decrypt and parsed as JSON.
 */
package com.dorvolin.release.api.response;

import android.text.TextUtils;

import com.dorvolin.release.SdkConfig;
import com.dorvolin.release.util.LogUtil;
import com.dorvolin.release.util.RsaUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应基类
 */
public abstract class BaseResponse {
    
    protected boolean success;
    protected String msg;
    protected JSONObject data;
    protected String rawResponse;

    protected String code;
    
    /**
     * Parsing runs inside the constructor, so handleData is called before any subclass field
     * initializers run.
     */
    public BaseResponse(String response) {
        this.rawResponse = response;
        this.success = false;
        parseResponse(response);
    }
    
    private void parseResponse(String response) {
        try {
            // Empty or null input leaves success false and data null, and handleData is not
            // called.
            if (TextUtils.isEmpty(response)){
                LogUtil.debug("parseResponse response = null");
                return;
            }
            JSONObject json = new JSONObject(response);
            this.success = json.optBoolean("ret", false);
            this.code = json.optString("code", "");
            this.msg = json.optString("msg", "");
            // optString returns an empty string when data is absent, which takes the empty-object
            // branch below.
            String dataString = json.optString("data");
            if (!TextUtils.isEmpty(dataString)){
                if (!TextUtils.isEmpty(SdkConfig.handshakeData)){
                    // 不为空，则判定握手已成功
                    try {
                        String dd = RsaUtil.decrypt(dataString);
                        if (!TextUtils.isEmpty(dd)){
                            dd = dd.trim();
                            LogUtil.info("data : " + dd);
                            this.data = new JSONObject(dd);
                        }else {
                            // Empty decrypted text yields an empty object; a JSONException here
                            // leaves data null, yet handleData is still called.
                            this.data = new JSONObject();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }else {
                    // 此处为握手返回的data
                    SdkConfig.handshakeData = dataString;
                    // 先rsa解密ai ak ck
                    String decryptedStr = RsaUtil.rsaDecrypt(dataString);
                    // handshakeData was stored before decrypting, so later replies take the
                    // decrypt branch even if this step fails; data stays null on this path.
                    if (!TextUtils.isEmpty(decryptedStr)){
                        LogUtil.info("加密参数已解析");
                        // Malformed decrypted JSON jumps to the outer catch, which skips
                        // handleData.
                        JSONObject handshakeData = new JSONObject(decryptedStr);
                        SdkConfig.appId = handshakeData.optString("ai");
                        SdkConfig.accessKey = handshakeData.optString("ak");
                        SdkConfig.checkKey = handshakeData.optString("ck");
                    }else {
                        LogUtil.debug( "RSA解密失败");
                    }
                }

            }else {
                this.data = new JSONObject();
            }
                // 处理具体数据
                handleData(this.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 子类实现具体的数据处理
     * @param data 数据部分
     */
    protected abstract void handleData(JSONObject data);
    
    public boolean isSuccess() {
        return success;
    }
    
    public String getMsg() {
        return msg;
    }
    
    public JSONObject getData() {
        return data;
    }
    
    public String getRawResponse() {
        return rawResponse;
    }

    public String getCode() {
        return code;
    }
}
