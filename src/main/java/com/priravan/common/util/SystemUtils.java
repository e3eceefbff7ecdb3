package com.priravan.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备信息工具
 */
public class SystemUtils {

    public static final int ABI_UNKNOWN = 0;
    public static final int ABI_ARMEABI = 1;
    public static final int ABI_ARMEABI_V7A = 2;
    public static final int ABI_X86 = 3;
    public static final int ABI_ARM64_V8A = 4;
    public static final int ABI_X86_64 = 5;
    public static final int ABI_MIPS = 6;
    public static final int ABI_MIPS64 = 7;

    /**
     * Code of the device's primary ABI (Build.CPU_ABI): one of the ABI_ constants above.
     */
    @SuppressWarnings("deprecation")
    public static int getABI() {
        String abi = Build.CPU_ABI;
        if ("armeabi".equals(abi)) {
            return ABI_ARMEABI;
        } else if ("armeabi-v7a".equals(abi)) {
            return ABI_ARMEABI_V7A;
        } else if ("x86".equals(abi)) {
            return ABI_X86;
        } else if ("arm64-v8a".equals(abi)) {
            return ABI_ARM64_V8A;
        } else if ("x86_64".equals(abi)) {
            return ABI_X86_64;
        } else if ("mips".equals(abi)) {
            return ABI_MIPS;
        } else if ("mips64".equals(abi)) {
            return ABI_MIPS64;
        }
        return ABI_UNKNOWN;
    }

    /**
     * Bytes free for this app on the file system that holds path; 0 when it cannot be read.
     */
    public static long getAvailableSpace(String path) {
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            LogUtils.e(e);
            return 0;
        }
    }

    /**
     * Bytes free on the external storage; 0 when it is not mounted.
     */
    public static long getExternalSpace() {
        if (!isSDCardAvailable()) {
            return 0;
        }
        return getAvailableSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The device id from TelephonyManager, "" when it is missing or not readable.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getDeviceId());
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * The subscriber id from TelephonyManager, "" when it is missing or not readable.
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * The SIM serial number, "" when it is missing or not readable.
     */
    public static String getSimSN(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getSimSerialNumber());
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * The phone number of line 1 as the SIM reports it, "" when it is missing or not readable.
     */
    public static String getTel(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            return tm == null ? "" : nonNull(tm.getLine1Number());
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address as WifiManager reports it, "" when it is not available.
     */
    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? "" : nonNull(info.getMacAddress());
        } catch (Exception e) {
            LogUtils.e(e);
            return "";
        }
    }

    /**
     * Total RAM in MB, read from /proc/meminfo; 0 when it cannot be read.
     */
    public static int getRAM() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
            // First line: "MemTotal:  3915456 kB"
            String line = br.readLine();
            if (line != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length > 1) {
                    return (int) (Long.parseLong(parts[1]) / 1024);
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        return 0;
    }

    /**
     * {width, height} of the display in pixels.
     */
    public static int[] getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /**
     * The ROM's build display id (Build.DISPLAY), "" when it is not set.
     */
    public static String getRomversion() {
        return nonNull(Build.DISPLAY);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
