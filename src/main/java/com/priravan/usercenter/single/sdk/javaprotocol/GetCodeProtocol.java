/*
 * Requests a verification code for a phone number. creatDataJson sends the current session id
 * along with the login name, phone and business type passed in, and onResponse returns the
 * validcode field from the reply.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

public class GetCodeProtocol extends JsonProtocol<String> {

    /**
     * URL_TOKEN
     */
    private static final String GETCODE_URL = "getcode";

    /**
     * 当前用户的session_id
     */
    private static final String SESSIONTOKEN = "sessiontoken";

    private static final String LOGINNAME = "loginName";

    private static final String TELEPHONE = "telphone";

    private static final String TYPE = "type";

    private static final String VALID_CODE = "validcode";

    private String mLoginName ;

    private String mTel ;

    private String mType ;

    private static final String VIP = "vip";

    private int vip;

    public GetCodeProtocol(MainActivityProxy frame, String loginName, String tel, String type) {
        super(frame);
        mLoginName = loginName ;
        mTel = tel ;
        mType = type ;
    }

    @Override
    public String getUrlToken() {
        return GETCODE_URL;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            // The session id is read first. Any exception while filling, including one from this
            // lookup, is logged and leaves the remaining fields out of the request.
            json.put(SESSIONTOKEN, DataControl.getInstance(mContext).getUserInfo().getSid());
            json.put(LOGINNAME, mLoginName);
            json.put(TELEPHONE, mTel);
            json.put(TYPE, mType);
        } catch (Exception e) {
            LogUtils.e("", e);
        }
    }

    @Override
    public String onResponse(int code, JSONObject response) throws Exception {
        // The reply code is not checked here, unlike in GetEmailCodeProtocol. A reply without
        // validcode yields an empty string, not null.
        String s = null;
        try {
            s = response.optString(VALID_CODE);
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return s;
    }

}
