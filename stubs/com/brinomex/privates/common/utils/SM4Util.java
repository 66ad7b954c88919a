// Stand-in for the push SDK core's SM4 helper: SM4/CBC/PKCS5Padding through BouncyCastle. The key
// and the IV are the first 16 bytes of the given strings.
package com.brinomex.privates.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM4Util {
    private static final Provider BC = new BouncyCastleProvider();

    public static byte[] encryptBytes(byte[] data, String key, String iv) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
    }

    public static byte[] decryptBytes(byte[] data, String key, String iv) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
        cipher.init(mode, new SecretKeySpec(first16(key), "SM4"), new IvParameterSpec(first16(iv)));
        return cipher;
    }

    private static byte[] first16(String text) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 16);
    }
}
