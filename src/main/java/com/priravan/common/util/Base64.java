/*
 * Converts bytes to and from Base64 text. encodeToString packs each three bytes into a 24-bit
 * value and writes four 6-bit indices into ALPHABET. decode looks each character up in
 * DECODE_TABLE and adds 6 bits at a time. It writes three bytes for each four characters and
 * handles a shorter final group separately.
 */
package com.priravan.common.util;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding) in plain Java, so it runs on any Android
 * version and outside Android. Encoding writes no line breaks.
 */
public class Base64 {

    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for a character outside the alphabet; decode
     * checks c < 128 before indexing.
     */
    private static final int[] DECODE_TABLE = new int[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
    }

    public static String encodeToString(byte[] data) {
        if (data == null) {
            return null;
        }
        // The capacity is exact because every started 3-byte group becomes 4 characters; for
        // example, 4 bytes give (4+2)/3*4 = 8.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        int i = 0;
        while (i + 3 <= data.length) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
            sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f])
                    .append(ALPHABET[(n >>> 6) & 0x3f]).append(ALPHABET[n & 0x3f]);
            i += 3;
        }
        int rest = data.length - i;
        // One leftover byte holds 8 bits, which fills two characters (6 bits plus 2 bits), so two
        // '=' pad the group to four.
        if (rest == 1) {
            int n = (data[i] & 0xff) << 16;
            sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f]).append("==");
        } else if (rest == 2) {
            int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
            sb.append(ALPHABET[(n >>> 18) & 0x3f]).append(ALPHABET[(n >>> 12) & 0x3f])
                    .append(ALPHABET[(n >>> 6) & 0x3f]).append('=');
        }
        return sb.toString();
    }

    /**
     * Whitespace (line breaks included) is skipped and the trailing padding may be missing.
     *
     * @throws IllegalArgumentException on a character outside the alphabet or a dangling
     *                                  single character
     */
    public static byte[] decode(String str) {
        if (str == null) {
            return null;
        }
        // This is an upper bound: at most three bytes come from four characters, plus room for a
        // final partial group.
        byte[] buf = new byte[str.length() * 3 / 4 + 3];
        int len = 0;
        int bits = 0;
        int count = 0;
        boolean padding = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                continue;
            }
            if (c == '=') {
                padding = true;
                continue;
            }
            int v = c < 128 ? DECODE_TABLE[c] : -1;
            // A data character that follows any '=' is rejected, so padding can only end the
            // input.
            if (v < 0 || padding) {
                throw new IllegalArgumentException("bad base64 character at " + i);
            }
            bits = (bits << 6) | v;
            count++;
            if (count == 4) {
                buf[len++] = (byte) (bits >> 16);
                buf[len++] = (byte) (bits >> 8);
                buf[len++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        // A lone trailing character carries 6 bits, less than a byte. Two characters carry 12
        // bits, which give one byte after dropping 4 bits. Three characters carry 18 bits, which
        // give two bytes after dropping 2.
        if (count == 1) {
            throw new IllegalArgumentException("truncated base64 input");
        } else if (count == 2) {
            buf[len++] = (byte) (bits >> 4);
        } else if (count == 3) {
            buf[len++] = (byte) (bits >> 10);
            buf[len++] = (byte) (bits >> 2);
        }
        byte[] out = new byte[len];
        System.arraycopy(buf, 0, out, 0, len);
        return out;
    }
}
