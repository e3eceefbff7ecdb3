/*
 * Submits a real-name check. creatDataJson puts the constructor's name under "realName" and the ID
 * number under "cerNum", and getUrlToken supplies "realNameAuth". onResponse ignores the code and
 * body and always returns null, so callers get no parsed result.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

/**
 * 实名认证接口
 *
 */
public class IdentityVerificationProtocol extends JsonProtocol  {

	private static final String URL_TOKEN = "realNameAuth";
	private static final String REALNAME = "realName";
	private static final String IDENTITYCODE = "cerNum";
	private String identityCode;
	private String realName;
	
	public IdentityVerificationProtocol(MainActivityProxy frame, String realName, String identityCode) {
		super(frame);
		this.realName = realName;
		this.identityCode = identityCode;
	}

	@Override
	public void creatDataJson(JSONObject object) {
		// Errors from put are logged, not rethrown.
		try {
			object.put(REALNAME, realName);
			object.put(IDENTITYCODE, identityCode);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
	public Object onResponse(int code, JSONObject object) throws Exception {
		return null;
	}

	
}
