/*
 * Requests one page of the logged-in user's consumption records from record/consume/list and turns
 * the reply into RecordInfo items. The body carries the login name and app key from DataControl,
 * plus the page number and page size given to the constructor. onResponse reads the count once and
 * copies it into every item. For each record it then builds parallel lists of amounts and payment
 * labels, with one entry per non-empty money, coupon or azb amount. Parse errors are logged and
 * the items built so far are returned, so the result is never null.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.RecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询消费记录
 *
 */

public class ConsumptionRecordProtocol extends PayJsonProtocol<List<RecordInfo>> {

    private static final String COUNT = "count";

    public static final String PAGE = "page";
    
    public static final String PAGESIZE = "pageSize";
    
    private int page;
    
    private int pageSize;
    
    public static final String UID = "uid";
    
    private static final String LOGINNAME = "loginName";
    
    public ConsumptionRecordProtocol(MainActivityProxy mMainPluginFrame,int page,int pageSize) {
        super(mMainPluginFrame);
        
        this.page=page;
        this.pageSize=pageSize;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put(LOGINNAME, DataControl.getInstance(mContext).getUserInfo().getLoginName());
            json.put(PAGE, page);
            json.put(PAGESIZE, pageSize);
            json.put("appKey", DataControl.getInstance(mContext).getAppKey());
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getUrlToken() {
        return "record/consume/list";
    }

    @Override
    public List<RecordInfo> onResponse(int code, JSONObject response) throws Exception {
        List<RecordInfo> consumptionList = new ArrayList<RecordInfo>();
        try {
            // Read once and set on every record of this page; it is 0 when missing.
            int acount = response.optInt(COUNT);
            
            // result is taken as text and reparsed as an array. A missing key gives an empty
            // string, which throws and yields an empty list; a null response ends the same way.
            JSONArray array = new JSONArray(response.optString("result"));
            for (int i = 0; i < array.length(); i++) {
                // A record without moneyAmount has no methodName: "".
                String conpayName="";
                List<String> pricelist=new ArrayList<String>();
                List<String> conpayNameList=new ArrayList<String>();
                RecordInfo info = new RecordInfo();
                info.setConsumptioncount(acount);
                JSONObject object = new JSONObject(array.optString(i));
                info.setConsumptionName(object.optString("consumeTitle"));
                info.setConsumptionPrice(object.optString("totalAmount"));
                info.setConsumptionTime(object.optString("consumeTime"));
                info.setCsmazbAmount(object.optString("azbAmount"));
                info.setCouponAmount(object.optString("couponAmount"));
                info.setMoneyAmount(object.optString("moneyAmount"));
                // The list order is fixed as money, then coupon, then azb, so index i of the
                // amount list matches index i of the label list. For example, moneyAmount "6", an
                // empty couponAmount and azbAmount "4" give amounts ["6","4"] and labels
                // [methodName, the azb label].
                if (!TextUtils.isEmpty(object.optString("moneyAmount"))) {
                    pricelist.add(info.getMoneyAmount());
                    conpayName=object.optString("methodName");
                    conpayNameList.add(conpayName);
                }
                if (!TextUtils.isEmpty(object.optString("couponAmount"))) {
                    pricelist.add(object.optString("couponAmount"));
                    conpayNameList.add("礼券");
                }
                if (!TextUtils.isEmpty(object.optString("azbAmount"))) {
                    pricelist.add(object.optString("azbAmount"));
                    conpayNameList.add("安智币");
                }
                // Set the same way even when the lists hold several entries, so it reflects only
                // the money part.
                info.setPaymentMethodNum(conpayName);//支付方式有1个为设置值
                info.setConsumptionmun(pricelist);
                info.setConsumptionpayType(conpayNameList);
                consumptionList.add(info);
            }
            return consumptionList;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return consumptionList;

    }
}
