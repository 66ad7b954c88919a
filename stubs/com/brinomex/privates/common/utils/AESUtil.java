// Stand-in for the push SDK core's key helpers: a random seed, and a key of 32 hex characters
// made from it.
package com.brinomex.privates.common.utils;

import java.security.SecureRandom;

public class AESUtil {
    public static String generateSeed() {
        return Long.toHexString(new SecureRandom().nextLong()) + System.nanoTime();
    }

    public static String getMd5AesKey(String seed) {
        return StringUtil.get32MD5String(seed);
    }
}
