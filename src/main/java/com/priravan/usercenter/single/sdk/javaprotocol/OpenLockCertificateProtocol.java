/*
 * Sends an order id to the pay server's coupon unlock endpoint. The reply becomes an
 * UnlockSuccessBean holding status and tip, plus couponIds only when status is 1.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.UnlockSuccessBean;

import org.json.JSONObject;

public class OpenLockCertificateProtocol extends PayJsonProtocol<UnlockSuccessBean> {
    private String id;
    private static final String ORDERID = "orderId";
    private static final String STATUS = "status";
    private static final String TIP = "tip";
    private static final String COUPONIDS = "couponIds";

    public OpenLockCertificateProtocol(MainActivityProxy mPage, String id) {
        super(mPage);
        this.id = id;
    }

    @Override
    public String getUrlToken() {
        return "coupon/unlock";
    }

    @Override
    public void creatDataJson(JSONObject jo) {
        try {
            jo.put(ORDERID, id);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }


    @Override
    public UnlockSuccessBean onResponse(int code, JSONObject data) throws Exception {

        try {
            UnlockSuccessBean bean = new UnlockSuccessBean();
            // code is not used. Missing fields read as 0 and "", so a reply without status yields
            // status 0 and no couponIds.
            int status = data.optInt(STATUS);
            String tip = data.optString(TIP);
            if (status == 1) {
                String couponIds = data.optString(COUPONIDS);
                bean.setCouponIds(couponIds);
            }
            bean.setStatus(status);
            bean.setTip(tip);
            return bean;
        } catch (Exception e) {
            // Only an exception leads to null; otherwise a bean is returned for any status.
            LogUtils.e(e);
        }
        return null;
    }

}
