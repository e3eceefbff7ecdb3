/*
 * Asks the login server whether the current session is still valid and, on success, refreshes the
 * cached user record. The request goes to the login address from RequestAddressUtil with the
 * validatelogin token, and its body holds only the check type. onResponse loads the UserInfo held
 * by DataControl and, when the code is CODE_OK, overwrites its fields from the reply and stores it
 * back. It returns that same object whatever the code, so a failed check hands back the cached
 * user unchanged.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

import org.json.JSONObject;

/**
 * 检测用户在线
 */
public class CheckUserOnlineProtocol extends JsonProtocol<UserInfo> {

    private static final String URL_TOKEN = "validatelogin";

    public final static String KEY_REGISTER = "1";
    public final static String KEY_LOGIN = "2";
    private static final String TYPE = "type";
    private static final String TELEPHONE = "telphone";
    private static final String TMAIL = "email";
    private static final String IPLOCATION = "iplocation";
    private static final String LASTLOGINTIME = "lastlogintime";
    private static final String SESSIONTOKEN = "sessiontoken";
    private static final String USERTOKEN = "usertoken";
    private static final String CPTOKEN = "cptoken";
    private static final String CPTOKENURL = "cptokenUrl";
    private static final String LOGINNAME = "loginName";
    private static final String ACCOUNTTYPE = "accountType";
    private static final String REGISTTIME = "registTime";
    private static final String LOGINTYPE = "loginType";
    private static final String ACCOUNT = "account";
    private static final String ISREALNAMEAUTH = "realNameAuth";

    /**
     * If the caller passes null, JSONObject.put with a null value removes the key, so the body
     * then carries no type field at all.
     */
    private String type = null;

    /**
     * @param frame
     * @param type  校验类型，KEY_REGISTER 或 KEY_LOGIN
     */
    public CheckUserOnlineProtocol(MainActivityProxy frame, String type) {
        super(frame);
        this.type = type;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put(TYPE, type);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getHeardUrl() {
        // Overrides the address so this check is sent to the login URL that RequestAddressUtil
        // gives for this context.
        return RequestAddressUtil.getLoginUrl(mContext);
    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    public UserInfo onResponse(int code, JSONObject response) throws Exception {
        UserInfo info = DataControl.getInstance(mContext).getUserInfo();
        if (code == CODE_OK) {
            // optString returns an empty string for a missing key, so an OK reply lacking a field
            // blanks the cached value instead of keeping the old one. optInt, optLong and
            // optBoolean likewise fall back to 0 or false.
            String UserToken = response.optString(CheckUserOnlineProtocol.USERTOKEN);
            String loginname = response.optString(CheckUserOnlineProtocol.LOGINNAME);
            info.setLastlongtime(response.optString(LASTLOGINTIME));
            info.setLocation(response.optString(IPLOCATION));
            info.setUserToken(UserToken);
            info.setLoginName(loginname);
            // The login time comes from getSysTime rather than from the reply.
            info.setLoginTime(getSysTime());
            info.setPid(response.optString("pid"));
            info.setTel(response.optString(TELEPHONE));
            info.setEmail(response.optString(TMAIL));
            info.setLoginTpye(response.optInt(ACCOUNTTYPE));
            info.setSid(response.optString(SESSIONTOKEN));
            info.setSid(response.optString(SESSIONTOKEN));
            info.setRegistTime(response.optLong(REGISTTIME));
            info.setLoGinTpye(response.optInt(LOGINTYPE));
            info.setRealNameAuth(response.optBoolean(ISREALNAMEAUTH));
            info.setCptoken(response.optString(CPTOKEN));
            info.setCptokenUrl(response.optString(CPTOKENURL));
            info.setAccount(response.optString(ACCOUNT));
            info.setSessionId(response.optString("sessionId"));
            info.setSessionSign(response.optString("sessionSign"));
            // Writes the updated record back, so later requests that read the login name or sid
            // from DataControl see the refreshed session.
            DataControl.getInstance(mContext).setUserInfo(info);
        }
        return info;
    }

}
