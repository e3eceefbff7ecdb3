/*
 * Sends a validation token under the "validateToken" key to the "checkCpAuthToken" endpoint name,
 * and only logs whatever reply comes back.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class CheckRealNameCodeProtocol extends JsonProtocol {
	private String token = null;
	private final String VALIDATETOKEN = "validateToken";

	public CheckRealNameCodeProtocol(MainActivityProxy mFrame, String token) {
		super(mFrame);
		this.token = token;
	}

	@Override
	public void creatDataJson(JSONObject json) throws Exception {
		// A null token leaves the key out, because org.json's put removes a key given null.
		json.put(VALIDATETOKEN, token);
	}

	@Override
	public String getUrlToken() {
		return "checkCpAuthToken";
	}

	@Override
	public Object onResponse(int code, JSONObject response) throws Exception {
		LogUtils.e("------" + VALIDATETOKEN + "-----" + response);
		// Always returns null, whatever the code, so callers get no parsed result.
		return null;
	}

}
