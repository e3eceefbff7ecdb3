/*
 * Requests a token by sending the caller's onceStr value, and passes the whole reply JSON back
 * from onResponse untouched, leaving any field extraction and error checks to the caller.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class getTokenProtocol extends PayJsonProtocol<JSONObject>{
	private final String ONCESTR = "onceStr";
	private String onceStr;
	
	public getTokenProtocol(MainActivityProxy mFrame,String once) { 
		super(mFrame);
		onceStr = once;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		try {
			json.put(ONCESTR, onceStr);
   		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public JSONObject onResponse(int what, JSONObject json) throws Exception {
		return json;
	}

	@Override
	public String getUrlToken() {
		return "dj/order/token";
	}

}
