/*
 * Sends a phone-binding change in the same shape as the email variant: telphone, code, validcode
 * and type are written to the JSONObject, the reply is discarded, and getSource reports a
 * class-wide source value.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class UpdateBindTelProtocol extends JsonProtocol<String> {

    public static final String TELPHONE = "telphone";
    public static final String CODE = "code";
    public static final String VALIDCODE = "validcode";
    public static final String TYPE = "type";
    public static final String SESSIONTOKEN = "sessiontoken";
    private String mTel;
    private String mCode;
    private String mValidCode;
    private String mType;
    public static int VIPBIND = 1;
    public static int NOVIPBIND=2;
    /**
     * Static and non-final, so one value is shared by every instance and read by getSource at call
     * time; it starts at 0 until some caller assigns it.
     */
    public static  int source=0;

    private static final String URL = "updatebindtel";

    public UpdateBindTelProtocol(MainActivityProxy frame, String tel, String code, String validcode, String type) {
        super(frame);
        mTel = tel;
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
        // Order matters only on failure: an exception logged here stops the remaining keys from
        // being written.
        try {
            json.put(TELPHONE, mTel);
            json.put(CODE, mCode);
            json.put(VALIDCODE, mValidCode);
            json.put(TYPE, mType);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
     @Override
     public int getSource(){
         return source;
     }

}
