/*
 * Builds the request that updates or sets the pay password for the logged-in user. The constructor
 * stores the SMS validation token, the new password and the mode, and creatDataJson copies them
 * into the body sent to the setpaypwd endpoint, along with the login name read from DataControl's
 * cached user info. onResponse parses nothing and yields null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

/**
 * 类名： ChangePayPasswordProtocol</br>
 * 功能：重置/设置 支付密码</br>
 */
public class ChangePayPasswordProtocol extends JsonProtocol<String> {

    private static final String LOGINNAME = "loginName";
    public static final int RESET_PAYYWD = 0;//0-更新支付密码
    public static final int SET_PAYYWD = 1;//1-设置支付密码
    private String validateToken;//短信验证值
    private String password;//支付密码
    private Integer paypwdType;//0-更新支付密码，1-设置支付密码
    
    public ChangePayPasswordProtocol(MainActivityProxy frame, String validateToken, String password, Integer paypwdType) {
        super(frame);
        this.validateToken = validateToken;
        this.password = password;
        this.paypwdType = paypwdType;
    }

    @Override
    protected boolean isCheckSid() {
        // Returning true opts this request into the base class's sid check.
        return true;
    }

    @Override
    public String getUrlToken() {
        return "setpaypwd";
    }

    @Override
    public String onResponse(int code, JSONObject response) {

        return null;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            // Reads the login name from the user info cached in DataControl, so a user must
            // already be stored there when the body is built. Any exception is only logged, which
            // can leave a partly filled body.
            json.put(LOGINNAME, DataControl.getInstance(mContext).getUserInfo().getLoginName());
            json.put("paypwd", password);
            json.put("validateToken", validateToken);
            json.put("paypwd", password);
            json.put("paypwdType", paypwdType);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

}
