/*
 * Hashes UTF-8 text with MD5 and returns the lowercase hex digest, logging the failure and
 * returning an empty string if hashing fails.
 */
package com.dorvolin.release.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {
    // 小写十六进制MD5
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and maps negative bytes to two digits, so 0x0a gives 0a
                // and -1 gives ff, and the digest is always 32 characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            LogUtil.debug("md5失败: " + e.getMessage());
            return "";
        }
    }
}
