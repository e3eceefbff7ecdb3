/*
 * Requests agreement signing from the pay server for the fixed method and channel values. It also
 * reports whether the package named by PayControl.Ali_PAGENAME is installed, and returns the
 * signParam string from the reply.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class MmSignProtocol extends PayJsonProtocol<String> {

    private String METHODNUM = "methodNum";
    private String CHANNELNUM = "channelNum";
    private String ZFBEXISTS = "zfbExists";
    public MmSignProtocol(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public void creatDataJson(JSONObject jso) throws Exception {

        jso.put(METHODNUM,"ZFB");
        jso.put(CHANNELNUM,"ZFB_MM");
        jso.put(ZFBEXISTS,getAliPayState());
    }

    @Override
    public String getUrlToken() {
        return "agreement/sign";
    }

    @Override
    public String onResponse(int code, JSONObject data) throws Exception {

        // optString gives "" when signParam is absent, and the code is not checked.
        return data.optString("signParam");
    }
}
