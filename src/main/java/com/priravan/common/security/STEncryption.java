/*
 * Shifts each byte up by the sum of the matching imei byte and time byte, cycling through both
 * keys; decrypt subtracts the same sums.
 */
package com.priravan.common.security;

import java.io.UnsupportedEncodingException;

public class STEncryption implements IEncryption {

    private String imei;
    private String time;

    public STEncryption(String imei, String time) {
        this.imei = imei;
        this.time = time;
    }

    @Override
    public byte[] encrypt(byte[] content) throws UnsupportedEncodingException {
        byte[] encodes = new byte[content.length];
        // getBytes uses the platform default charset, so both sides must share it for the key
        // bytes to match.
        byte[] imeiArray = imei.getBytes();
        byte[] timeArray = time.getBytes();
        int sessionCount = 0;
        int timeCount = 0;
        for (int i = 0; i < content.length; i++) {
            // Each key index wraps on its own, so keys of unequal length drift against each other.
            // Both strings must be non-empty, or indexing element 0 fails.
            if (sessionCount == imeiArray.length)
                sessionCount = 0;
            if (timeCount == timeArray.length)
                timeCount = 0;
            int value = content[i];
            encodes[i] = (byte) (((value + (imeiArray[sessionCount] + timeArray[timeCount])) % 256));
            sessionCount++;
            timeCount++;
        }
        return encodes;
    }

    @Override
    public byte[] decrypt(byte[] content) throws UnsupportedEncodingException {
        byte[] decodes = new byte[content.length];
        byte[] imeiArray = imei.getBytes();
        byte[] timeArray = time.getBytes();
        int sessionCount = 0;
        int timeCount = 0;
        for (int i = 0; i < content.length; i++) {
            if (sessionCount == imeiArray.length)
                sessionCount = 0;
            if (timeCount == timeArray.length)
                timeCount = 0;
            int value = content[i];
            // No % 256 is needed because the byte cast wraps both ways: 100 + 100 stores -56, and
            // -56 - 100 = -156 casts back to 100.
            decodes[i] = (byte) (value - (imeiArray[sessionCount] + timeArray[timeCount]));
            sessionCount++;
            timeCount++;
        }
        return decodes;
    }

}
