package com.priravan.usercenter.single.sdk.util;

import android.content.Context;
import android.net.Uri;

import com.priravan.common.util.LogUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * Server addresses. They come from the setting file assets/uc_server.properties that ships with
 * the plug-in; a Java system property with the same key name wins over the file, so that runs
 * and tests can point the plug-in at another server.
 * <ul>
 * <li>uc.base: base of the user-centre server; every service lives under it.</li>
 * <li>uc.market.url: base of the market service (MarketHttpEngine).</li>
 * </ul>
 */
public class RequestAddressUtil {

    private static final String SETTING_FILE = "uc_server.properties";
    private static final String KEY_BASE = "uc.base";
    private static final String KEY_MARKET_URL = "uc.market.url";

    /** The setting file, read once. */
    private static Properties sSettings;

    /**
     * Reads the setting file from the assets of the given context the first time. Without a
     * context (static accessors) the file is looked up on the class path, as packaged in the APK.
     */
    private static synchronized Properties getSettings(Context context) {
        if (sSettings != null) {
            return sSettings;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            if (context != null) {
                in = context.getAssets().open(SETTING_FILE);
            } else {
                ClassLoader loader = RequestAddressUtil.class.getClassLoader();
                in = loader == null ? null : loader.getResourceAsStream("assets/" + SETTING_FILE);
            }
            if (in != null) {
                props.load(in);
                sSettings = props;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        return props;
    }

    private static String getSetting(Context context, String key) {
        String value = System.getProperty(key, getSettings(context).getProperty(key, ""));
        return value == null ? "" : value.trim();
    }

    private static String getBase(Context context) {
        String base = getSetting(context, KEY_BASE);
        if (base.length() > 0 && !base.endsWith("/")) {
            base = base + "/";
        }
        return base;
    }

    /** User services (JsonProtocol default, user web pages). */
    public static String getUserUrl(Context context) {
        return getBase(context) + "user/";
    }

    /** Login, register, online check and user refresh. */
    public static String getLoginUrl(Context context) {
        return getBase(context) + "login/";
    }

    /** Payment services (PayJsonProtocol). */
    public static String getPayUrl(Context context) {
        return getBase(context) + "pay/";
    }

    /** Messages and notices (MsgAndNoticeJavaProtocol). */
    public static String getMessageUrl(Context context) {
        return getBase(context) + "message/";
    }

    /** Statistics (NewStatisticsProtocol). */
    public static String getUalUrl(Context context) {
        return getBase(context) + "ual/";
    }

    /** User-centre web pages (open login, forum). */
    public static String UcWebUrl(Context context) {
        return getBase(context) + "web/";
    }

    /** Web login pages (forget password, customer service). */
    public static String getWebLogin(Context context) {
        return getBase(context) + "weblogin/";
    }

    /** Picture upload (NewPostFile). */
    public static String getUploadUrl(Context context) {
        return getBase(context) + "upload";
    }

    /** Base of the market service, used by MarketHttpEngine. */
    public static String getMarketUrl(Context context) {
        return getSetting(context, KEY_MARKET_URL);
    }

    /**
     * Forum hosts: the host of the user-centre server (DataControl's default list of forum
     * hosts, comma separated).
     */
    public static String getBbsUrls() {
        String base = getBase(null);
        String host = Uri.parse(base).getHost();
        return host == null ? "" : host;
    }

    /** The plug-in always talks to the production services. */
    public static boolean isDev() {
        return false;
    }
}
