/*
 * Builds a market request that carries one caller-supplied JSON object, RSA-encrypted, under the
 * KEY_UCEXT_INFO key; the reply is ignored.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.content.Context;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.util.RSACryption;

import org.json.JSONObject;

public class SubExtInfoProtocol extends MarketJsonProtocol {

    private JSONObject dbInfo;

    public SubExtInfoProtocol(Context context, JSONObject dbInfo) {
        super(context);
        this.dbInfo = dbInfo;
    }

    @Override
    public void createJsonData(JSONObject job) {
        try {
            // If serializing or encrypting throws, the error is only logged and DB_INFO is left
            // out of the request.
            job.put("DB_INFO", RSACryption.rsaEncrypt(dbInfo.toString()));
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected String getkey() {
        return "KEY_UCEXT_INFO";
    }

    @Override
    public Object onResponse(String json) {
        return null;
    }

}
