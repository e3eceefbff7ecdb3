/*
 * Builds the plugin-update request and parses its encrypted reply into an UpdateInfo.
 * createJsonData writes the jar version, plugin version, MD5, delta flag and timestamp given to
 * the constructor. onResponse Base64-decodes the "DATA" string of the reply, decrypts it with
 * RSACryption.rsaDecrypt using PUB_KEY, and reads the plaintext as a JSON array whose fixed
 * positions fill the UpdateInfo. Any decode, decrypt or parse failure yields null, never a partly
 * filled object.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.content.Context;

import com.priravan.common.util.Base64;
import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.item.UpdateInfo;
import com.priravan.usercenter.single.sdk.util.AzSDKParameter;
import com.priravan.usercenter.single.sdk.util.RSACryption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求插件更新协议
 *
 */
public class PluginUpdateProtocol extends MarketJsonProtocol<UpdateInfo> {

    /**
     * Key string handed to RSACryption.rsaDecrypt in onResponse; the reply payload is read only
     * through it.
     */
    private final String PUB_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDb/RJMGYKVMMvL3VaCtxFY9rRndo8K4/gu08mDj7+9vBjBXOO1T7D4CLtOgfuV+ubSUwYJIwRVmIHHq3YIOnPlDSTUyOttQ0XCQ6u2CBKzhZD1mx7EbHkXF/kFzn1vbeLgmpR1sMLZNKkPcblDKckIUvzqAbwgqdn/xPvBwMjqlQIDAQAB";

    private final String SDK_JAR_VERSION = "SDK_JAR_VERSION";
    private final String SDK_PLUGIN_VERSION = "SDK_PLUGIN_VERSION";
    private final String SDK_MD5 = "SDK_MD5";
    private final String ALLOW_DELTA_UPDATE = "ALLOW_DELTA_UPDATE";
    private final String TIMESTAMP = "TIMESTAMP";

    private int pluginVersion;
    private String md5;
    private int mJarVersionCode;
    private boolean allowDeltaUpdate;

    private long mTimestamp;

    /**
     * The first int is jarVc and the second the plugin version; swapping them sends the
     * SDK_JAR_VERSION and SDK_PLUGIN_VERSION values reversed.
     */
    public PluginUpdateProtocol(Context context, int jarVc, int pluginVersion, String md5,
                                boolean allowDeltaUpdate, long timestamp) {
        super(context);
        this.pluginVersion = pluginVersion;
        this.md5 = md5;
        this.mJarVersionCode = jarVc;
        this.allowDeltaUpdate = allowDeltaUpdate;

        this.mTimestamp = timestamp;
    }

    @Override
    public void createJsonData(JSONObject request) {
        // A JSONException is only logged, so the request keeps only the keys put before the
        // failing one.
        try {
            request.put(SDK_JAR_VERSION, mJarVersionCode);
            request.put(SDK_PLUGIN_VERSION, pluginVersion);
            request.put(SDK_MD5, md5);
            request.put(ALLOW_DELTA_UPDATE, allowDeltaUpdate);

            request.put(TIMESTAMP, mTimestamp);
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected String getkey() {
        return "SDK_PLUGIN_UPDATE";
    }

    @Override
    public UpdateInfo onResponse(String resonpStr) {
        UpdateInfo info = null;
        try {
            JSONObject response = new JSONObject(resonpStr);
            String encryStr = response.optString("DATA");
            byte[] encryByte = Base64.decode(encryStr);
            byte[] decryByte = RSACryption.rsaDecrypt(encryByte, PUB_KEY);
            // The bytes become text in the platform default charset.
            String decryStr = new String(decryByte);
            LogUtils.i("plugin update: " + decryStr);
            // Array positions: 0 version name, 1 version code, 2 full download URL, 3 delta flag,
            // 4 delta URL, 5 delta size, 6 full size, 7 MD5, 8 force flag, 10 client timestamp;
            // position 9 is not read.
            JSONArray array = new JSONArray(decryStr);

            info = new UpdateInfo();
            // The package name comes from AzSDKParameter.PLUGIN_PKG, not from the reply.
            info.setPkgName(AzSDKParameter.PLUGIN_PKG);
            // Positions 0 to 6 use getX, which throws on a missing or mistyped element, so a short
            // array sends control to the catch and the method returns null; positions 7, 8 and 10
            // use optX and may be absent.
            info.setVersionName(array.getString(0));

            // 版本号取绝对值
            info.setVersionCode(Math.abs(array.getInt(1)));

            info.setDownloadUrl(array.getString(2));
            // Delta mode only when element 3 is exactly 1; for example 0 or 2 both give false.
            info.setIsDeltaUpdate(array.getInt(3) == 1);
            info.setDeltaUrl(array.getString(4));
            info.setDeltaSize(array.getLong(5));
            info.setSize(array.getLong(6));

            info.setMD5(array.optString(7));
            // optInt yields 0 when position 8 is missing, so an absent flag means no forced
            // update.
            int force = array.optInt(8);

            // 只有1表示强制更新
            info.setForceUpdate(force == 1);

            // 时间戳
            info.setClientTimestamp(array.optLong(10));

            // 有效
            info.setValid(true);
        } catch (Exception e) {
            LogUtils.e(e);
            // Resetting to null discards the UpdateInfo already created, so setValid(true) is only
            // ever seen on a fully parsed result.
            info = null;
        }


        return info;
    }
}
