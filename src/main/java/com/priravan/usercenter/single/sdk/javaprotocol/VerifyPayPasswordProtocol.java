/*
 * Sends the pay password with a flag for whether pay-password use is switched on, plus the login
 * name looked up at build time; the reply is discarded.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

public class VerifyPayPasswordProtocol extends JsonProtocol<Object>{
	private static final String LOGINNAME = "loginName";
	private String paypwd;//支付密码
	private boolean paypwdStatus;//判断是否是開通支付業務

	public VerifyPayPasswordProtocol(MainActivityProxy frame,String Verifypaypwd,boolean paypwdStatus) {
		super(frame);
		this.paypwd = Verifypaypwd;
		this.paypwdStatus = paypwdStatus;
	}

	@Override
	protected boolean isCheckSid() {
		return true;
	}
	
	@Override
	public String getUrlToken() {
		return "managepaypwd";
	}

	@Override
	public Object onResponse(int what, JSONObject json) throws Exception {
		return null;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		try {
			// If this lookup throws, the exception is logged and neither paypwd nor isUsePaypwd is
			// written.
			json.put(LOGINNAME, DataControl.getInstance(mContext).getUserInfo().getLoginName());
			json.put("paypwd", paypwd);
			// The boolean goes out as an integer: true becomes 1 and false becomes 0.
			json.put("isUsePaypwd", paypwdStatus?1:0);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

}
