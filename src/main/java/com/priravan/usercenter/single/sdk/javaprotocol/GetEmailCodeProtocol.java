/*
 * Requests a verification code for an email address. The request carries the current session id
 * and login name from DataControl plus the email and type given to the constructor, and the
 * reply's validcode is returned only on CODE_OK.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

public class GetEmailCodeProtocol extends JsonProtocol<String> {
    
    /**
     * URL_TOKEN
     */
    private static final String GETCODE_URL = "getemailcode";

    /**
     * 当前用户的session_id
     */
    private static final String SESSIONTOKEN = "sessiontoken";

    /**
     * 当前用户的登录名
     */
    private static final String LOGINNAME = "loginName";

    /**
     * 绑定&解绑的时候传的email
     */
    private static final String EMAIL = "email";

    /**
     * 业务类型
     */
    private static final String TYPE = "type";

    /**
     * 验证码
     */
    private static final String VALID_CODE = "validcode";

    private String mType ;

    private String mEmail ;

    public GetEmailCodeProtocol(MainActivityProxy frame, String email, String type) {
        super(frame);
        mEmail = email ;
        mType = type ;
    }

    /**
     * 获取UrlToken
     */
    @Override
    public String getUrlToken() {
        return GETCODE_URL;
    }

    @Override
    public String onResponse(int code, JSONObject response) throws Exception {
        // Any code other than CODE_OK returns null, which keeps failure distinct from an OK reply
        // that merely lacks validcode; that case gives an empty string.
        if (CODE_OK == code) {
            try {
                return response.optString(VALID_CODE);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return null;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put(SESSIONTOKEN, DataControl.getInstance(mContext).getUserInfo().getSid());
            // The login name comes from the stored user rather than from the constructor. An
            // exception in either lookup is logged and stops filling, so email and type are not
            // sent.
            json.put(LOGINNAME, DataControl.getInstance(mContext).getUserInfo().getLoginName());
            json.put(EMAIL, mEmail);
            json.put(TYPE, mType);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

}
