package com.priravan.usercenter.single.sdk.market.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.item.AppUpdateInfo;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for the update of the host app itself (the game this plug-in runs in): its package and
 * installed version code go out, the newer version and its download address come back.
 */
public class AppUpdateProtocol extends MarketJsonProtocol<AppUpdateInfo> {

    public static final String KEY = "APP_UPDATE";

    private static final String FIELD_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String FIELD_VERSION_CODE = "VERSION_CODE";
    private static final String FIELD_ALLOW_DELTA_UPDATE = "ALLOW_DELTA_UPDATE";

    private boolean mAllowDeltaUpdate;

    public AppUpdateProtocol(Context context, boolean allowDeltaUpdate) {
        super(context);
        mAllowDeltaUpdate = allowDeltaUpdate;
    }

    @Override
    public void createJsonData(JSONObject request) {
        try {
            request.put(FIELD_PACKAGE_NAME, mContext.getPackageName());
            request.put(FIELD_VERSION_CODE, SysUtils.getAppVersionCode(mContext));
            request.put(FIELD_ALLOW_DELTA_UPDATE, mAllowDeltaUpdate);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    /**
     * DATA is one positional row: 0 aid, 1 name, 2 version name, 3 version code, 4 update tip,
     * 5 download URL, 6 delta update (1), 7 delta size, 8 size, 9 MD5, 10 icon URL, 11 forced
     * update (1). The package is always the host's own. Returns null when DATA is not an array.
     */
    @Override
    public AppUpdateInfo onResponse(String jsonString) {
        AppUpdateInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray row = new JSONArray(json.optString(DATA));
            info = new AppUpdateInfo();
            info.setPackageName(mContext.getPackageName());
            info.setAid(row.optLong(0));
            info.setAppName(row.optString(1));
            info.setAppVersionName(row.optString(2));
            info.setAppVersionCode(row.optInt(3));
            info.setUpdateTip(row.optString(4));
            info.setGameDownloadUrl(row.optString(5));
            info.setDeltaMode(row.optInt(6) == 1);
            info.setDeltaSize(row.optLong(7));
            info.setAppSize(row.optLong(8));
            info.setTargetMD5(row.optString(9));
            info.setGameIcon(row.optString(10));
            info.setForceUpdate(row.optInt(11) == 1);
        } catch (Exception e) {
            LogUtils.e(e);
            info = null;
        }
        return info;
    }
}
