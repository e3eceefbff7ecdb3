package com.priravan.usercenter.single.sdk.util;

import android.text.TextUtils;

/**
 * Result string of the Alipay SDK, e.g.
 * {@code resultStatus={9000};memo={...};result={...}}.
 * resultStatus 9000 = paid, 8000 = being processed, 6001 = cancelled, 4000 = failed.
 */
public class PayResult {

    private static final String KEY_STATUS = "resultStatus";
    private static final String KEY_RESULT = "result";

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // "resultStatus" also starts with "result", so it is tested first.
            if (part.startsWith(KEY_STATUS)) {
                resultStatus = getValue(part, KEY_STATUS);
            } else if (part.startsWith(KEY_RESULT)) {
                result = getValue(part, KEY_RESULT);
            }
        }
    }

    /**
     * Takes the text between "key={" and the last "}" of the part.
     */
    private String getValue(String part, String key) {
        String prefix = key + "={";
        if (!part.startsWith(prefix)) {
            return null;
        }
        int end = part.lastIndexOf("}");
        if (end < prefix.length()) {
            return part.substring(prefix.length());
        }
        return part.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
