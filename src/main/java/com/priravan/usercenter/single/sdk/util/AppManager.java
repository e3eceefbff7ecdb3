package com.priravan.usercenter.single.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Questions about the packages installed on the device.
 */
public class AppManager {

    private static AppManager sInstance;
    private final Context mContext;

    private AppManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppManager(context);
        }
        return sInstance;
    }

    private PackageInfo getPackageInfo(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        try {
            return mContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            // The package manager can fail on its binder; treat that as "not installed".
            return null;
        }
    }

    public boolean isInstalled(String pkgName) {
        return getPackageInfo(pkgName) != null;
    }

    /**
     * True when the package is installed with at least the given version code.
     */
    public boolean isInstalled(String pkgName, int versionCode) {
        PackageInfo info = getPackageInfo(pkgName);
        return info != null && info.versionCode >= versionCode;
    }

    /**
     * The installed version code, or -1 when the package is not installed.
     */
    public int getInstalledVersionCode(String pkgName) {
        PackageInfo info = getPackageInfo(pkgName);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * The installed version name, or null when the package is not installed.
     */
    public String getInstalledVersionName(String pkgName) {
        PackageInfo info = getPackageInfo(pkgName);
        if (info == null) {
            return null;
        }
        return info.versionName == null ? "" : info.versionName;
    }
}
