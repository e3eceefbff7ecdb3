/*
 * Uses the same request shape as the after-sign notice lookup, but targets the
 * noticeContentBeforeSign endpoint. The single noticeID goes out wrapped in an "ids" array, and
 * the reply's "data" array is reduced to its first element as a JSONObject.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按公告ID获取公告内容（noticeContentBeforeSign）
 *
 */
public class GetnoticeContentBeforeSign extends MsgAndNoticeJavaProtocol<JSONObject> {
    private long noticeID;
    private final String IDS = "ids";

    public GetnoticeContentBeforeSign(MainActivityProxy mFrame, long noticeID) {
        super(mFrame);
        this.noticeID = noticeID;
    }

    @Override
    public void creatDataJson(JSONObject json) throws Exception {
        JSONArray jaIDS = new JSONArray();
        // Even a single ID is sent as an array, so the request always carries a list.
        jaIDS.put(noticeID);
        try {
            json.put(IDS, jaIDS);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getUrlToken() {
        return "noticeContentBeforeSign";
    }

    @Override
    public JSONObject onResponse(int code, JSONObject json) throws Exception {
        JSONObject item = null;
        if (CODE_OK == code) {
            if (json != null) {
                try {
                    JSONArray noticeList = new JSONArray(json.optString("data"));
                    // An empty data array returns null directly. Parse failures are logged and
                    // also end in a null result, as does any code other than CODE_OK.
                    if (noticeList == null || noticeList.length() == 0) {
                        return null;
                    }
                    item = new JSONObject(noticeList.optString(0));
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        return item;
    }

}
