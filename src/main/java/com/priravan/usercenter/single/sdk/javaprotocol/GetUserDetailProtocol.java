/*
 * Fetches the signed-in user's profile and merges it into the UserInfo held by DataControl.
 * creatDataJson puts the cached login name into the request body, and getUrlToken supplies
 * "queryuserinfo". onResponse copies the reply fields onto that same cached object and stores it
 * back. On any code other than CODE_OK the cached object is returned untouched, so the caller gets
 * the previous, possibly stale, profile.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.UserInfo;

import org.json.JSONObject;

public class GetUserDetailProtocol extends JsonProtocol<UserInfo> {

	private static final String URL_TOKEN = "queryuserinfo";
	private static final String LOGINNAME = "loginName";
	private static final String CANMODIFYBRITH = "canModifyBrith";
	private static final String NICKNAME = "nickname";
	private static final String SEX = "sex";
	private static final String BIRTHDAY = "birthday";
	private static final String ADDRESS = "address";
	private static final String EMAIL = "email";
	private static final String STAR = "star";
	private static final String QQ = "qq";
	private static final String HEADURL = "headurl";
	private static final String TELEPHONE = "telphone";
	private static final String VIP = "vip";
	public GetUserDetailProtocol(MainActivityProxy frame) {
		super(frame);
	}

	@Override
	public UserInfo onResponse(int code, JSONObject json) throws Exception {

		boolean isCanModifyBrith;
		UserInfo ui = DataControl.getInstance(mContext).getUserInfo();
		if (CODE_OK == code) {
			// optInt yields 0 when the key is missing or not numeric, so only an explicit 1
			// enables birthday editing; 0, 2 or an absent key all become false.
			int canModifyBrith = json.optInt(CANMODIFYBRITH);
			if (canModifyBrith == 1) {
				isCanModifyBrith = true;
			} else {
				isCanModifyBrith = false;
			}
			ui.setCanModifyBrith(isCanModifyBrith);
			ui.setLoginName(json.optString(LOGINNAME));
			ui.setImage(json.optString(HEADURL));
			ui.setNickname(json.optString(NICKNAME));
			ui.setSex(json.optInt(SEX));
			ui.setBirthday(json.optString(BIRTHDAY));
			ui.setAddress(json.optString(ADDRESS));
			ui.setEmail(json.optString(EMAIL));
			ui.setStar(json.optString(STAR));
			// The "qq" reply field is stored through setMsn.
			ui.setMsn(json.optString(QQ));
			ui.setTel(json.optString(TELEPHONE));
			ui.setVip(json.optInt(VIP));
			DataControl.getInstance(mContext).setUserInfo(ui);
		}
		return ui;
	}

	@Override
	protected boolean isCheckSid() {
		return true;
	}

	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		try {
			// This relies on a UserInfo already being cached; if getUserInfo returns null, the
			// resulting exception is only logged and the request goes out without loginName.
			json.put(LOGINNAME, DataControl.getInstance(mContext).getUserInfo().getLoginName());
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
}
