/*
 * Submits the login name together with the password, phone number and both codes held in an
 * AuthCodeInfo, and on success writes the returned validateToken back into that same object, so
 * the caller reads the result from the shared AuthCodeInfo rather than from onResponse, which
 * returns null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.AuthCodeInfo;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class TelCheckProtocol extends JsonProtocol<String>{
	private static final String LOGINNAME = "loginName";
	private AuthCodeInfo info;
	
	public TelCheckProtocol(MainActivityProxy frame, AuthCodeInfo info) {
		super(frame);
		this.info = info;
	}

	@Override
	public String getUrlToken() {
		return "validatetelandpwd";
	}

	@Override
	public String onResponse(int what, JSONObject json) throws Exception {
		// Only an HTTP 200 reply updates the token; any other status leaves the earlier value in
		// place.
		if(what == HttpURLConnection.HTTP_OK){
			info.setmValidateToken(json.optString("validateToken"));
		}
		return null;
	}

	@Override
	protected boolean isCheckSid() {
		return true;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		try {
			json.put(LOGINNAME, DataControl.getInstance(mContext).getUserInfo().getLoginName());
			json.put("password", info.getLoginPwd());
			json.put("telphone", info.getTel());
			json.put("code", info.getCode());
			json.put("validcode", info.getValidCode());
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

}
