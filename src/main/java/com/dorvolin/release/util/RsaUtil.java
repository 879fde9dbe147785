/*
 * Converts text to and from Base64 RSA ciphertext, splitting the input into blocks sized from the
 * key. encrypt and decrypt parse SdkConfig.accessKey, and rsaDecrypt parses
 * SdkConfig.handshakeKey, so those fields must hold Base64 X.509 public keys before a call. Each
 * public method logs a failure and returns an empty string.
 */
package com.dorvolin.release.util;

import android.util.Base64;

import com.dorvolin.release.SdkConfig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/PKCS#1加解密，Base64文本，按密钥长度分块
 */
public class RsaUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    // 用握手返回的ak公钥加密
    public static String encrypt(String data) {
        try {
            Key key = publicKey(SdkConfig.accessKey);
            // PKCS#1 padding takes 11 bytes per block, so a 2048-bit key carries 256 - 11 = 245
            // plaintext bytes per block and emits 256 bytes for each.
            byte[] out = crypt(Cipher.ENCRYPT_MODE, key, data.getBytes(StandardCharsets.UTF_8), blockBytes(key) - 11);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.debug("RSA加密失败: " + e);
            return "";
        }
    }

    // 用握手返回的ak公钥解密服务器私钥加密的数据
    public static String decrypt(String data) {
        try {
            return decryptWith(publicKey(SdkConfig.accessKey), data);
        } catch (Exception e) {
            LogUtil.debug("RSA解密失败: " + e);
            return "";
        }
    }

    // 用SDK的握手公钥解密服务器私钥加密的握手数据
    public static String rsaDecrypt(String data) {
        try {
            return decryptWith(publicKey(SdkConfig.handshakeKey), data);
        } catch (Exception e) {
            LogUtil.debug("握手数据解密失败: " + e);
            return "";
        }
    }

    private static String decryptWith(Key key, String data) throws Exception {
        byte[] in = Base64.decode(data, Base64.DEFAULT);
        // Each ciphertext block is the full modulus length, for example 256 bytes for a 2048-bit
        // key, so the decoded input is cut at that size.
        return new String(crypt(Cipher.DECRYPT_MODE, key, in, blockBytes(key)), StandardCharsets.UTF_8);
    }

    private static Key publicKey(String base64) throws Exception {
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static int blockBytes(Key key) {
        // Rounds the modulus bit length up to whole bytes, so 2048 bits gives (2048 + 7) / 8 =
        // 256.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] crypt(int mode, Key key, byte[] in, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            // Each block gets its own doFinal, and the outputs are concatenated in order; the last
            // block may be shorter.
            out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return out.toByteArray();
    }
}
