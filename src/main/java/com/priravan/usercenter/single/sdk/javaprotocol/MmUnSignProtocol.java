/*
 * Asks the pay server to terminate the agreement for the fixed method and channel values, and
 * hands back the reply data object unchanged.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class MmUnSignProtocol extends PayJsonProtocol {
    private final String METHODNUM = "methodNum";
    private final String CHANNELNUM = "channelNum";

    public MmUnSignProtocol(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public void creatDataJson(JSONObject json) throws Exception {
        json.put(METHODNUM, "ZFB");
        json.put(CHANNELNUM, "ZFB_MM");
    }

    @Override
    public String getUrlToken() {
        return "agreement/terminate";
    }

    @Override
    public JSONObject onResponse(int code, JSONObject data) throws Exception {
        // Returned as is without checking code, so callers must inspect the object themselves.
        return data;
    }
}
