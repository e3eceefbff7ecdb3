/*
 * Loads a native patch library once per process from the app's data directory and applies binary
 * patches through it. getInstance builds the single object on first call from the given Context.
 * The constructor records whether the library loaded. isNativeEnabled reports that result, and
 * bspatchSafe refuses to run without it. Otherwise bspatchSafe passes old, new and patch paths to
 * the static native bspatch and turns a nonzero result into an exception.
 */
package com.priravan.market.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priravan.common.util.LogUtils;

import java.io.File;

public class BSDiff
{
    private static BSDiff sInstance = null;
    /**
     * Set only after System.load returns; stays false when the file is missing or loading throws.
     */
    private boolean sNativeLoaded = false;

    private BSDiff(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The path is built from the app's data directory plus lib rather than the system
            // library search path.
            File nativeLibraryDir = new File(pi.applicationInfo.dataDir, "lib");
            File bsdiffLib = new File(nativeLibraryDir + "/libbspatch_az.so");
            if (bsdiffLib.exists())
            {
                System.load(bsdiffLib.getAbsolutePath());
                sNativeLoaded = true;
            }
            else
            {
                LogUtils.w(bsdiffLib + " is not exists!!");
            }
        }
        catch (Throwable e)
        {
            // Catching Throwable also covers link errors thrown by System.load, so a bad library
            // leaves the flag false instead of failing construction.
            sNativeLoaded = false;
            LogUtils.w(e);
        }
    }

    public static BSDiff getInstance(Context context)
    {
        // The first Context wins; later calls return the same object whatever Context they pass.
        if (sInstance == null)
            sInstance = new BSDiff(context);
        return sInstance;
    }

    public boolean isNativeEnabled()
    {
        LogUtils.d("sNativeLoaded = " + sNativeLoaded);
        return sNativeLoaded;
    }

    public void bspatchSafe(String oldPath, String newPath, String diffPath) throws Throwable
    {
        LogUtils.e("sNativeLoaded " + sNativeLoaded);
        // A missing library or a failure inside the native patch reaches the caller as an
        // exception; native patch failures are also logged.
        if (!sNativeLoaded)
            throw new Exception("Failed to load native bspatch lib!");
        try
        {
            LogUtils.markStart("");
            // Arguments are ordered old file, new file, patch file; a return of 0 means success.
            int ret = bspatch(new String[] { oldPath, newPath, diffPath });
            if (ret != 0)
                throw new Exception("Native bspatch failed with code " + ret);
            LogUtils.elapsed("Native Patch Over!");
        }
        catch (Throwable e)
        {
            LogUtils.w(e);
            throw e;
        }
    }

    /**
     * Implemented in the loaded library; bspatchSafe checks the flag before calling it.
     */
    public static native int bspatch(String[] argv) throws Throwable;
}
