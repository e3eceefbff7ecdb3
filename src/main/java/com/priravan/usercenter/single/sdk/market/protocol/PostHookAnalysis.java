/*
 * Uploads a caller-built batch of analysis records under POST_HOOK_MARKET_ANALYSIS together with
 * device identifiers. createJsonData places the JSONArray under DATA and adds IMEI, IMSI and MAC
 * values read through SysUtils using the base class's mContext; onResponse discards the reply and
 * returns null.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.content.Context;

import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostHookAnalysis extends MarketJsonProtocol<Object> {

    public static final String KEY = "POST_HOOK_MARKET_ANALYSIS";

    /**
     * 当前启动数
     */
    public static final String FIELD_LAUNCHED_COUNT = "LAUNCHED_COUNT";

    /**
     * 升级当天的新增启动数
     */
    public static final String FIELD_NEW_LAUNCH_COUNT = "NEW_LAUNCH_COUNT";

    /**
     * 根据地域分析，指定对应的地区
     */
    public static final String FIELD_DIRECTION = "DIRECTION";

    /**
     * hours:minute
     */
    public static final String FIELD_HOUR = "HOUR";
    public static final String FIELD_DATA = "DATA";
    public static final String FIELD_IMEI = "IMEI";
    public static final String FIELD_IMSI = "IMSI";
    public static final String FIELD_MAC = "MAC";

    /**
     * 标识来源，是刷机包捆绑安装还是市场升级
     */
    public static final String FIELD_FROM_TYPE = "FROM_TYPE";

    public static final String FIELD_CHANNEL = "CHANNEL_CODE";

    public static final String FIELD_DATE = "DATE";

    public static final String FIELD_FROM_WHO = "WHO";

    public static final String FIELD_DEVICEID = "DEVICEID";

    /**
     * 记录市场版本号
     */
    public static final String FIELD_MARKET_VER = "MARKET_VER";


    /**
     * Kept by reference and written as given; this class neither builds nor checks its entries.
     */
    private JSONArray data;

    public PostHookAnalysis(Context context, JSONArray data) {
        super(context);
        this.data = data;
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public void createJsonData(JSONObject request) {
        try {
            request.put(FIELD_DATA, data);
            // Identifiers are read at request-build time, not in the constructor, so they reflect
            // the device state when createJsonData runs.
            request.put(FIELD_IMEI, SysUtils.getIMEI(mContext));
            request.put(FIELD_IMSI, SysUtils.getIMSI(mContext));
            request.put(FIELD_MAC, SysUtils.getMAC(mContext));
            // DEVICEID gets the same SysUtils.getIMEI value as IMEI.
            request.put(FIELD_DEVICEID, SysUtils.getIMEI(mContext));
        } catch (Exception e) {
            // A failure prints a stack trace instead of going through LogUtils; keys after the
            // failing put are left out.
            e.printStackTrace();
        }
    }

    @Override
    public Object onResponse(String responseStr) {
        return null;
    }
}
