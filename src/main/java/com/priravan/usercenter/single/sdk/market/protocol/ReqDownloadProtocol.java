/*
 * Asks the market for the download details of one app and merges the answer into the
 * AnzhiDownloadInfo passed in. createJsonData sends the app ID, package name, delta permission, a
 * fixed app-info request, activity ID and analysis path. onResponse copies the optional APP_INFO
 * array into that same object, then sets the integrate URL and total size from top-level keys. The
 * result is the caller's own instance changed in place, or null when parsing fails.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.download.lib.model.AnzhiDownloadInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从市场请求下载链接
 *
 */
public class ReqDownloadProtocol extends MarketJsonProtocol<AnzhiDownloadInfo> {

    public static final String KEY = "REQ_DOWNLOAD";

    // ID
    private static final String FIELD_ID = "ID";

    // APK包名
    private static final String FIELD_PACKAGE_NAME = "PACKAGE_NAME";

    // 是否支持差量升级
    private static final String FIELD_ALLOW_DELTA = "ALLOW_DELTA";

    // 是否需要带应用的信息
    private static final String FIELD_REQ_APP_INFO = "REQ_APP_INFO";

    // APP基本信息
    private static final String FIELD_APP_INFO = "APP_INFO";

    // 合成地址
    private static final String FIELD_INTEGRATE_URL = "INTEGRATE_URL";

    // 总大小
    private static final String FIELD_TOTAL_SIZE = "TOTAL_SIZE";

    public static final String FIELD_IS_TASK = "IS_TASK";

    public static final String FIELD_SUBJECT_ID = "SUBJECT_ID";
    private static final String FIELD_TAG_ID = "TAG_ID";
    private static final String FIELD_RANK_TAB_ID = "RANK_TAB_ID";
    private static final String FIELD_CATE_ID = "CATE_ID";
    private static final String FIELD_ACTIVITY_ID = "ACTIVITY_ID";

    /**
     * 分析来源显示的字段
     */
    private static final String FIELD_PATH = "PATH";

    // app_type
    private static final String FIELD_TYPE = "TYPE";

    // 是否更新 1为升级
    public static final int IS_UPDATE = 1;
    // 否
    public static final int NON_UPDATE = 0;

    // 返回报文将包含应用的基本信息: 包名,名称等
    public static final int REQUIRE_APPINFO = 1;

    private static final String FIELD_PART_SIZE = "PART_SIZE";

    // 目标md5
    private static final String FIELD_TARGET_MD5 = "TARGET_MD5";

    // 差量大小
    private static final String FIELD_DELTA_SIZE = "DELTA_SIZE";

    // 是否差量
    private static final String FIELD_IS_DELTA = "IS_DELTA";

    private static final String FIELD_INSTALLED_VER_CODE = "INSTALLED_VER_CODE";

    private static final String FIELD_APK_MD5 = "APK_MD5";

    public static final int IS_DELTA = 1;

    public static final int NON_DELTA = 0;

    public static final int ALLOW_DELTA = 1;
    public static final int DISALLOW_DELTA = 0;

    // 多段下载地址
    private static final String FIELD_MULTIPART_URL = "MULTIPART_URL";

    // 下载的信息
    private AnzhiDownloadInfo mInfo;
    private boolean mRequireAppInfo;
    private boolean mAllowDeltaMode;


    /**
     * downloadInfo is read in both createJsonData and onResponse without a null check; a null
     * makes each throw inside its try, so the request is empty and the result null.
     */
    public ReqDownloadProtocol(Context context, String appKey,
                               AnzhiDownloadInfo downloadInfo, boolean allowDeltaMode) {
        super(context);
        mInfo = downloadInfo;
        mAllowDeltaMode = allowDeltaMode;
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public void createJsonData(JSONObject request) {
        try {
            request.put(FIELD_ID, mInfo.getAid());
            request.put(FIELD_PACKAGE_NAME, mInfo.getPackageName());
            // Written as a JSON boolean, not as the ALLOW_DELTA or DISALLOW_DELTA ints.
            request.put(FIELD_ALLOW_DELTA, mAllowDeltaMode);
            // Always REQUIRE_APPINFO (1), which asks for APP_INFO in the reply.
            request.put(FIELD_REQ_APP_INFO, REQUIRE_APPINFO);
            request.put(FIELD_ACTIVITY_ID, mInfo.getActivityId());
            request.put(FIELD_PATH, mInfo.getAnalysisPath());
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public AnzhiDownloadInfo onResponse(String responseStr) {

        AnzhiDownloadInfo result = null;
        try {
            JSONObject response = new JSONObject(responseStr);
            // optJSONArray gives null when APP_INFO is absent or not an array; the block is then
            // skipped and mInfo keeps its earlier ID, icon, name, package and version values.
            JSONArray array = response.optJSONArray(FIELD_APP_INFO);
            if (array != null && array.length() > 0) {
                int i = 0;
                // getLong throws when element 0 is missing or not a number, sending control to the
                // catch so the method returns null.
                mInfo.setAid(array.getLong(i++));
                mInfo.setIconUrl(array.optString(i++));
                mInfo.setAppName(array.optString(i++));
                mInfo.setPackageName(array.optString(i++));
                // The index jumps from 4 to 5, so element 4 is not read; element 5 is the version
                // code and 6 the version name, which defaults to "" when missing.
                i = 5;
                mInfo.setAppVersionCode(array.optInt(i++));
                mInfo.setAppVersionName(array.optString(i++, ""));
            }

            // These come from top-level keys, not APP_INFO; when missing, optString and optLong
            // defaults overwrite whatever mInfo held.
            mInfo.setIntegrateUrl(response.optString(FIELD_INTEGRATE_URL));
            mInfo.setAppSize(response.optLong(FIELD_TOTAL_SIZE));

            // result is set only after every step succeeds, but a failure after the first setters
            // still leaves mInfo partly changed.
            result = mInfo;

        } catch (Exception e) {
            LogUtils.e(e);
        }
        return result;
    }
}
