package com.priravan.usercenter.single.sdk.util;

import com.priravan.common.util.Base64;
import com.priravan.common.util.LogUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES text encryption of the request/response "data" field and of the local files.
 * <p>
 * Choice fixed for the whole project (the client and the stand-in server use this class):
 * DESede/ECB/PKCS5Padding; the 24 key bytes are MD5(key as UTF-8) (16 bytes) followed by the
 * first 8 bytes of that MD5; the text is UTF-8; the cipher text is Base64 without line breaks
 * (com.priravan.common.util.Base64). Decrypting anything that is not such a cipher text gives "".
 */
public class Des3Util {

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    /**
     * Returns "" when the text or the key is null, or when encryption fails.
     */
    public static String encrypt(String plain, String key) {
        if (plain == null || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
            byte[] out = cipher.doFinal(plain.getBytes(CHARSET));
            return Base64.encodeToString(out);
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * Returns "" for null input and for text that does not decode or decrypt with this key.
     */
    public static String decrypt(String cipherText, String key) {
        if (cipherText == null || key == null) {
            return "";
        }
        try {
            byte[] data = Base64.decode(cipherText);
            if (data == null || data.length == 0) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
            return new String(cipher.doFinal(data), CHARSET);
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    private static SecretKeySpec makeKey(String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(CHARSET));
        byte[] keyBytes = new byte[24];
        System.arraycopy(md5, 0, keyBytes, 0, 16);
        System.arraycopy(md5, 0, keyBytes, 16, 8);
        return new SecretKeySpec(keyBytes, ALGORITHM);
    }
}
