package com.priravan.usercenter.single.sdk.util;

import com.priravan.common.util.Base64;
import com.priravan.common.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (1024 bit, RSA/ECB/PKCS1Padding) with public keys only.
 * rsaEncrypt seals the market "ED" block with the public key held here: 117-byte plain blocks,
 * the 128-byte cipher blocks joined and Base64 encoded. rsaDecrypt opens data that the server
 * sealed with its private key, using the matching public key, 128 bytes at a time.
 */
public class RSACryption {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** Plain block of a 1024-bit key with PKCS#1 v1.5 padding: 128 - 11. */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    /** Cipher block of a 1024-bit key. */
    private static final int MAX_DECRYPT_BLOCK = 128;

    /** X.509 public key (Base64) used for rsaEncrypt. */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCfLTOvSdCx4w30eIIKDTMG43N0+JuUtDsTcwlOYvAtcanS4Of9q9/yr+5jkvlJi+u3L52V0oOxqEBENe5FeFLNTp2VgTXpiHTjT9+0gtjzbKuEjy6dREX72ABouQdQYC6yTwKcVmUnS2MLkEkV4hDdGhnxnLecIIeZqLUxUqUv9wIDAQAB";

    /**
     * Encrypts the UTF-8 bytes of the text. Returns null for null text or on failure.
     */
    public static String rsaEncrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(PUBLIC_KEY));
            byte[] out = doBlocks(cipher, plain.getBytes("UTF-8"), MAX_ENCRYPT_BLOCK);
            return Base64.encodeToString(out);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    /**
     * Decrypts data sealed with the private key that belongs to the given Base64 X.509 public key.
     * Returns null on failure.
     */
    public static byte[] rsaDecrypt(byte[] data, String base64PublicKey) {
        if (data == null || base64PublicKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getPublicKey(base64PublicKey));
            return doBlocks(cipher, data, MAX_DECRYPT_BLOCK);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    private static PublicKey getPublicKey(String base64Key) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(base64Key));
        return KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(spec);
    }

    private static byte[] doBlocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            int len = Math.min(blockSize, data.length - offset);
            out.write(cipher.doFinal(data, offset, len));
        }
        return out.toByteArray();
    }
}
