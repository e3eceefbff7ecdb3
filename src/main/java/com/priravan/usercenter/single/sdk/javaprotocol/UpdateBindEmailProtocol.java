/*
 * Sends an email-binding change: the constructor stores email, code, validcode and type,
 * creatDataJson writes them under the public key constants, and onResponse discards the reply by
 * returning null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class UpdateBindEmailProtocol extends JsonProtocol<String> {

    public static final String EMAIL = "email";
    public static final String CODE = "code";
    public static final String VALIDCODE = "validcode";
    public static final String TYPE = "type";
    public static final String SESSIONTOKEN = "sessiontoken";
    private String mEmail;
    private String mCode;
    private String mValidCode;
    private String mType;

    private static final String URL = "updatebindemail";

    /**
     * Values are kept as given with no checks; a null argument later leaves its key out, since
     * org.json removes a key put with null.
     */
    public UpdateBindEmailProtocol(MainActivityProxy frame, String email, String code, String validcode, String type) {
        super(frame);
        mEmail = email;
        mCode = code;
        mValidCode = validcode;
        mType = type;
    }

    @Override
    public String getUrlToken() {
        return URL;
    }

    @Override
    public String onResponse(int what, JSONObject json) throws Exception{
        return null;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        // Each put can fail on its own; the first exception is logged and the keys after it are
        // not written.
        try {
            json.put(EMAIL, mEmail);
            json.put(CODE, mCode);
            json.put(VALIDCODE, mValidCode);
            json.put(TYPE, mType);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

}
