package com.priravan.common.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志记录工具类
 */
public class LogUtils {

    /**
     * Messages longer than this are logged as consecutive chunks, one log call each.
     */
    private static final int MAX_LOG_LINE_LENGTH = 4096;

    private static final String TAG = "UserCenter";

    private static boolean sDebuggable = true;

    /**
     * Shared by markStart and elapsed, so there is one running timer for all tasks.
     */
    private static long sTimestamp = 0;

    public static void v(String msg) {
        log(Log.VERBOSE, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, msg);
    }

    public static void w(Throwable tr) {
        if (sDebuggable) {
            Log.w(TAG, "", tr);
        }
    }

    public static void e(String msg) {
        log(Log.ERROR, msg);
    }

    public static void e(Throwable tr) {
        if (sDebuggable) {
            Log.e(TAG, "", tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (sDebuggable) {
            Log.e(TAG, msg, tr);
        }
    }

    /**
     * Starts the timer that elapsed reads. A line is logged only for a non-empty task.
     */
    public static void markStart(String task) {
        sTimestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(task)) {
            e("[Started|" + sTimestamp + "]" + task);
        }
    }

    /**
     * Logs the time since the last markStart or elapsed call, then restarts the timer.
     */
    public static void elapsed(String task) {
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - sTimestamp;
        sTimestamp = currentTime;
        e("[Elapsed|" + elapsed + "]" + task);
    }

    private static void log(int priority, String msg) {
        if (!sDebuggable) {
            return;
        }
        if (msg == null || msg.length() == 0) {
            Log.println(priority, TAG, String.valueOf(msg));
            return;
        }
        int startPos = 0;
        int len = msg.length();
        while (startPos + MAX_LOG_LINE_LENGTH < len) {
            Log.println(priority, TAG, msg.substring(startPos, startPos + MAX_LOG_LINE_LENGTH));
            startPos += MAX_LOG_LINE_LENGTH;
        }
        Log.println(priority, TAG, msg.substring(startPos, len));
    }
}
