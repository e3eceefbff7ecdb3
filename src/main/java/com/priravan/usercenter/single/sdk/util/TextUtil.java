package com.priravan.usercenter.single.sdk.util;

/**
 * Text checks for values that come from server replies.
 */
public class TextUtil {

    /**
     * True for null, for text of only white space, and for the text "null" (what
     * JSONObject.optString gives for a JSON null).
     */
    public static boolean isEmpty(String text) {
        if (text == null) {
            return true;
        }
        String trimmed = text.trim();
        return trimmed.length() == 0 || "null".equalsIgnoreCase(trimmed);
    }
}
