package com.priravan.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * True for null and for "", like TextUtils.isEmpty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Puts the text on the system clipboard. The clipboard is set on the main thread, so this may
     * be called from any thread (for instance a JavaScript bridge thread).
     */
    public static void copyText(Context context, final String text) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable copy = new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cm = (ClipboardManager) appContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        cm.setPrimaryClip(ClipData.newPlainText(null, text == null ? "" : text));
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            copy.run();
        } else {
            new Handler(Looper.getMainLooper()).post(copy);
        }
    }

    /**
     * Matches the whole text against a pattern where '*' stands for any run of characters
     * (also none) and '?' for exactly one; case is ignored, as host names are. For example
     * "dl.example.com" matches "*.example.com", and "example.com" does not.
     */
    public static boolean matchByWildcard(String text, String wildcard) {
        if (text == null || wildcard == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) {
            regex.append(Pattern.quote(literal.toString()));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                .matcher(text).matches();
    }
}
