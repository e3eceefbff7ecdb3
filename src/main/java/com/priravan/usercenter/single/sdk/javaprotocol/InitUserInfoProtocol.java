/*
 * Sends the phone number given to the constructor, together with the cached login name, to
 * "initUserInfo". The reply is discarded, and onResponse always returns null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

/**
 * 初次修改个人信息,要找到用户名
 */

public class InitUserInfoProtocol extends JsonProtocol {
	private static final String URL_TOKEN = "initUserInfo";
	private final String TEL = "telphone";
	private final String ACCOUNT = "loginName";
	private String tel;

	public InitUserInfoProtocol(MainActivityProxy mFrame,String tel) {
		super(mFrame);
		this.tel = tel;

	}

	@Override
	public void creatDataJson(JSONObject json) throws Exception {
		// Nothing is caught here, unlike the other request builders, so a failure from put or from
		// the cached UserInfo lookup propagates out of creatDataJson.
		json.put(TEL, tel);
		json.put(ACCOUNT, DataControl.getInstance(mContext).getUserInfo().getLoginName());
	}

	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
	public Object onResponse(int code, JSONObject json) throws Exception {
		return null;
	}

}
