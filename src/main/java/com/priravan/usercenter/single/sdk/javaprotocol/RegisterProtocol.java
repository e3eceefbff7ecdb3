/*
 * Registers a new account against the login server. The constructor stores the password, account
 * type, login name, phone, validation code, code and source type. creatDataJson puts those values
 * into the body, and getServiceId picks the service number from the source type. onResponse builds
 * a fresh UserInfo from a CODE_OK reply and installs it in DataControl as the current user,
 * replacing any earlier one. isuPdataUserInfo and isputSign return false, and getHeardUrl points
 * at the login address.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import android.os.Build;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONObject;

public class RegisterProtocol extends JsonProtocol<UserInfo> {

	/** 服务器地址 */
	private final static String REGISTER_URL = "register";
	/** 请求字段, 登录名 */
	private static final String LOGIN_NAME = "loginName";
	/** 头部字段, 登陆密码 */
	private static final String PASSWORD = "password";
	/** 头部字段, 手机号码 */
	private static final String TELPHONE = "telphone";
	/** 头部字段, 邮箱 */
	private static final String E_MAIL = "email";
	/** 头部字段, 账号类型 */
	private static final String TYPE = "type";
	/** 上行玩家验证码与赋值名称与登入相同 */
	private static final String VALIDCODE = "validcode";
	private static final String CODE = "code";

	// 设备信息字段
	private static final String DEVICE_ID = "deviceid";
	private static final String OS = "os";
	private static final String OS_VERSION = "osversion";
	private static final String NET_TYPE = "nettype";
	private static final String APP_VERSION = "appversion";
	private static final String CHANNEL = "channel";

	// 返回字段
	/** 响应字段, token */
	private static final String USER_TOKEN = "usertoken";
	/** 响应字段, 用户id */
	private static final String UID = "uid";
	/** 响应字段, 安智币数量 */
	private static final String ANZHI_CURRENCY = "azmoney";
	/** 响应字段, 会话token */
	private static final String SESSION_TOKEN = "sessiontoken";
	private static final String REGISTTIME = "registTime";
	/** 响应字段, 是否已实名认证 */
	private static final String ISREALNAMEAUTH = "realNameAuth";

	private static final String CPTOKEN = "cptoken";
	private static final String CPTOKENURL = "cptokenUrl";
	private String loginName;
	private String pwd;
	private String type;
	private String tel;
	private String validcode;
	private String code;
	private static final String ACCOUNT = "account";

	/**
	 * 来源类型, 0 与其他取值对应不同的服务号
	 */
	private int fromType = 0;

	/**
	 * @param frame
	 *            主界面
	 * @param pwd
	 *            密码
	 * @param type
	 *            账号类型
	 * @param loginName
	 *            登录名
	 * @param tel
	 *            手机号
	 * @param validcode
	 *            验证码
	 * @param code
	 *            code
	 * @param fromType
	 *            来源类型
	 */
	public RegisterProtocol(MainActivityProxy frame, String pwd, String type,
			String loginName, String tel, String validcode, String code,
			int fromType) {
		super(frame);
		this.pwd = pwd;
		this.type = type;
		this.loginName = loginName;
		this.tel = tel;
		this.validcode = validcode;
		this.code = code;
		this.fromType = fromType;
	}

	@Override
	public void creatDataJson(JSONObject object) {
		try {
			object.put(PASSWORD, pwd);
			object.put(TYPE, type);
			object.put(LOGIN_NAME, loginName);
			object.put(TELPHONE, tel);
			object.put(VALIDCODE, validcode);
			// The literal "code" is the same key as the CODE constant.
			object.put("code", code);
		} catch (Exception e) {
			LogUtils.e(e);
		}

	}

	@Override
	public String getServiceId() {
		// fromType 0 gives "043". Any other value, such as 1 or -1, gives "038".
		return fromType == 0 ? "043" : "038";
	}

	/**
	 * Builds a device description with the IMEI, the fixed os and channel values, the OS release,
	 * the network type and the app version code. If a step throws, the error is logged and the
	 * object is returned holding the keys already put.
	 */
	protected JSONObject getDeviceJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(DEVICE_ID, SysUtils.getIMEI(mContext));
			json.put(OS, "android");
			json.put(OS_VERSION, Build.VERSION.RELEASE);
			json.put(NET_TYPE, SysUtils.getNetType(mContext));
			json.put(APP_VERSION, SysUtils.getAppVersionCode(mContext));
			json.put(CHANNEL, "anzhi");
		} catch (Exception e) {
			LogUtils.e("", e);
		}
		return json;
	}

	@Override
	public String getUrlToken() {
		return REGISTER_URL;
	}

	@Override
	public UserInfo onResponse(int statusCode, JSONObject response)
			throws Exception {
		// null is returned for any status other than CODE_OK, and also when building or storing
		// the user fails.
		UserInfo info = null;
		if (statusCode == CODE_OK) {
			try {
				info = new UserInfo();
				// Missing string fields become "" through optString, and the missing long
				// registTime becomes 0.
				info.setLoginName(response.optString(LOGIN_NAME));
				info.setUserToken(response.optString(USER_TOKEN));
				info.setTel(response.optString(TELPHONE));
				info.setPid(response.optString("pid"));
				info.setEmail(response.optString(E_MAIL));
				info.setAzmoney(response.optInt(ANZHI_CURRENCY));
				info.setSid(response.optString(SESSION_TOKEN));
				info.setRegistTime(response.optLong(REGISTTIME));
				// Login time comes from the inherited getSysTime on this device, not from the
				// reply.
				info.setLoginTime(getSysTime());
				// optBoolean accepts a JSON true or the string "true". Missing or other values
				// give false.
				info.setRealNameAuth(response.optBoolean(ISREALNAMEAUTH));
				info.setCptoken(response.optString("cptoken"));
				info.setCptokenUrl(response.optString("cptokenUrl"));
				info.setAccount(response.optString(ACCOUNT));
				info.setSessionId(response.optString("sessionId"));
				info.setSessionSign(response.optString("sessionSign"));
				// Stores the new user as current before returning, so the caller and DataControl
				// see the same object.
				DataControl.getInstance(mContext).setUserInfo(info);
			} catch (Exception e) {
				LogUtils.e("", e);
				// Any failure discards the partly filled object, so callers only need to check for
				// null.
				info = null;
			}
		}
		return info;
	}

	@Override
	public boolean isuPdataUserInfo() {
		return false;
	}

	@Override
	public boolean isputSign() {
		return false;
	}

	@Override
	public String getHeardUrl() {
		return RequestAddressUtil.getLoginUrl(mContext);
	}
}
