package com.priravan.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.priravan.common.util.LogUtils;

import java.util.Locale;

/**
 * Network state, read from ConnectivityManager on every call.
 */
public class Connectivity {

    /**
     * Kind of the active connection. The order is part of the reports: the download state
     * protocol sends ordinal() - 1, so NONE is -1 and WIFI is 0.
     */
    public enum NetType {
        /** no connection */
        NONE,
        WIFI,
        /** China Mobile WAP APN (goes through the carrier's proxy) */
        CMWAP,
        /** China Unicom WAP APN (uniwap, 3gwap) */
        UNIWAP,
        /** China Telecom WAP APN */
        CTWAP,
        /** any other connection: mobile without a WAP APN, ethernet, ... */
        OTHER
    }

    private static Connectivity sInstance;

    private final Context mContext;

    private Connectivity(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
    }

    public static synchronized Connectivity getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Connectivity(context);
        }
        return sInstance;
    }

    /**
     * True when the active connection is a connected Wi-Fi network.
     */
    public boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when a Wi-Fi network is up and connected, whether or not it is the default route.
     */
    @SuppressWarnings("deprecation")
    public boolean isWifiAvailable() {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return false;
        }
        try {
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isAvailable() && info.isConnected();
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    /**
     * True when the active connection is a connected mobile network, so its APN settings
     * (proxy) apply.
     */
    public boolean isMobileAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected() && isMobile(info);
    }

    public NetType getCurrentNetType() {
        return getNetType(getActiveNetworkInfo());
    }

    /**
     * Name of the active connection: "wifi", the APN name of a mobile connection (or its radio
     * type, e.g. "lte", when no APN is known), the type name of any other, "" with none.
     */
    public String getCurrentNetTypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (isMobile(info)) {
            String apn = getApnName(info);
            if (apn.length() > 0) {
                return apn;
            }
            return lower(info.getSubtypeName());
        }
        return lower(info.getTypeName());
    }

    /**
     * Never null: with no connection the result has NetType.NONE and empty fields.
     */
    @SuppressWarnings("deprecation")
    public ApnInfo getCurrentApnInfo() {
        NetworkInfo info = getActiveNetworkInfo();
        NetType type = getNetType(info);
        String apn = "";
        String proxy = null;
        int port = -1;
        if (type != NetType.NONE && isMobile(info)) {
            apn = getApnName(info);
            proxy = Proxy.getDefaultHost();
            port = Proxy.getDefaultPort();
        }
        return new ApnInfo(type, apn, proxy, port, getMcc());
    }

    private NetType getNetType(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.WIFI;
        }
        if (isMobile(info)) {
            String apn = getApnName(info);
            if (apn.contains("cmwap")) {
                return NetType.CMWAP;
            } else if (apn.contains("uniwap") || apn.contains("3gwap")) {
                return NetType.UNIWAP;
            } else if (apn.contains("ctwap")) {
                return NetType.CTWAP;
            }
        }
        return NetType.OTHER;
    }

    @SuppressWarnings("deprecation")
    private static boolean isMobile(NetworkInfo info) {
        int type = info.getType();
        return type == ConnectivityManager.TYPE_MOBILE
                || type == ConnectivityManager.TYPE_MOBILE_DUN
                || type == ConnectivityManager.TYPE_MOBILE_HIPRI
                || type == ConnectivityManager.TYPE_MOBILE_MMS
                || type == ConnectivityManager.TYPE_MOBILE_SUPL;
    }

    @SuppressWarnings("deprecation")
    private static String getApnName(NetworkInfo info) {
        return lower(info.getExtraInfo());
    }

    private String getMcc() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getNetworkOperator();
            if (operator != null && operator.length() >= 3) {
                return operator.substring(0, 3);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }

    private ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.US);
    }
}
