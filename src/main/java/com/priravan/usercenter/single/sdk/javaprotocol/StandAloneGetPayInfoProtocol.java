/*
 * Opens a consume order for the game. It sends the caller's order info string and signature
 * exactly as given, the inherited getAliPayState and getAliVer values, and the PayControl token.
 * The raw reply is returned whatever the status code.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.PayControl;

import org.json.JSONObject;

public class StandAloneGetPayInfoProtocol extends
		PayJsonProtocol<JSONObject> {
	private final String CPSECRETSIGN = "cpSecretSign";
	private final String CPORDERINFO = "cpOrderInfo";
	private final String ZFBEXISTS = "zfbExists";
	private final String ZFBVERSION = "zfbVersion";
	private final String TOKEN = "token";
	private String data;
	private String md5;

	public StandAloneGetPayInfoProtocol(MainActivityProxy mFrame, String data,
			String md5) {
		super(mFrame);
		this.data = data;
		this.md5 = md5;

	}

	@Override
	public String getUrlToken() {
		return "dj/order/enter/consume";
	}

	@Override
	public void creatDataJson(JSONObject object) {
		try {
			// data and md5 are passed through untouched; no signature is computed here, so the
			// caller must supply a matching pair.
			object.put(CPORDERINFO, data);
			object.put(CPSECRETSIGN, md5);
			object.put(ZFBEXISTS, getAliPayState());
			object.put(ZFBVERSION, getAliVer());
			object.put(TOKEN, PayControl.getToKen());
		} catch (Exception e) {
			LogUtils.e(e);
		}

	}

	@Override
	public JSONObject onResponse(final int statusCode,
			final JSONObject response) throws Exception {
		return response;
	}

}
