/*
 * Decrypts Base64 text with DES/ECB/PKCS5Padding, using a key built from the UTF-8 bytes of the
 * key string, and returns UTF-8 text.
 */
package com.talvinor.raychat.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 解密服务器下发的加密电话(desTel/desTel2): DES(密钥取前8字节),密文为Base64
 */
public class DESUtil {

    public static String decrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec reads only the first 8 key bytes and throws on fewer. A bad key, padding or
        // Base64 input propagates as an exception.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
