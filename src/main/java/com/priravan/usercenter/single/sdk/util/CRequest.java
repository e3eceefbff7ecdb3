package com.priravan.usercenter.single.sdk.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * URL query string parsing.
 */
public class CRequest {

    /**
     * Splits the query part of a URL ("a=1&b=2" after the first '?', before any '#') into a map
     * of name to value. Values are returned as they appear in the URL; a name without '=' maps to
     * "". An empty URL, or one without a query, gives an empty map.
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        int start = url.indexOf('?');
        if (start < 0) {
            return params;
        }
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
