/*
 * Requests details for one app, picked by type, package name and id, and hands back the raw reply
 * text unchanged for the caller to parse.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

/**
 * 请求安智应用信息
 */
public class GetAnzhiAppInfoProtocol extends MarketJsonProtocol<String> {

	public static final String KEY = "GET_APP_INFO";

	public static final String FIELD_AID = "ID";
	public static final String FIELD_TYPE = "TYPE";
	public static final String FIELD_PACKAGE_NAME = "PACKAGE_NAME";

	// 不请求图标信息
	public static final int TYPE_NONE_ICON_URL = 1;
	// 同时请求图标信息
	public static final int TYPE_HAS_ICON_URL = 2;

	private int mType;
	private long mAid;
	private String mPackageName;

	public GetAnzhiAppInfoProtocol(MainActivityProxy context, String appKey,
			int type, String packageName, long aid) {
		super(context);
		this.mType = type;
		this.mAid = aid;
		this.mPackageName = packageName;
	}

	@Override
	public void createJsonData(JSONObject object) {
		try {
			// mType is sent as given; the constructor does not limit it to TYPE_NONE_ICON_URL or
			// TYPE_HAS_ICON_URL.
			object.put(FIELD_TYPE, mType);
			object.put(FIELD_PACKAGE_NAME, mPackageName);
			object.put(FIELD_AID, mAid);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	public String onResponse(String jsonString) {
		// This method does no parsing or code check of its own.
		return jsonString;
	}

}
