/*
 * Sends a pay-password change: the current login name is looked up when the JSON is built, then
 * the new value goes under newPaypwd and the old one under paypwd; the reply is discarded.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

public class UpdatePasswordProtocol extends JsonProtocol<String>{
	private static final String LOGINNAME = "loginName";
	private String newpassword;
	private String oldpassword;

	public UpdatePasswordProtocol(MainActivityProxy frame,String newpassword, String oldpassword) {
		super(frame);
		this.newpassword = newpassword;
		this.oldpassword = oldpassword;
	}

	@Override
	protected boolean isCheckSid() {
		return true;
	}
	
	@Override
	public String getUrlToken() {
		return "modifypaypwd";
	}

	@Override
	public String onResponse(int what, JSONObject json) throws Exception {
		return null;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		try {
			// loginName is written first, so if the user lookup throws, the exception is logged
			// and neither password key is added.
			json.put(LOGINNAME, DataControl.getInstance(mContext).getUserInfo().getLoginName());
			json.put("newPaypwd", newpassword);
			json.put("paypwd", oldpassword);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

}
