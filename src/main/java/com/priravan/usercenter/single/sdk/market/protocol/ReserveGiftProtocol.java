/*
 * Sends a gift reservation request, the gift ID and a reserve state, under GIFT_RESERVE and turns
 * the reply into a two-element array. onResponse reads IS_SUCCESS as an int and the DATA array
 * into a GiftbagInfo, returning {success, info}; it returns null when the reply is empty or cannot
 * be parsed. Each successful parse is also kept in the responseStr field.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReserveGiftProtocol extends MarketJsonProtocol<Object[]> {

    private static final String KEY = "GIFT_RESERVE";

    private static final String GIFT_ID = "GIFT_ID";

    private static final String RESERVE_STATE = "RESERVE_STATE";

    private static final String IS_SUCCESS = "IS_SUCCESS";

    private long giftId;

    private int state;

    /**
     * Holds the last array built by onResponse, despite its name; it is overwritten on each
     * successful parse.
     */
    private Object[] responseStr;

    public static final int STATE_FAIL = 0;

    public static final int STATE_SUCCESS = 1;

    public ReserveGiftProtocol(MainActivityProxy context, int state, long giftId) {
        super(context);
        this.state = state;
        this.giftId = giftId;
    }

    @Override
    public void createJsonData(JSONObject request) {
        try {
            request.put(GIFT_ID, giftId);
            request.put(RESERVE_STATE, state);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public Object[] onResponse(String responseStr) {
        Object[] result = null;
        if (!TextUtils.isEmpty(responseStr)) {
            try {
                JSONObject temp = new JSONObject(responseStr);

                // optInt yields 0 when IS_SUCCESS is missing, the same value as STATE_FAIL.
                int is_sucessful = temp.optInt(IS_SUCCESS);
                LogUtils.e("是否成功: " + is_sucessful);
                // getJSONArray throws when DATA is missing or not an array, so the method returns
                // null even though IS_SUCCESS was read.
                JSONArray datas = temp.getJSONArray("DATA");

                GiftbagInfo info = new GiftbagInfo();
                // The text of a JSONArray is never empty (an empty one prints "[]"), so this block
                // always runs; missing positions take the optString and optInt defaults.
                if (!TextUtils.isEmpty(datas.toString())) {
                    info.setStartime_st(datas.optString(0));
                    info.setEndtime_st(datas.optString(1));
                    info.setStatus(datas.optString(2));
                    info.setRemainNumber(datas.optInt(3));
                    info.setReserveCount(datas.optInt(4));
                    info.setStatusValue(datas.optInt(5));
                    info.setAllNumber(datas.optInt(6));
                }
                // Element 0 is the boxed int success flag and element 1 the GiftbagInfo, for
                // example {1, info}.
                this.responseStr = new Object[]{is_sucessful, info};
                result = this.responseStr;
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return result;
    }

}
