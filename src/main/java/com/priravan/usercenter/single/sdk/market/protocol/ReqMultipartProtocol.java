/*
 * Requests a multipart download for one app under REQ_MULTIPART_URL and returns only the
 * TARGET_MD5 string of the reply. The constructor stores the app ID, package, size, integrate URL,
 * update flag and analysis path; createJsonData writes them together with fixed FILE_TYPE and
 * SRC_POSITION values.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;

import org.json.JSONObject;

/**
 * 从市场请求下载链接
 * 
 * 
 */
public class ReqMultipartProtocol extends MarketJsonProtocol<String> {

	public static final String KEY = "REQ_MULTIPART_URL";

	// ID
	public static final String FIELD_ID = "ID";

	// APK包名
	public static final String FIELD_PACKAGE_NAME = "PACKAGE_NAME";

	// 游戏大小
	public static final String FIELD_APP_SIZE = "APP_SIZE";

	// 合成地址
	public static final String FIELD_INTEGERATE_URL = "INTEGERATE_URL";

	// 是否是从任务中请求
	public static final String FIELD_IS_TASK = "IS_TASK";

	public static final String FIELD_FILE_TYPE = "FILE_TYPE";

	private static final String FIELD_TYPE = "TYPE";

	public static final String FIELD_PARTNER_ID = "PARTNER_ID";

	public static final String NATIVE_LOADED = "NATIVE_LOADED";

	private static final String FIELD_SEARCH_KEYWORD = "SEARCH_KW";
	private static final String FIELD_SUBJECT_ID = "SUBJECT_ID";
	private static final String FIELD_TAG_ID = "TAG_ID";
	private static final String FIELD_RANK_TAB_ID = "RANK_TAB_ID";
	private static final String FIELD_CATE_ID = "CATE_ID";

	private static final String FIELD_TASK_SIGN = "TASK_SIGN";

	private static final String FIELD_ALREADY_DOWNLOADED = "ALREADY_DOWNLOADED";

    /**
     * 分析来源显示的字段
     */
    public static final String FIELD_PATH = "PATH";

    //目标md5
    public static final String FIELD_TARGET_MD5 = "TARGET_MD5";

	// 是否更新
	private boolean mIsUpdate = false;

	private long mAid;
	private String mPkgName;
	private long mAppSize;
	private String mInternalUrl;

    /**
     * 显示来源是什么位置
     */
    public static final String SRC_POSITION = "SRC_POSITION";

    private String mAnalysisPath;


	public ReqMultipartProtocol(Context context, long aid, String PkgName,
			long appSize, String internalUrl, boolean isUpdate, String path) {
		super(context);
		mAid = aid;
		mPkgName = PkgName;
		mAppSize = appSize;
		mInternalUrl = internalUrl;
		mIsUpdate = isUpdate;
        mAnalysisPath = path;
	}

	@Override
	public String getkey() {
		return KEY;
	}

	/**
	 * Returns 6 in place of the base class's getVersion value for this request.
	 */
	@Override
	protected int getVersion() {
		return 6;
	}

	@Override
	public void createJsonData(JSONObject request) {
		try {
			request.put(FIELD_ID, mAid);
			request.put(FIELD_PACKAGE_NAME, mPkgName);
			request.put(FIELD_APP_SIZE, mAppSize);
			// The URL held in mInternalUrl is the one written under FIELD_INTEGERATE_URL.
			request.put(FIELD_INTEGERATE_URL, mInternalUrl);

			// FILE_TYPE is always 1 and SRC_POSITION always 0 for this request.
			request.put(FIELD_FILE_TYPE, 1);

            request.put(SRC_POSITION, 0);

			// TYPE is 1 for an update and 0 otherwise.
			request.put(FIELD_TYPE, mIsUpdate ? 1 : 0);

            request.put(FIELD_PATH, mAnalysisPath);

		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String onResponse(String responseStr) {
		String result = null;
		try {
			JSONObject response = new JSONObject(responseStr);

			// optString does not throw on a missing key, so result stays null only when the reply
			// cannot be parsed as a JSON object.
			result = response.optString(FIELD_TARGET_MD5);

		} catch (Exception e) {
			LogUtils.e(e);
		}
		return result;
	}
}
