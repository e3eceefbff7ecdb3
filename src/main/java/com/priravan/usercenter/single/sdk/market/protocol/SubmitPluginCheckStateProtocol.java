/*
 * Reports the result of a plugin update check to the market server. The constructor captures the
 * jar version, the old and new plugin versions and MD5 values, the MD5 of the downloaded file and
 * the old plugin's state. createJsonData then writes them as seven fields under the
 * SUBMIT_PLUGIN_CHECK_STATE key. The server's reply is dropped, since onResponse always returns
 * null.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPluginCheckStateProtocol extends MarketJsonProtocol<Object> {

    private int mJarVer;
    private int mOldPluginVer;
    private int mNewPluginVer;
    private String mOldPluginMd5;
    private String mNewPluginMd5;
    private int mPluginState;
    private String mDownloadedPluginMd5;
    private static final String KEY = "SUBMIT_PLUGIN_CHECK_STATE";
    private static final String OLD_JAR_VER = "OLD_JAR_VER";
    private static final String OLD_PLUGIN_VER = "OLD_PLUGIN_VER";
    private static final String OLD_PLUGIN_MD5 = "OLD_PLUGIN_MD5";
    private static final String NEW_PLUGIN_VER = "NEW_PLUGIN_VER";
    private static final String NEW_PLUGIN_MD5 = "NEW_PLUGIN_MD5";
    private static final String OLD_PLUGIN_STATE = "OLD_PLUGIN_STATE";
    private static final String DOWNLOADED_PLUGIN_MD5 = "DOWNLOADED_PLUGIN_MD5";

    /**
     * The adjacent String arguments newPluginMd5 and newPluginDownloadMd5 share a type, so
     * swapping them at a call site still compiles but sends each value under the other's key.
     */
    public SubmitPluginCheckStateProtocol(Context context, int jarVer, int oldPluginVer, String oldPluginMd5, int newPluginVer, String newPluginMd5, String newPluginDownloadMd5, int oldPluginstate) {
        super(context);
        mJarVer = jarVer;
        mOldPluginVer = oldPluginVer;
        mOldPluginMd5 = oldPluginMd5;
        mNewPluginVer = newPluginVer;
        mNewPluginMd5 = newPluginMd5;
        mPluginState = oldPluginstate;
        mDownloadedPluginMd5 = newPluginDownloadMd5;
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public void createJsonData(JSONObject job) {
        // A JSONException stops at the failing put and is only logged, so the fields after it are
        // missing from the request.
        try {
            job.put(OLD_JAR_VER, mJarVer);
            job.put(OLD_PLUGIN_VER, mOldPluginVer);
            job.put(OLD_PLUGIN_MD5, mOldPluginMd5);
            job.put(OLD_PLUGIN_STATE, mPluginState);
            job.put(NEW_PLUGIN_VER, mNewPluginVer);
            job.put(NEW_PLUGIN_MD5, mNewPluginMd5);
            job.put(DOWNLOADED_PLUGIN_MD5, mDownloadedPluginMd5);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    @Override
    public Object onResponse(String json) {
        return null;
    }

}
