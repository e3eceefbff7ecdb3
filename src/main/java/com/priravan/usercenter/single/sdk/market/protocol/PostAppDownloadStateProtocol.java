/*
 * Reports the state of one app download to the market under the POST_DOWNLOAD_STATE key. The
 * constructor captures the download ID, package, network type, a state code from the STATE_
 * constants, error and connection details, several flags and an analysis path. createJsonData
 * flattens these into the request, turning booleans into 1 or 0 and the string arrays into JSON
 * arrays. The reply carries nothing this class uses: onResponse returns null.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传应用下载的状态
 */
public class PostAppDownloadStateProtocol extends MarketJsonProtocol<Object> {

    public static final String FIELD_REAL_URL = "REAL_URL";

    public static final String POST_DOWNLOAD_STATE = "POST_DOWNLOAD_STATE";

    public static final String DEST_IP = "DEST_IP";

    private static final String KEY = "POST_DOWNLOAD_STATE";

    public static final String ID = "ID";

    public static final String PACKAGE_NAME = "PACKAGE_NAME";

    public static final String NET_TYPE = "NET_TYPE";

    /**
     * STATE carries one of the STATE_ codes below; for example a paused download is sent as 3 and
     * a delta install as 2.
     */
    public static final String STATE = "STATE";
    /**
     * 0为下载失败的状态
     */
    public static final int STATE_FAILED = 0;
    /**
     * 1为全量下载安装成功的状态
     */
    public static final int STATE_DOWNLOADED = 1;
    /**
     * 2为差量下载安装成功的状态
     */
    public static final int STATE_DELTA_DOWNLOADED = 2;
    /**
     * 3为下载暂停的状态
     */
    public static final int STATE_PAUSED = 3;
    /**
     * 4为下载删除的状态
     */
    public static final int STATE_DELETED = 4;
    /**
     * 5为重新启动下载任务的状态
     */
    public static final int STATE_RESUME = 5;
    /**
     * 6为全量下载重试的状态
     */
    public static final int STATE_RETRY = 6;
    /**
     * 7应用重新下载的状态
     */
    public static final int STATE_RENEW = 7;


    // 应用下载错误所返回的错误
    public static final String ERROR_REASON = "ERROR_REASON";

    private static final String FIELD_ACT_ID = "ACT_ID";

    private static final String FIELD_PARTNER_ID = "PARTNER_ID";

    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";

    private static final String MATCH_MD5 = "MATCH_MD5";

    // 是否为差量升级
    public static final String IS_DELTA = "IS_DELTA";

    // 是否是更新
    private static final String FIELD_TYPE = "TYPE";

    public static final String IS_SILENT = "IS_SILENT";

    /**
     * 源网址相关信息
     */
    public static final String CON_INFO = "CON_INFO";

    /**
     *  请求包头字段，包括被请求的整合URL，请求包头字段，返回的包头字段，返回页面代码
     */
    public static final String HEADER_INFO = "HEADER_INFO";

    private static final String APK_MD5 = "APK_MD5";

    /**
     * 分析的路径
     */
    public static final String FIELD_PATH = "PATH";


    /**
     * 分析是哪种请求方式
     */
    public static final String ACTION_TYPE = "ACTION_TYPE";

    /**
     * These three booleans go out as 1 or 0 under TYPE, IS_DELTA and IS_SILENT.
     */
    private boolean isDeltaMode = false;
    private boolean isUpdate = false;
    private boolean isSilent = false;
    private long mAid;
    private String mPkgName;
    private int mNetType;
    private int mState;
    private int mActivityId;
    /**
     * 失败原因字段带上
     */
    private String[][] mErrorInfos;

    /**
     * Connection details, copied element by element into CON_INFO when the array is non-empty.
     */
    private String[] mConnInfo;

    /**
     * 整合的URL
     */
    private String mIntegrateUrl;

    private String mAnalysisPath;

    /**
     * Both arrays are kept as references, so changes the caller makes to them before
     * createJsonData runs appear in the request.
     */
    public PostAppDownloadStateProtocol(Context context, String resourceKey, long aid,
                                        String packageName, int netType, int state, String[][] errorInfos,
                                        String[] conInfo, boolean isDeltaMode, boolean isSilent,
                                        String integrateUrl, boolean isUpdate, int activityId, String path) {
        super(context);
        this.mAid = aid;
        this.mActivityId = activityId;
        this.mPkgName = packageName;
        this.mNetType = netType;
        this.mState = state;
        this.mErrorInfos = errorInfos;
        this.mConnInfo = conInfo;
        this.isUpdate = isUpdate;
        this.isDeltaMode = isDeltaMode;
        this.mIntegrateUrl = integrateUrl;
        this.isSilent = isSilent;
        this.mAnalysisPath = path;
    }


    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public void createJsonData(JSONObject request) {
        try {
            request.put(ID, mAid);
            request.put(PACKAGE_NAME, mPkgName);
            request.put(NET_TYPE, mNetType);
            request.put(STATE, mState);
            // TYPE is 1 for an update and 0 otherwise.
            request.put(FIELD_TYPE, this.isUpdate ? 1 : 0);
            request.put(IS_DELTA, isDeltaMode ? 1 : 0);
            request.put(IS_SILENT, isSilent ? 1 : 0);
            request.put(DOWNLOAD_URL, mIntegrateUrl);

            // The int activity ID goes out under ACT_ID.
            request.put(FIELD_ACT_ID, mActivityId);

            // ERROR_REASON is added only for a non-null, non-empty array; each row becomes one
            // nested JSON array, for example {{"a","b"},{"c"}} becomes [["a","b"],["c"]].
            if (mErrorInfos != null && mErrorInfos.length > 0) {
                JSONArray errorList = new JSONArray();
                for (String[] errorInfo : mErrorInfos) {
                    // A null row ends the loop, so rows after it are not sent; for example {{"a"},
                    // null, {"b"}} sends [["a"]].
                    if (errorInfo == null)
                        break;

                    JSONArray array = new JSONArray();
                    for (String str : errorInfo) {
                        array.put(str);
                    }

                    errorList.put(array);
                }
                request.put(ERROR_REASON, errorList);
            }

            // CON_INFO is written only for a non-null, non-empty array, keeping the caller's
            // element order.
            if (mConnInfo != null && mConnInfo.length > 0) {
                JSONArray array = new JSONArray();
                for (String str : mConnInfo) {
                    array.put(str);
                }
                request.put(CON_INFO, array);
            }

            // PATH is written last; the catch below neither logs nor rethrows, so if an earlier
            // put fails, this and every later key are missing without trace.
            request.put(FIELD_PATH, mAnalysisPath);

        } catch (Exception e) {
        }
    }

    @Override
    public Object onResponse(String responseStr) {
        return null;
    }

}
