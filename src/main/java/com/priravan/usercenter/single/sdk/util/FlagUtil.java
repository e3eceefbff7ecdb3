package com.priravan.usercenter.single.sdk.util;

/**
 * Reads single switches packed as bits in an int flag (H5 game and ad open flags: position 1 =
 * open as a pop-up window, position 3 = landscape screen).
 */
public class FlagUtil {

    /**
     * Returns the bit at the given position (1 = lowest bit) of the flag: 1 when set, 0 when not.
     * For a position outside 1..31 or a negative flag (no valid flag) it returns defValue.
     */
    public static int getBooleanflag(int flag, int position, int defValue) {
        if (position < 1 || position > 31 || flag < 0) {
            return defValue;
        }
        return (flag >> (position - 1)) & 1;
    }
}
