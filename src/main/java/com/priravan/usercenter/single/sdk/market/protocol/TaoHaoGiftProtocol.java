/*
 * Requests a gift code for one gift from the market server. createJsonData sends the gift ID and a
 * source value under the GET_GIFT_AMOYNO key. onResponse turns the JSON reply into a three-element
 * string array holding the success flag, the state and the game key. It returns null for an empty
 * or unparsable reply.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class TaoHaoGiftProtocol extends MarketJsonProtocol<String[]> {

    private long giftId;
    /**
     * Holds the last parsed array, and onResponse returns this same instance, so the caller and
     * this object share it.
     */
    private String[] responseStr;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 0;
    private static final String KEY = "GET_GIFT_AMOYNO";
    private static final String GIFT_ID = "GIFT_ID";
    private static final String IS_SUCESSFUL = "IS_SUCESSFUL";
    private static final String STATE = "STATE";
    private static final String GAME_KEY = "GAME_KEY";
    private int mFrom;
    private static final String FROM = "FROM";

    public TaoHaoGiftProtocol(MainActivityProxy context, long gift_id, int from) {
        super(context);
        this.giftId = gift_id;
        mFrom = from;
    }

    @Override
    public void createJsonData(JSONObject job) {
        try {
            job.put(GIFT_ID, giftId);
            job.put(FROM, mFrom);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public String[] onResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            int is_sucessful;
            String state;
            String gameKey;
            JSONObject jobj = new JSONObject(response);
            // Missing fields do not throw: optInt gives 0 and optString gives an empty string, so
            // a reply without IS_SUCESSFUL yields "0" as the first element instead of an error.
            is_sucessful = jobj.optInt(IS_SUCESSFUL);
            state = jobj.optString(STATE);
            gameKey = jobj.optString(GAME_KEY);
            LogUtils.e("\u662f\u5426\u9886\u53d6\u6210\u529f: " + is_sucessful);
            responseStr = new String[]{String.valueOf(is_sucessful), state, gameKey};
            return responseStr;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }
}
