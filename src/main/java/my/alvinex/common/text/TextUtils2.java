/*
 * Trims surrounding whitespace, Base64-decodes the text and reads the bytes as UTF-8; invalid
 * Base64 throws IllegalArgumentException.
 */
package my.alvinex.common.text;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 服务器配置的传输编码：Base64文本转UTF-8
 */
public class TextUtils2 {
    public static String decode(String text) {
        return new String(Base64.decode(text.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
