/*
 * Logs in with a name and a password. The constructor clears the stored sid; creatDataJson sends
 * the password and login name; on code 200, onResponse builds a UserInfo from the decrypted reply
 * and stores it in DataControl as the current user. It turns off the user fields and session
 * values that JsonProtocol normally adds and posts to the login address instead of the user
 * address. The service id is 043 or 038, depending on fromType.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

import org.json.JSONObject;

public class LoginProtocol extends JsonProtocol<UserInfo> {

    private static final String TAG = "LoginProtocol";
    private final static String URL_TOKEN = "login";
    private final static String PASSWORD = "password";
    private final static String ACCOUNT = "account";
    private final static String LASTLOGINTIME = "lastlogintime";
    private final static String REGISTTIME = "registTime";
    private final static String IPLOCATION = "iplocation";
    private final static String LOGINTYPE = "loginType";
    private final static String ACCOUNTTYPE = "accountType";
    private final static String CPTOKEN = "cptoken";
    private final static String ISREALNAMEAUTH = "realNameAuth";
    private final static String CPTOKENURL = "cptokenUrl";

    public static final int LOGIN_NAME = 0;
    public static final int TELPHONE = 1;
    public static final int ACEMAIL = 2;
    public static final int OPEN_ACCOUNT = 3;
    public static final int OTHER = 4;
    public static final int OPEN_ACCOUNT_QQ = 5;
    public static final int OPEN_ACCOUNT_WEIBO = 6;
    public static final int OPEN_ACCOUNT_WEIXIN = 7;

    /**
     * Only zero against non-zero matters here: 0 picks service 043, any other value picks 038.
     */
    private int fromType;

    protected static final String LOGINNAME = "loginName";
    protected static final String TELEPHONE = "telphone";
    protected static final String EMAIL = "email";
    protected static final String NICK_NAME = "nickname";
    protected static final String USERTOKEN = "usertoken";
    protected static final String UID = "uid";
    protected static final String HEADURL = "headurl";
    protected static final String ANZHICURRENCY = "anzhicurrency";
    protected static final String DEVICE_ID = "deviceid";
    protected static final String SERVERID = "serverid";
    protected static final String SESSIONTOKEN = "sessiontoken";
    protected static final String TYPE = "type";

    private String mName;
    private String mPwd;

    public LoginProtocol(MainActivityProxy frame, String name, String pwd,
                         int fromType) {
        super(frame);
        // The sid in DataControl is emptied as soon as the object is built, before request() runs
        // and even if it never does.
        DataControl.getInstance(mContext).putSid("");
        mName = name;
        mPwd = pwd;
        this.fromType = fromType;
    }

    /**
     * A failed put is logged and swallowed, so the request still goes out without that field.
     */
    public void creatDataJson(JSONObject json) {
        try {
            json.put(PASSWORD, mPwd);
            json.put(LOGINNAME, mName);

        } catch (Exception e) {
            LogUtils.e(e);
        }

    }

    /**
     * No sessionId or sessionSign is sent, because the login reply is what supplies them.
     */
    public boolean isputSign() {
        return false;
    }

    /**
     * Returns null for any code other than CODE_OK. On success the new UserInfo replaces the one
     * in DataControl; its login time is the server timestamp that executePost stored just before
     * this call.
     */
    public UserInfo onResponse(int code, JSONObject data) throws Exception {
        UserInfo userInfo = null;
        if (CODE_OK == code) {
            userInfo = new UserInfo();
            userInfo.setLoginName(data.optString(LOGINNAME));
            userInfo.setUserToken(data.optString(USERTOKEN));
            userInfo.setTel(data.optString(TELEPHONE));
            userInfo.setImage(data.optString(HEADURL));
            userInfo.setEmail(data.optString(EMAIL));
            userInfo.setAzmoney(data.optInt(ANZHICURRENCY));
            userInfo.setNickname(data.optString(NICK_NAME));
            userInfo.setPid(data.optString("pid"));
            userInfo.setLoginTime(getSysTime());
            userInfo.setLastlongtime(data.optString(LASTLOGINTIME));
            userInfo.setLocation(data.optString(IPLOCATION));
            userInfo.setLoginTpye(data.optInt(ACCOUNTTYPE));
            // The sid is taken from the reply's sessiontoken field, not from a field named sid.
            userInfo.setSid(data.optString(SESSIONTOKEN));
            userInfo.setRegistTime(data.optLong(REGISTTIME));
            userInfo.setLoGinTpye(data.optInt(LOGINTYPE));
            userInfo.setRealNameAuth(data.optBoolean(ISREALNAMEAUTH));
            userInfo.setCptoken(data.optString(CPTOKEN));
            userInfo.setCptokenUrl(data.optString(CPTOKENURL));
            userInfo.setAccount(data.optString(ACCOUNT));
            userInfo.setSessionId(data.optString("sessionId"));
            userInfo.setSessionSign(data.optString("sessionSign"));
            DataControl.getInstance(mContext).setUserInfo(userInfo);
        }

        return userInfo;
    }

    @Override
    public String getServiceId() {

        return fromType == 0 ? "043" : "038";
    }

    @Override
    public boolean isCheckSid() {
        return false;
    }

    @Override
    public boolean isuPdataUserInfo() {
        return false;
    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    /**
     * Login requests use the login address in place of the user address used by the base class.
     */
    @Override
    public String getHeardUrl() {
        return RequestAddressUtil.getLoginUrl(mContext);
    }

    @Override
    protected boolean isCancelable() {
        return true;
    }

}
