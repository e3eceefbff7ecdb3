/*
 * Reloads the logged-in user's profile from the login server and merges it into the UserInfo
 * cached in DataControl. The request carries only the cached login name. On a CODE_OK reply,
 * onResponse overwrites a fixed set of fields on that same cached object and stores it back. On
 * any other status the cached object is returned unchanged. The overrides make isCheckSid return
 * true, point getHeardUrl at the login address, and make showNoNetWorkToast return false.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

import org.json.JSONObject;

public class RefreshUserInfoProtocol extends JsonProtocol<UserInfo> {

	/** url token */
	private final static String URL_TOKEN = "refreshuserinfo";
	/**请求字段, 登陆名 */
	private final static String LOGINNAME = "loginName";
	// ----------------- 返回字段 --------------------------
	/** 响应字段, 是否设置了支付密码 */
	private static final String ISPAYPWD = "ispaypwd";
	/** 响应字段, 支付密码是否开启 */
	private static final String ISONPAYPWD="paypwdStatus";
	/** 响应字段, 用户类型 */
	private static final String TYPE = "type";
	/** 响应字段, 电话号码 */
	private static final String TELEPHONE = "telphone";
	/** 响应字段, 会话token */
	private static final String SESSIONTOKEN = "sessiontoken";
	/** 响应字段, QQ */
	private static final String QQ = "qq";;
	/** 响应字段, 头像地址 */
	private static final String HEADURL = "headurl";
	/** 响应字段, 邮箱 */
	private static final String EMAIL = "email";
	/** 响应字段, 昵称 */
	private static final String NICKNAME = "nickname";
	/** 响应字段, 生日 */
	private static final String BIRTHDAY = "birthday";
	/** 响应字段, 是否可以修改生日 */
	private static final String CANMODIFYBRITH = "canModifyBrith";
	/** 响应字段, 玩家vip信息 */
	private static final String VIP = "vip";
	/** 响应字段, 玩家礼包 */
	private static final String GIFTBAGNUM = "packages";
	/** 响应字段, 玩家的安智币数 */
	private static final String AZMONEY = "azmoney";
	/** 响应字段, 玩家礼包token */
	private static final String GIFTTOKEN = "coupons";
	/** 响应字段, 玩家全部礼包token */
	private static final String AllGIFTTOKEN = "allcoupons";
	/** 响应字段, 玩家全部礼包 */
	private static final String ALLGIFTBAGNUM = "allpackages";

	private static final String LOGINTYPE = "loginType";
	private static final String EMAIL_ENCRYPT = "email_encrypt";
	private static final String TELEPHONE_ENCRYPT = "telphone_encrypt";
	private static final String POINTS = "points";
	private static final String LEVEL = "level";
	private static final String GROWTHVALUE = "growthvalue";
	private static final String HONOR = "honor";
	private static final String TIME = "time";
	public RefreshUserInfoProtocol(MainActivityProxy frame) {
		super(frame);
	}
	@Override
	public void creatDataJson(JSONObject object) {
		// If reading the cached login name throws, the error is logged and the body goes out
		// without loginName.
		try {
			object.put(LOGINNAME, DataControl.getInstance(mContext)
					.getUserInfo().getLoginName());
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
	public UserInfo onResponse(int statusCode, JSONObject response)
			throws Exception {
		// info is the cached instance itself, so the setters below change the shared object even
		// before setUserInfo runs. No catch wraps these setters, so an exception in them leaves
		// onResponse.
		UserInfo info = DataControl.getInstance(mContext).getUserInfo();
		if (CODE_OK == statusCode) {
			// Flags map 1 to true and any other value to false, including a missing field, which
			// optInt reads as 0. For example, canModifyBrith = 2 gives false.
			info.setCanModifyBrith(response.optInt(CANMODIFYBRITH) == 1);
			info.setHasPayPwd(response.optInt(ISPAYPWD) == 1);
			// "type" and "loginType" are separate reply fields, stored by the two distinct setters
			// setLoginTpye and setLoGinTpye.
			info.setLoginTpye(response.optInt(TYPE));
			info.setImage(response.optString(HEADURL));
			info.setTel(response.optString(TELEPHONE));
			info.setAzmoney(response.optInt(AZMONEY));
			info.setVip(response.optInt(VIP));
			info.setMsn(response.optString(QQ));
			info.setLoGinTpye(response.optInt(LOGINTYPE));
			info.setEmail(response.optString(EMAIL));
			// The login name is overwritten from the reply. A reply without loginName sets it to
			// "", and the next creatDataJson then sends that value.
			info.setLoginName(response.optString(LOGINNAME));
			info.setPayPwdOpen(response.optInt(ISONPAYPWD)==1);
			info.setNickname(response.optString(NICKNAME));
			info.setBirthday(response.optString(BIRTHDAY));
			info.setVipGrowthValue(response.optInt(GROWTHVALUE));
			// Writes the updated object back through DataControl so the refreshed profile is kept
			// as the current user.
			DataControl.getInstance(mContext).setUserInfo(info);
		}
		return info;
	}

	/**
	 * Returns the key name "email_encrypt", not any user value.
	 */
	public static String getEmailEncrypt() {
		return EMAIL_ENCRYPT;
	}
	@Override
	protected boolean isCheckSid() {
		return true;
	}

	@Override
	public String getHeardUrl() {
		return RequestAddressUtil.getLoginUrl(mContext);
	}
	@Override
	protected boolean showNoNetWorkToast() {
		return false;
	}

}
