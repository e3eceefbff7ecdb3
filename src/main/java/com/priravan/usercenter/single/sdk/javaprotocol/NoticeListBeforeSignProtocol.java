/*
 * Fetches notices from the message server, always asking from start time 0 with showType 0. It
 * returns the first contentId not already in the id list from DataControl.getNoticeIds. The result
 * is -1 when the code is not OK, the list is empty, every id is known, or parsing fails. The
 * stored ids are parsed once, cached in array and reused by later checks on the same object.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListBeforeSignProtocol extends MsgAndNoticeJavaProtocol {

    private static int CODE_NOTICE = 0;
    private static int CODE_TXTE_LINK = 1;

    private static final String MAXSTARTTIME = "maxStartTime";
    private final String SHOWTYPE = "showType";

    private static final String URL_TOKEN = "noticeListBeforeSign";

    public NoticeListBeforeSignProtocol(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public void creatDataJson(JSONObject jo) {
        try {
            jo.put(MAXSTARTTIME, 0);
            jo.put(SHOWTYPE, CODE_NOTICE);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    public Long onResponse(int code, JSONObject jo) throws Exception {
        if (code != CODE_OK)
            return (long) -1;

        try {
            // Parsing through optString turns a missing "data" or "feedbackList" into "", which
            // the constructor rejects; the catch then gives -1.
            JSONObject data2Object = new JSONObject(jo.optString("data"));
            JSONArray jsonArray = new JSONArray(data2Object.optString("feedbackList"));
            if (jsonArray == null || jsonArray.length() == 0)
                return (long) -1;
            // The server's order decides which notice wins: the first unknown id returns at once.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject messageObject = new JSONObject(jsonArray.optString(i));
                long noticeId = messageObject.optLong("contentId");
                if (checkId(noticeId))
                    return noticeId;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return (long) -1;
    }

    /**
     * Filled lazily by checkId and kept afterwards, so ids stored after the first parse are not
     * seen by this object.
     */
    private JSONArray array;

    private boolean checkId(long id) {
        try {
            if (array == null) {
                String noticeIds = DataControl.getInstance(mContext).getNoticeIds();
                // With no stored ids every notice counts as new. array stays null, so the store is
                // read again on the next call.
                if (TextUtils.isEmpty(noticeIds)) {
                    return true;
                }
                array = new JSONArray(noticeIds);
            }
            if (array == null || array.length() == 0)
                return true;
            for (int i = 0; i < array.length(); i++) {
                if (id == array.getLong(i))
                    return false;
            }
            return true;
        } catch (Exception e) {
            // A failure reading or parsing the stored ids also treats the id as new.
            LogUtils.e(e);
        }
        return true;
    }
}
