package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.common.util.LogUtils;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the details of one app by its package name (AppDetailByIdProtocol: by its aid) for the
 * app detail page.
 */
public class AppDetailProtocol extends MarketJsonProtocol<AnzhiAppInfo> {

    public static final String KEY = "APP_DETAIL";

    protected static final String FIELD_ID = "ID";
    protected static final String FIELD_PACKAGE_NAME = "PACKAGE_NAME";

    private String mPackageName;

    public AppDetailProtocol(MainActivityProxy context, String packageName) {
        super(context);
        mPackageName = packageName;
    }

    @Override
    public void createJsonData(JSONObject request) {
        try {
            request.put(FIELD_PACKAGE_NAME, mPackageName);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    /**
     * DATA is one positional row: 0 aid, 1 icon URL, 2 name, 3 stars, 4 size, 5 download URL,
     * 6 package, 7 version code (the app row of the strategy list), then 8 version name,
     * 9 update time, 10 system, 11 language, 12 description, 13 screenshot URLs (array),
     * 14 thumbnail URLs (array). Returns null when DATA is not an array.
     */
    @Override
    public AnzhiAppInfo onResponse(String jsonString) {
        AnzhiAppInfo info = null;
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray row = new JSONArray(json.optString(DATA));
            info = new AnzhiAppInfo();
            info.setAid(row.optLong(0));
            info.setGameIcon(row.optString(1));
            info.setAppName(row.optString(2));
            info.setAppStars(row.optInt(3));
            info.setAppSize(row.optLong(4));
            info.setGameDownloadUrl(row.optString(5));
            info.setPackageName(row.optString(6));
            info.setAppVersionCode(row.optInt(7));
            info.setAppVersionName(row.optString(8));
            info.setAppUpdateTime(row.optString(9));
            info.setmRunSystem(row.optString(10));
            info.setRunLanguage(row.optString(11));
            info.setGameDesc(row.optString(12));
            info.setScreenshots(toList(row.optJSONArray(13)));
            info.setThumbnails(toList(row.optJSONArray(14)));
        } catch (Exception e) {
            LogUtils.e(e);
            info = null;
        }
        return info;
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
