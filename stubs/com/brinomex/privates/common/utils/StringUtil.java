// Stand-in for the push SDK core's string helpers: MD5 (upper-case hex) and HMAC-SHA256 (hex).
package com.brinomex.privates.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StringUtil {
    public static String getBytesMD5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return "";
        }
    }

    public static String toMD5(String text) {
        return getBytesMD5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String get32MD5String(String text) {
        return toMD5(text).toLowerCase();
    }

    public static String HMAC(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }
}
