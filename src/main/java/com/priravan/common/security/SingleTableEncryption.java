/*
 * Encodes bytes with the same imei-plus-time additive shift as STEncryption.encrypt, so
 * STEncryption.decrypt with the same imei and time reverses it. Here the time is passed on each
 * call instead of being stored.
 */
package com.priravan.common.security;

import java.io.UnsupportedEncodingException;

public class SingleTableEncryption {

    private String imei;

    public SingleTableEncryption(String imei) {
        this.imei = imei;
    }

    public byte[] encode(String time, String content) throws UnsupportedEncodingException {
        // Text is turned into UTF-8 bytes before encoding, while the key strings use the default
        // charset.
        return encode(time, content.getBytes("UTF8"));
    }

    public byte[] encode(String time, byte[] content) throws UnsupportedEncodingException {
        byte[] encodes = new byte[content.length];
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
            encodes[i] = (byte) (((value + (imeiArray[sessionCount] + timeArray[timeCount])) % 256));
            sessionCount++;
            timeCount++;
        }
        return encodes;
    }

}
