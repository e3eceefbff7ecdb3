/*
 * Fetches a login name generated by the server: the request body is left empty, the call is routed
 * by the "randomLoginname" token, and onResponse returns the reply's loginName field as a plain
 * string.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class RandomAccountProtocol extends JsonProtocol<String> {

	private static final String RANDOM_ACCOUNT_URL = "randomLoginname";
	private static final String TAG = "RandomAccountProtocol";
	/** 响应字段, 随机账号 */
	private static final String LOGINNAME = "loginName";

	public RandomAccountProtocol(MainActivityProxy frame) {
		super(frame);
	}

	@Override
	public String getUrlToken() {
		return RANDOM_ACCOUNT_URL;
	}

	@Override
	public void creatDataJson(JSONObject object) {
	}

	@Override
	public String onResponse(int statusCode, JSONObject response)
			throws Exception {
		String loginName = "";
		try {
			// optString gives "" when loginName is missing, and a null response is caught and
			// logged, so callers get "" rather than null in both cases.
			loginName = response.optString(LOGINNAME);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return loginName;
	}

}
