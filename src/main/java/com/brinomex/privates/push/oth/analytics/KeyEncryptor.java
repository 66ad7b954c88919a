package com.brinomex.privates.push.oth.analytics;

import android.util.Base64;

import com.brinomex.privates.common.utils.SM4Util;
import com.brinomex.privates.common.utils.StringUtil;

/**
 * Encrypts a request's key for the Authorization header: SM4 under a key made from the app key
 * (the lowercase MD5 of it, whose first 16 characters are also the IV), so that the server, which
 * is sent the app key, can make the same key. The result is base64 without line breaks.
 */
public class KeyEncryptor {
    public static String encrypt(String key) {
        try {
            String appKeyMd5 = StringUtil.get32MD5String(AppKeyProvider.getInstance().getAppKey());
            byte[] encrypted = SM4Util.encryptBytes(key.getBytes(), appKeyMd5, appKeyMd5.substring(0, 16));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Throwable e) {
            Logger2.e("KeyEncryptor", "encrypt e:" + e);
            return "";
        }
    }
}
