/*
 * Builds the signed and, when possible, encrypted body shared by every API request. buildParams
 * gathers common device, app and channel fields, most of them read once into static caches shared
 * by all instances, and subclasses add their own keys by overriding it or supplying
 * getExtraParams. buildRequestBody sorts the keys, signs the key=value text with
 * SdkConfig.checkKey and, once SdkConfig.accessKey and appId are set, returns an RSA-encrypted
 * wrapper instead of plain JSON. Those SdkConfig values are filled when BaseResponse parses the
 * handshake reply, so requests built before that go out unsigned and unencrypted. buildUrl swaps
 * the package id into the subclass URL.
 */
package com.dorvolin.release.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.release.SdkConfig;
import com.dorvolin.release.SswlUnifySdkApi;
import com.dorvolin.release.util.DeviceIdUtil;
import com.dorvolin.release.util.DeviceInfoUtil;
import com.dorvolin.release.util.LogUtil;
import com.dorvolin.release.util.Md5Util;
import com.dorvolin.release.util.NetworkUtil;
import com.dorvolin.release.util.PackageUtil;
import com.dorvolin.release.util.RsaUtil;
import com.dorvolin.release.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础请求类，构建请求参数
 */
public abstract class BaseRequest {
    protected Context context;
    private final String platform = "android";

    // 静态缓存变量，各请求间复用
    private static String cachedDeviceId = "";
    /**
     * A cached value is only replaced while empty, so a lookup that returned an empty string is
     * retried on every later request, while a non-empty one is kept for as long as the class stays
     * loaded, whatever context later requests carry.
     */
    private static String cachedVersionCode = "";
    private static String cachedAppVersion = "";
    private static String cachedPackageName = "";
    private static String cachedSystemVersion = "";
    private static String cachedBuildSerial = "";
    private static String cachedModel = "";
    private static String cachedReserved1 = "";
    private static String cachedImei = "";
    private static String cachedImsi = "";
    private static String cachedChannelId = "";
    private static String cachedChannelExtraInfo = "";
    private static String cachedAppName = "";
    private static String cachedScreenSize = "";
    private static String cachedRootStatus = "";
    private static String cachedReserved2 = "";
    private static String cachedBrand = "";
    private static String cachedNetType = "";
    private static String cachedIsp = "";
    private static String cachedAndroidId = "";
    /**
     * These two start as null rather than an empty string; TextUtils.isEmpty treats both alike, so
     * their getters still fetch on first use.
     */
    private static String cachedMacAddress;
    private static String cachedOaid;
    /**
     * Sent as the time parameter and fixed at construction, so building the body again later still
     * carries the creation time.
     */
    private int timestamp;

    public BaseRequest(Context context) {
        this.context = context;
        // Integer.valueOf throws NumberFormatException if TimeUtil returns text that is not a
        // whole number within int range.
        this.timestamp = Integer.valueOf(TimeUtil.getTimestamp());
    }

    public BaseRequest(Context context, String timestamp) {
        this.context = context;
        // The caller's string must parse as an int, or construction fails with
        // NumberFormatException.
        this.timestamp = Integer.valueOf(timestamp);
    }
    
    // 获取并缓存mac地址
    private String getMacAddress() {
        // The context of whichever request first reaches this point is the one used for the
        // lookup; later contexts are ignored once a value is cached.
        if (TextUtils.isEmpty(cachedMacAddress)) {
            cachedMacAddress = DeviceInfoUtil.getMac(context);
        }
        return cachedMacAddress;
    }
    private String getOaid() {
        if (TextUtils.isEmpty(cachedOaid)) {
            cachedOaid = DeviceIdUtil.getOaid(context);
        }
        return cachedOaid;
    }

    protected String getIsp(){
        if (TextUtils.isEmpty(cachedIsp)) {
            cachedIsp = NetworkUtil.getIsp(context);
        }
        return cachedIsp;
    }

    // 平台固定值
    protected String getPlatform() {
        return platform;
    }

    // SDK版本号
    protected String getSdkVersion() {
        return "v4.0.8";
    }

    protected String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Static and never assigned in this class, so getBaseUrl returns null until other code sets
     * it.
     */
    public static String baseUrl;

