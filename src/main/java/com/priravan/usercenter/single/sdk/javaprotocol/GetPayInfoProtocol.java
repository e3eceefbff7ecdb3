/*
 * Submits the order info and signature passed in to the order/enter/consume endpoint. It adds
 * zfbExists and zfbVersion from the inherited getAliPayState and getAliVer, and hands back the raw
 * reply.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class GetPayInfoProtocol extends PayJsonProtocol<JSONObject> {

    private final String CPSECRETSIGN = "cpSecretSign";

    private final String CPORDERINFO = "cpOrderInfo";
    
    private final String ZFBEXISTS = "zfbExists";
    
    private final String ZFBVERSION = "zfbVersion";

    private String data;

    private String md5;

    public GetPayInfoProtocol(MainActivityProxy mFrame, String data, String md5) {
        super(mFrame);
        this.data = data;
        this.md5 = md5;
    }

    @Override
    public String getUrlToken() {
        return "order/enter/consume";
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put(CPORDERINFO, data);
            json.put(CPSECRETSIGN, md5);
            json.put(ZFBEXISTS, getAliPayState());
            json.put(ZFBVERSION, getAliVer());
        } catch (Exception e) {
            LogUtils.e(e);
        }

    }

    @Override
    public JSONObject onResponse(int code, JSONObject response) throws Exception {
        // The reply is returned unparsed whatever the code, so callers must check the code and
        // fields themselves.
        return response;
    }
}
