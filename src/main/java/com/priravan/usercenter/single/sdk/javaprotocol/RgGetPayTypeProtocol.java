/*
 * Fetches the recharge entry data under "order/enter/recharge" with an empty request body. It
 * returns the raw reply unchanged, whatever the status code, and leaves all parsing to the caller.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class RgGetPayTypeProtocol extends
		PayJsonProtocol<JSONObject> {
	public RgGetPayTypeProtocol(MainActivityProxy mFrame) {
		super(mFrame);
	}
	@Override
	public String getUrlToken() {
		return "order/enter/recharge";
	}

	@Override
	public void creatDataJson(JSONObject object) {
	}

	@Override
	public JSONObject onResponse(final int statusCode,
			final JSONObject response) throws Exception {
		return response;
	}

}