    // 手机系统序列号
    protected String getBuildSerial() {
        if (TextUtils.isEmpty(cachedBuildSerial)) {
            cachedBuildSerial = DeviceInfoUtil.getSerial();
        }
        return cachedBuildSerial;
    }
    // 品牌
    protected String getBrand() {
        if (TextUtils.isEmpty(cachedBrand)) {
            cachedBrand = DeviceInfoUtil.getBrand();
        }
        return cachedBrand;
    }
    // 手机型号
    protected String getModel() {
        if (TextUtils.isEmpty(cachedModel)) {
            cachedModel = DeviceInfoUtil.getModel();
        }
        return cachedModel;
    }
    // 系统版本号
    protected String getSystemVersion() {
        if (TextUtils.isEmpty(cachedSystemVersion)) {
            cachedSystemVersion = DeviceInfoUtil.getSystemVersion();
        }
        return cachedSystemVersion;
    }
    // 获取设备ID
    protected String getDeviceId() {
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = DeviceInfoUtil.getDeviceId(context);
        }
        return cachedDeviceId;
    }
    // 获取版本号
    protected String getVersionCode() {
        if (TextUtils.isEmpty(cachedVersionCode)) {
            cachedVersionCode = DeviceInfoUtil.getVersionCode(context);
        }
        return cachedVersionCode;
    }

    // 获取app名
    protected String getAppName() {
        if (TextUtils.isEmpty(cachedAppName)) {
            cachedAppName = DeviceInfoUtil.getAppName(context);
        }
        return cachedAppName;
    }

    // 获取是否root状态
    protected String getRootStatus() {
        if (TextUtils.isEmpty(cachedRootStatus)) {
            cachedRootStatus = DeviceInfoUtil.getRootStatus();
        }
        return cachedRootStatus;
    }
    // 包名
    protected String getPackageName() {
        if (TextUtils.isEmpty(cachedPackageName)) {
            cachedPackageName = DeviceInfoUtil.getPackageName(context);
        }
        return cachedPackageName;
    }

    protected String getScreenSize() {
        if (TextUtils.isEmpty(cachedScreenSize)) {
            cachedScreenSize = DeviceInfoUtil.getScreenSize(context);
        }
        return cachedScreenSize;
    }
    /**
     * 游戏版本号
     */
    protected String getAppVersion() {
        if (TextUtils.isEmpty(cachedAppVersion)) {
            cachedAppVersion = DeviceInfoUtil.getAppVersion(context);
        }
        return cachedAppVersion;
    }


    /**
     * 构建完整的URL（如替换路径参数）
     * @return 完整URL
     */
    public String buildUrl() {
        // A null or empty URL yields an empty string rather than calling replace on null; for a
        // path ending in /package_id/{package_id} and package id 12 the result ends in
        // /package_id/12.
        if(!TextUtils.isEmpty(getUrl())){
            return getUrl().replace("{package_id}", PackageUtil.getPackageId(context));
        }
        return "";
    }

    /**
     * 获取请求的URL（含{package_id}占位）
     * @return 请求URL
     */
    public abstract String getUrl();

    /**
     * Only affects lookups not yet cached; static values already filled keep what the earlier
     * context produced.
     */
    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * 获取额外参数，以channel_info上传
     * @return 额外参数Map
     */
    public abstract Map<String, Object> getExtraParams();

    // 构建正式的上传参数
    public Map<String, Object> buildParams() {
        // A fresh HashMap on each call, so subclass overrides can add keys to the returned map;
        // insertion order does not matter because buildRequestBody sorts the keys.
        Map<String, Object> params = new HashMap<>();
        // 共有参数
        params.put("platform", getPlatform());
        params.put("package_id", getPackageId());
        params.put("device_id", getDeviceId());
        params.put("sdk_version", getSdkVersion());
        params.put("app_version", getAppVersion());
        params.put("version_code", getVersionCode());
        params.put("package_name", getPackageName());
        // Stored as an int, so it appears unquoted in the JSON body and as plain digits in the
        // signed text.
        params.put("time", this.timestamp);
        params.put("imei", getImei());
        params.put("imsi", getImsi());
        params.put("android_id", getAndroidId());
        params.put("mac", getMacAddress());
        params.put("system_version", getSystemVersion());
        params.put("screen_size", getScreenSize());
        params.put("brand", getBrand());
        params.put("model", getModel());
        params.put("net_type", getNetType());
        params.put("isp",getIsp());
        params.put("is_root", getRootStatus());
        params.put("app_name", getAppName());
        params.put("oaid", getOaid());
        params.put("channel_type", getChannelId());
        params.put("buy_channel_info", getChannelExtraInfo());
        return params;
    }

    /**
     * Null until buildRequestBody has run; then holds the sorted key=value text plus the sign, and
     * is overwritten by each later call.
     */
    private String signedParams;
    public String buildRequestBody() {
        StringBuffer strBuff = new StringBuffer(); // 计算sign的临时变量buff
        JSONObject jsonObject = new JSONObject();
        try {
            // 先构造额外参数
            JSONObject channelInfo = null;
            Map<String, Object> extraParams = getExtraParams();
            // Null means no channel_info key at all, while an empty map still produces
            // channel_info with the text {}.
            if (extraParams != null){
                channelInfo = new JSONObject();
                for (String key : extraParams.keySet()) {
                    channelInfo.put(key, extraParams.get(key));
                }
            }
            // 构造基础参数
            Map<String, Object> baseParams = buildParams();
            if (channelInfo != null){
                // Put in as a JSON string, so channel_info is signed and sent as text, not as a
                // nested object.
                baseParams.put("channel_info", channelInfo.toString());
            }
            // 排序参数
            List<String> keys = new ArrayList<>(baseParams.keySet());
            // Sorting by natural String order makes the signed text independent of HashMap
            // iteration order.
            Collections.sort(keys);

            for (String key : keys) {
                Object value = baseParams.get(key);
                // Null values become empty strings, so the key is still present in the JSON and
                // written as key= in the signed text.
                if (value == null){
                    value = "";
                }
                jsonObject.put(key, value);
                strBuff.append(key + "=" + value + "&");
            }
            // 计算sign
            signedParams = strBuff.toString().substring(0, strBuff.length() - 1);
            // checkKey is filled by the handshake response; until then no sign key is added and
            // the body goes out unsigned.
            if (!TextUtils.isEmpty(SdkConfig.checkKey)){
                LogUtil.debug("计算sign: " + signedParams);
                // The key is appended to the text rather than added as a parameter: sign =
                // md5("a=1&b=" + checkKey). Sign is added to the JSON and signedParams only after
                // hashing, so it is not part of its own input.
                String md5Str = Md5Util.md5(signedParams + SdkConfig.checkKey);
                // 构造最终请求参数
                jsonObject.put("sign", md5Str);
                signedParams += "&sign=" + md5Str;
            }else{
                LogUtil.debug("md5 key为空");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtil.debug("**********************************************************************************************************************************************************************\n");
        LogUtil.debug("**********************************************************************************************************************************************************************\n");
        LogUtil.info("请求参数：" + jsonObject.toString());
        // 使用接口返回的AK AI对json进行RSA加密，参数key：d
        if (!TextUtils.isEmpty(SdkConfig.accessKey) && !TextUtils.isEmpty(SdkConfig.appId)){
            try {
                // RSA加密
                String encryptedData = RsaUtil.encrypt(jsonObject.toString());
                JSONObject encryptObject = new JSONObject();
                encryptObject.put("d", encryptedData);
                return encryptObject.toString();
            }catch (JSONException e){
                // Falls through to return the plain JSON if building the wrapper throws.
                e.printStackTrace();
            }
        }else{
            LogUtil.debug("加密key为空");
        }

        return jsonObject.toString();
    }

    /**
     * Null before buildRequestBody is called; otherwise reflects the most recent call.
     */
    public String getSignedParams() {
        return signedParams;
    }


    /**
     * Subclasses may override this to use another HTTP method.
     */
    public String getMethod() {
        // 默认使用POST方法
        return "POST";
    }

    /**
         * 手机国际移动设备识别码
         * @return
         */
        protected String getImei() {
            if (TextUtils.isEmpty(cachedImei)) {
                cachedImei = DeviceInfoUtil.getImei(context);
            }
            return cachedImei;
        }
        // 获取手机国际移动用户识别码
        protected String getImsi() {
            if (TextUtils.isEmpty(cachedImsi)) {
                cachedImsi = DeviceInfoUtil.getImsi(context);
            }
            return cachedImsi;
        }

        // android id
        protected String getAndroidId() {
            if (TextUtils.isEmpty(cachedAndroidId)) {
                cachedAndroidId = DeviceInfoUtil.getAndroidId(context);
            }
            return cachedAndroidId;
        }

        // 渠道id
        protected String getChannelId() {
            if (TextUtils.isEmpty(cachedChannelId)) {
                // Appending "" turns the result into text, so a null result becomes the text null
                // and, being non-empty, stays cached.
                cachedChannelId = SswlUnifySdkApi.getInstance().getChannelId(context) + "";
            }
            return cachedChannelId;
        }
        // 渠道额外信息
        protected String getChannelExtraInfo() {
            if (TextUtils.isEmpty(cachedChannelExtraInfo)) {
                // A null or empty result is not kept and is fetched again on the next request.
                cachedChannelExtraInfo = SswlUnifySdkApi.getInstance().getChannelExtraInfo(context);
            }
            return cachedChannelExtraInfo;
        }

        /**
         * 网络类型
         */

        protected String getNetType() {
            if (TextUtils.isEmpty(cachedNetType)) {
                cachedNetType = NetworkUtil.getNetType(context);
            }
            return cachedNetType;
        }

        /**
         * 应用ID
         */
        protected String getPackageId() {
            // Not cached, unlike the other getters, so each request reads the current package id.
            return PackageUtil.getPackageId(context);
        }
    }
