/*
 * Process-wide mutable statics, each starting as an empty string, so readers such as RsaUtil see
 * whatever value was assigned last.
 */
package com.dorvolin.release;

/**
 * SDK配置：握手返回的ai/ak/ck，以及接入游戏设置的握手解密公钥
 */
public class SdkConfig {
    public static String appId = "";
    public static String accessKey = "";
    public static String checkKey = "";
    public static String handshakeData = "";
    // 握手数据解密用的公钥(Base64 X.509)，由接入的游戏设置
    public static String handshakeKey = "";
}
