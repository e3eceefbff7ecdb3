/*
 * Fetches the content of a single notice by id. The id is wrapped in a one-element ids array and
 * sent along with a receive type, and onResponse returns the first object of the reply's data
 * array.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetOnlineNoticeInfoProtocol extends MsgAndNoticeJavaProtocol<JSONObject> {

    private final String IDS = "ids";

    private final String RECEIVETYPE = "receiveType";

    private long noticeID;

    private int isOnline;

    public final static int NOTICE_COMMON = 1;

    public final static int NOTICE_ACTION = 2;
    
    public final static int NOTICE_H5GAME = 3;

    public final static int ONLINE = 1;

    public final static int UN_ONLINE = 0;

    public GetOnlineNoticeInfoProtocol(MainActivityProxy mFrame, long noticeID, int isonline) {
        super(mFrame);
        this.noticeID = noticeID;
        this.isOnline = isonline;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        JSONArray array = new JSONArray();
        array.put(noticeID);
        try {
            json.put(IDS, array);
            json.put(RECEIVETYPE, isOnline);
        } catch (Exception e) {
            LogUtils.e(e);
        }

    }

    @Override
    public String getUrlToken() {
        return "noticeContent";
    }

    @Override
    public JSONObject onResponse(int code, JSONObject response) throws Exception {
        if (code == CODE_OK && response != null) {
            try {
                JSONArray array = new JSONArray(response.optString("data"));
                // An empty data array returns null. A missing or non-array data field throws, is
                // logged, and also ends in null, as does any non-OK code or a null response.
                if (array == null || 0 == array.length()) {
                    return null;
                } else {
                    // Only element 0 is used, matching the single id sent; any further entries are
                    // ignored.
                    return new JSONObject(array.optString(0));
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return null;
    }
}
