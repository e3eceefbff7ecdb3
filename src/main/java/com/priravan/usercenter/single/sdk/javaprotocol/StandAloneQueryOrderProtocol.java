/*
 * Queries the state of one consume order by id. The body holds the order id and the current
 * PayControl token, and the raw reply is returned unchanged.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.PayControl;

import org.json.JSONObject;

public class StandAloneQueryOrderProtocol extends
		PayJsonProtocol<JSONObject> {
	private final String ORDERID = "orderId";
	private final String TOKEN = "token";
	private String orderID;

	public StandAloneQueryOrderProtocol(MainActivityProxy mFrame, String orderID) {
		super(mFrame);
		this.orderID = orderID;
	}

	@Override
	public void creatDataJson(JSONObject object) {
		try {
			// A null orderID makes put drop the key, so the request then carries only the token.
			object.put(ORDERID, orderID);
			object.put(TOKEN, PayControl.getToKen());
		} catch (Exception e) {
			LogUtils.e(e);
		}

	}

	@Override
	public String getUrlToken() {
		return "dj/order/query";
	}

	@Override
	public JSONObject onResponse(final int statusCode,
			final JSONObject response) throws Exception {
		return response;
	}

}
