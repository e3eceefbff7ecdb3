/*
 * Asks the pay server about the agreement for the fixed method and channel values "ZFB" and
 * "ZFB_MM", and reports whether its status is 1.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class MmQueryState extends PayJsonProtocol<Boolean> {

    private String METHODNUM = "methodNum";
    private String CHANNELNUM = "channelNum";
    public MmQueryState(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public void creatDataJson(JSONObject jso) throws Exception {

        jso.put(METHODNUM,"ZFB");
        jso.put(CHANNELNUM,"ZFB_MM");
    }

    @Override
    public String getUrlToken() {
        return "agreement/query";
    }

    @Override
    public Boolean onResponse(int code, JSONObject data) throws Exception {
        // The code is ignored and only the data's status counts. A missing status reads as 0, so
        // the result is false.
        int status = data.optInt("status");

        if (status == 1){

            return true;
        }

        return false;
    }
}
