package com.priravan.plugin.loader;

import android.content.Context;

import java.io.File;

/**
 * Knows where plug-in files live: each plug-in is the file "<package>.apk" in the app's private
 * "plugin" folder (Context.getDir("plugin")), where PluginUpdate installs updates and the
 * download manager puts plug-in downloads.
 */
public class PluginManager {

    private static final String PLUGIN_DIR = "plugin";
    private static final String PLUGIN_SUFFIX = ".apk";

    private static PluginManager sInstance;

    private final Context mContext;

    private PluginManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManager(context);
        }
        return sInstance;
    }

    /**
     * Absolute path of the plug-in file of the package pkg (the file may not exist yet).
     */
    public String getPluginPath(String pkg) {
        File dir = mContext.getDir(PLUGIN_DIR, Context.MODE_PRIVATE);
        return new File(dir, pkg + PLUGIN_SUFFIX).getAbsolutePath();
    }
}
