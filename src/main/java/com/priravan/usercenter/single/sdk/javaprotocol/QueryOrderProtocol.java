/*
 * Queries one order on the pay server by the id given at construction, sent as orderId. It returns
 * the reply data object as received, without looking at the code.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class QueryOrderProtocol extends PayJsonProtocol<JSONObject> {
    private final String ORDERID = "orderId";
    private String orderID;

    public QueryOrderProtocol(MainActivityProxy mFrame, String id) {
        super(mFrame);
        this.orderID = id;
    }

    @Override
    public void creatDataJson(JSONObject jo) {
        try {
            // A null id removes the orderId key rather than sending null.
            jo.put(ORDERID, orderID);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getUrlToken() {
        return "order/query";
    }

    @Override
    public JSONObject onResponse(int code, JSONObject data) throws Exception {
        return data;
    }

}
