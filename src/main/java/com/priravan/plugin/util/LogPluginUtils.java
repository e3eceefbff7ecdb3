/*
 * Static wrapper over android.util.Log where all logging methods write under one shared tag, sTag
 * (changed through setTag), and log only while the shared sDebuggable flag is on. The
 * single-string methods for i, v, d, w and e split long text into pieces of at most
 * MAX_LOG_LINE_LENGTH characters, and each piece is logged as its own call. markStart and elapsed
 * share sTimestamp for timing: markStart sets it, and each elapsed call logs the gap since the
 * last mark or lap and then resets it.
 */
package com.priravan.plugin.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志记录工具类
 */

public class LogPluginUtils {

    /**
     * Size of one logged piece; a 10000-character message is logged as three calls of 4096, 4096
     * and 1808 characters.
     */
    private static final int MAX_LOG_LINE_LENGTH = 4096;

    /**
     * Tag used by every call until setTag replaces it.
     */
    private static String sTag = "Anzhi_plugin_base";
    private static boolean sDebuggable = true;
    /**
     * Last mark shared by markStart and elapsed; stays 0 until one of them runs.
     */
    private static long sTimestamp = 0;

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void i(String msg) {
        if (sDebuggable) {
            if (msg != null&&msg.length()>0) {
                int startPos = 0;
                int len = msg.length();
                // Logs only while a full piece still leaves text after it, so that the final call
                // below always receives a non-empty remainder.
                while (startPos + MAX_LOG_LINE_LENGTH < len) {
                    Log.i(sTag, msg.substring(startPos, startPos + MAX_LOG_LINE_LENGTH));
                    startPos += MAX_LOG_LINE_LENGTH;
                }

                // Logs the remainder; for an 8192-character message the loop logs 0..4096 and this
                // call logs 4096..8192.
                Log.i(sTag, msg.substring(startPos, len));
            }
            else {
                // A null or empty message goes straight to Log.i without splitting.
                Log.i(sTag, msg);
            }
        }
    }

    public static void v(String msg) {
        if (sDebuggable) {
            if (msg != null&&msg.length()>0) {
                int startPos = 0;
                int len = msg.length();
                while (startPos + MAX_LOG_LINE_LENGTH < len) {
                    Log.v(sTag, msg.substring(startPos, startPos + MAX_LOG_LINE_LENGTH));
                    startPos += MAX_LOG_LINE_LENGTH;
                }

                Log.v(sTag, msg.substring(startPos, len));
            }
            else {
                Log.v(sTag, msg);
            }
        }
    }

    public static void d(String msg) {
        if (sDebuggable) {
            if (msg != null&&msg.length()>0) {
                int startPos = 0;
                int len = msg.length();
                while (startPos + MAX_LOG_LINE_LENGTH < len) {
                    Log.d(sTag, msg.substring(startPos, startPos + MAX_LOG_LINE_LENGTH));
                    startPos += MAX_LOG_LINE_LENGTH;
                }

                Log.d(sTag, msg.substring(startPos, len));
            }
            else {
                Log.d(sTag, msg);
            }
        }
    }

    public static void w(String msg) {
        if (sDebuggable) {
            if (msg != null&&msg.length()>0) {
                int startPos = 0;
                int len = msg.length();
                while (startPos + MAX_LOG_LINE_LENGTH < len) {
                    Log.w(sTag, msg.substring(startPos, startPos + MAX_LOG_LINE_LENGTH));
                    startPos += MAX_LOG_LINE_LENGTH;
                }

                Log.w(sTag, msg.substring(startPos, len));
            }
            else {
                Log.w(sTag, msg);
            }
        }
    }

    public static void w(Throwable tr) {
        if (sDebuggable) {
            // Logs the throwable with an empty message.
            Log.w(sTag, "", tr);
        }
    }

    public static void w(String msg, Throwable tr) {
        // A null message means nothing is logged, even with a throwable.
        if (sDebuggable && msg != null) {
            Log.w(sTag, msg, tr);
        }
    }

    public static void e(String msg) {
        if (sDebuggable) {
            if (msg != null&&msg.length()>0) {
                int startPos = 0;
                int len = msg.length();
                while (startPos + MAX_LOG_LINE_LENGTH < len) {
                    Log.e(sTag, msg.substring(startPos, startPos + MAX_LOG_LINE_LENGTH));
                    startPos += MAX_LOG_LINE_LENGTH;
                }

                Log.e(sTag, msg.substring(startPos, len));
            }
            else {
                Log.e(sTag, msg);
            }
        }
    }

    public static void e(Throwable tr) {
        if (sDebuggable) {
            Log.e(sTag, "", tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (sDebuggable) {
            Log.e(sTag, msg, tr);
        }
    }

    public static void markStart(String task) {
        sTimestamp = System.currentTimeMillis();
        // The timestamp is reset even for an empty task; only the log line is skipped, and a
        // logged line goes out at error level through e.
        if (!TextUtils.isEmpty(task))
            e("[Started|" + sTimestamp + "]" + task);
    }

    public static void elapsed(String task) {
        long currentTime = System.currentTimeMillis();
        // If markStart never ran and no earlier elapsed call happened, sTimestamp is 0, so this is
        // the whole current epoch time in milliseconds.
        long elapsed = currentTime - sTimestamp;
        // Resetting here makes successive calls measure laps; a mark, then calls at +50 ms and
        // +120 ms, log 50 and then 70.
        sTimestamp = currentTime;
        e("[Elapsed|" + elapsed + "]" + task);
    }

    public static boolean isDebugable() {
        return sDebuggable;
    }

    public static void setDebugable(boolean debuggable) {
        if (sDebuggable == debuggable) {
            return;
        }
        sDebuggable = debuggable;
    }

    /**
     * Returns the full printStackTrace text, including causes, or an empty string for null.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }

}
