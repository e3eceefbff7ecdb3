/*
 * Asks the pay service for the unread coupon count since the last-check time stored in
 * DataControl. It saves the returned count there and refreshes the frame's popup.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

public class GetCerNumProtocol extends PayJsonProtocol {
    public GetCerNumProtocol(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put("lastTime", DataControl.getInstance(mContext).getLastCerTime());
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public Object onResponse(int code, JSONObject response) {
        if (response != null) {
            LogUtils.e("礼券 数量" + response);
            // optInt gives 0 when count is missing, so such a reply resets the stored count to 0.
            // A null response changes nothing and skips the refresh.
            DataControl.getInstance(mContext).putCerNum(response.optInt("count"));
            mFrame.refreshPop();
        }
        return null;
    }

    @Override
    public String getUrlToken() {
        return "coupon/count/unread";
    }
}
