package com.priravan.usercenter.single.sdk.util;

/**
 * Identity of the plug-in. The version fields describe the running plug-in; the host or the
 * plug-in loader sets them when the plug-in starts.
 */
public class AzSDKParameter {

    /** Package name of the plug-in (its manifest package). */
    public static final String PLUGIN_PKG = "com.priravan.usercenter.single.plugin";

    /** Version code of the running plug-in. */
    public static int sPluginVersionCode = 1;

    /** Version name of the running plug-in. */
    public static String sPlguinVersionName = "1.0";

    /** MD5 of the plug-in file; null makes the callers compute it from the file. */
    public static String sPluginMd5 = null;
}
