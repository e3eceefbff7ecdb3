/*
 * Requests the current user's VIP status and turns the reply into a new VIPInfoBean. The request
 * body stays empty, getUrlToken supplies "queryvipinfo", and isCheckSid returns true. onResponse
 * returns null for any code other than CODE_OK. Otherwise it returns a bean filled from the reply,
 * where the opt getters read missing strings as "" and missing numbers as 0.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.VIPInfoBean;

import org.json.JSONObject;

public class GetVIPInfoProtocol extends  JsonProtocol<VIPInfoBean>{
    private static final String URL_TOKEN = "queryvipinfo";
    private static final String VIPLEVEL = "viplevel";
    private static final String CZFL = "czfl";
    private static final String ISCONN = "isconn";
    private static final String ZSBJ = "zsbj";
    private static final String ZSLB = "zslb";
    private static final String ZSZF = "zszf";
    private static final String NEXTGROWTHVALUE = "nextGrowthValue";
    private static final String HASFEEDBACK = "hasFeedBack";
    private static final String GROWTHVALUE = "growthvalue";
    private static final String GROWTHVALUEURL = "growthvalueUrl";
    private static final String RECHARGEREBATEURL = "rechargeRebateUrl";
    private static final String EXCLUSIVEMARKURL = "exclusiveMarkUrl";
    private static final String EXCLUSIVEBLESSINGURL = "exclusiveBlessingUrl";
    public GetVIPInfoProtocol(MainActivityProxy frame) {
        super(frame);
    }
    @Override
    protected boolean isCheckSid() {
        return true;
    }
    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    public void creatDataJson(JSONObject json) {

    }

    @Override
    public VIPInfoBean onResponse(int code, JSONObject json) throws Exception {
        VIPInfoBean vipInfo = null;
        if (CODE_OK == code) {
            vipInfo = new VIPInfoBean();
            // A missing viplevel reads as 0, so that reply is handled as a non-member.
            int viplevel = json.optInt(VIPLEVEL);
            vipInfo.setVipLevel(viplevel);
            // Members get the four benefit strings czfl, zsbj, zszf and zslb; isconn is not set
            // from the reply.
            if (viplevel != 0) {// vip会员
                vipInfo.setCzfl(json.optString(CZFL));
                vipInfo.setZsbj(json.optString(ZSBJ));
                vipInfo.setZszf(json.optString(ZSZF));
                vipInfo.setZslb(json.optString(ZSLB));
            } else {// 不是vip
                // Non-members get only isconn, and the four benefit fields are not set from the
                // reply.
                vipInfo.setIsConn(json.optInt(ISCONN));
            }
            // Growth values and the four URLs are copied for every successful reply, whatever the
            // level.
            vipInfo.setNextGrowthValue(json.optInt(NEXTGROWTHVALUE));
            vipInfo.setHasFeedBack(json.optInt(HASFEEDBACK));
            vipInfo.setGrowthValue(json.optInt(GROWTHVALUE));
            vipInfo.setGrowthValueUrl(json.optString(GROWTHVALUEURL));
            vipInfo.setRechargeRebateUrl(json.optString(RECHARGEREBATEURL));
            vipInfo.setExclusiveMarkUrl(json.optString(EXCLUSIVEMARKURL));
            vipInfo.setExclusiveBlessingUrl(json.optString(EXCLUSIVEBLESSINGURL));
        }
        return vipInfo;
    }

}
