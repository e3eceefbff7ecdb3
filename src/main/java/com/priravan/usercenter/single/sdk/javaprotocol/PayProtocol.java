/*
 * Sends a payment for one order to the pay server's consume endpoint and returns the reply data
 * unchanged. creatDataJson copies the payment fields from the PaymentItem and adds the chosen
 * method and the channels PayControl.getPayChannels gives for it. It also adds the optional card
 * info, plus the installed state and version code of the package named by PayControl.Ali_PAGENAME.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.item.PaymentItem;

import org.json.JSONObject;

public class PayProtocol extends PayJsonProtocol<JSONObject> {
    private static final String PAYPWD = "payPwd";
    private static final String ORDERID = "orderId";
    private static final String METHODNUM = "methodNum";
    private static final String AZBAMOUNT = "azbAmount";
    private static final String COUPONIDS = "couponIds";
    private static final String COUPONAMOUNT = "couponAmount";
    private static final String RMBAMOUNT = "rmbAmount";
    private static final String CHANNELS = "channels";
    private static final String ORDERDESC = "orderDes";
    private static final String ZFBVERSION = "zfbVersion";
    private static final String ZFBEXISTS = "zfbExists";
    private static final String CHANNELHINT = "channelHint";
    private static final String CARDINFO = "cardInfo";
    private PaymentItem item;
    private String payType;
    /**
     * Stays null when the three-argument constructor is used. put with null then leaves cardInfo
     * out of the request entirely.
     */
    private JSONObject cardInfo;

    public PayProtocol(MainActivityProxy mFrame, PaymentItem item, String payType) {
        super(mFrame);
        this.item = item;
        this.payType = payType;
    }

    public PayProtocol(MainActivityProxy mFrame, PaymentItem item, String payType, JSONObject cardInfo) {
        super(mFrame);
        this.item = item;
        this.payType = payType;
        this.cardInfo = cardInfo;
    }

    @Override
    public void creatDataJson(JSONObject jo) {
        // item must be non-null. If any getter or put throws, the catch logs it and the request
        // keeps only the fields put before that point, in this order.
        try {
            jo.put(PAYPWD, item.getPayPwd());
            jo.put(ORDERID, item.getOrderId());
            // payType feeds both methodNum and the channels lookup below, so the two always come
            // from the same value.
            jo.put(METHODNUM, payType);
            jo.put(AZBAMOUNT, item.getUseAzb());
            jo.put(COUPONIDS, item.getArray());
            jo.put(COUPONAMOUNT, item.getCerNum());
            jo.put(RMBAMOUNT, item.getMoney());
            jo.put(CARDINFO, cardInfo);
            jo.put(ORDERDESC, item.getDesc());
            jo.put(ZFBVERSION, getAliVer());
            jo.put(ZFBEXISTS, getAliPayState());
            jo.put(CHANNELHINT, item.getChannelHint());
            jo.put(CHANNELS, PayControl.getPayChannels(payType));
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getUrlToken() {
        return "order/pay/consume";
    }

    @Override
    public JSONObject onResponse(int code, JSONObject data) throws Exception {

        return data;

    }

}
