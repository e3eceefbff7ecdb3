/*
 * Sends the entered pay password under the key paypwd to the validatepaypwd endpoint for checking.
 * onResponse returns null, so the outcome has to come from the response code rather than from a
 * returned value.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

/**
 * 功能描述：校验支付密码
 */
public class CheckPaypwdProtocol extends JsonProtocol{

    private String payPwd;
    public CheckPaypwdProtocol(MainActivityProxy mFrame, String payPwd) {
        super(mFrame);
        this.payPwd=payPwd;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put("paypwd", payPwd);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getUrlToken() {
        return "validatepaypwd";
    }

    @Override
    public Object onResponse(int code, JSONObject response) {
        return null;
    }
}
