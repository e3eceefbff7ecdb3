/*
 * Requests one page of the user's coupons, filtered by the use flag and an order amount. It turns
 * the reply into a CertificateBean holding the total count, the illustration URL and one
 * CertificateInfo per listed coupon. Amount fields arrive as integers, and several of them are
 * scaled by 100 into floats while parsing.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.CertificateBean;
import com.priravan.usercenter.single.sdk.item.CertificateInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取礼券列表
 */
public class GetCertifiInfoProtocol extends PayJsonProtocol<CertificateBean> {

    public static final String PAGE = "page";
    public static final String PAGESIZE = "pageSize";
    public static final String USE = "use";

    /**
     * These values are compared against each coupon's showStatus. A state equal to UBABLE makes
     * onResponse read the extra time and order fields.
     */
    public static final int ABLE = 3;
    public static final int UBABLE = 4;
    private static final String APPUSERAPPCOUPONLIST = "appUserAppCouponList";
    private static final String COUPONCOUNT = "couponCount";
    private static final String COUPONNAME = "couponName";
    private static final String USEENDTIME = "useEndTime";
    private static final String USESTARTTIME = "useStartTime";
    private static final String COUPONAMOUNT = "couponAmount";
    private static final String RESIDUALAMOUNT = "couponAmount";
    private static final String ARTIFICIALTIME = "artificialTime";
    private static final String AUTOMATICTIME = "automaticTime";
    private static final String COUPONURL = "couponUrl";
    private static final String APPDOMAINREMARK = "appDomainRemark";
    private static final String LOCKAMOUNT = "lockAmount";
    private static final String STATUS = "showStatus";
    private static final String SHOWSFULLMINUS = "showSfullMinus";
    private static final String SYSTIME = "sysTime";
    private static final String COUPONID = "couponId";
    private static final String FULLMINUSAMOUNT = "fullMinusAmount";
    private static final String AVAILABLEAMOUNT = "availableAmount";
    private static final String PRIORITY = "priority";
    private static final String PRIORITYCODE = "priorityCode";
    private static final String ORDERAMT = "orderAmt";
    private static final String ORDERID = "orderId";
    /**
     * Sent as the use parameter, and also copied into every parsed coupon as its source.
     */
    private int serchType;
    private int page;
    private int size;
    private int orderAmt;
    public static final int GAMEABLE = 1;
    public static final int GAMEUNABLE = 2;

    public GetCertifiInfoProtocol(MainActivityProxy mPage, int serchType, int page, int size, int orderAmt) {
        super(mPage);
        this.serchType = serchType;
        this.page = page;
        this.size = size;
        this.orderAmt = orderAmt;
    }

    @Override
    public String getUrlToken() {
        return "coupon/query/list";
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put(PAGE, page);
            json.put(USE, serchType);
            json.put(PAGESIZE, size);
            json.put(ORDERAMT, orderAmt);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public CertificateBean onResponse(int code, JSONObject response) throws Exception {
        CertificateBean bean = new CertificateBean();
        try {
            List<CertificateInfo> date = new ArrayList<CertificateInfo>();
            // The count is taken from couponCount as sent and is not derived from the length of
            // the returned list.
            int acount = response.optInt(COUPONCOUNT);
            String url = response.optString(COUPONURL);
            // A missing coupon list gives an empty string, so the JSONArray constructor throws.
            // The catch then returns the bean with none of its fields set, because the setters run
            // only after the loop.
            JSONArray array = new JSONArray(response.optString(APPUSERAPPCOUPONLIST));
            for (int i = 0; i < array.length(); i++) {
                CertificateInfo info = new CertificateInfo();
                JSONObject object = new JSONObject(array.optString(i));
                info.setSource(this.serchType);
                info.setId(object.optLong(COUPONID));
                info.setName(object.optString(COUPONNAME));
                info.setUseEndTime(object.optLong(USEENDTIME));
                info.setUseStartTime(object.optLong(USESTARTTIME));
                // Divides by 100f, so a couponAmount of 1250 becomes a face value of 12.5.
                // lockAmount and availableAmount are scaled the same way, while balance and
                // fullMinusAmount are stored unscaled.
                info.setFaceValue(object.optInt(COUPONAMOUNT) / 100f);
                info.setUsableRange(object.optString(APPDOMAINREMARK));
                info.setLockAmount(object.optInt(LOCKAMOUNT) / 100f);
                info.setBalance(object.optInt(RESIDUALAMOUNT));
                info.setState(object.optInt(STATUS));
                info.setExplain(object.optString(SHOWSFULLMINUS));
                info.setSysTime(object.optLong(SYSTIME));
                info.setFullMinusAmount(object.optInt(FULLMINUSAMOUNT));
                info.setAvailableAmount(object.optInt(AVAILABLEAMOUNT) / 100f);
                info.setPriority(object.optString(PRIORITY));
                info.setPriorityCode(object.optInt(PRIORITYCODE));
                // Only coupons in the UBABLE state get automaticTime, artificialTime and orderId
                // read; for other states these setters are not called.
                if (info.getState() == UBABLE) {
                    info.setAutomaticTime(object.optLong(AUTOMATICTIME));
                    info.setArtificialTime(object.optLong(ARTIFICIALTIME));
                    info.setOrderId(object.optString(ORDERID));
                }
                date.add(info);
            }
            bean.setCount(acount);
            bean.setCertificateList(date);
            bean.setCertificateIllustrateUrl(url);
            return bean;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Reached only after an exception. It returns the unfilled bean rather than null, so this
        // method returns a bean on both paths.
        return bean;
    }
}
