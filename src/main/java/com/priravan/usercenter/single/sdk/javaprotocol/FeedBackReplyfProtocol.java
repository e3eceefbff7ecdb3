/*
 * Fetches the messages of one feedback thread from feedbackReply and maps them to ChatInfo items.
 * The body sends the thread id under gid, plus endTime, rows and isNewMessage, all fixed at
 * construction. onResponse returns null unless the code is CODE_OK. For an OK reply it returns a
 * list, keeping the items read before any parse failure; a missing feedbackList gives an empty
 * list because the resulting exception is caught.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackReplyfProtocol extends JsonProtocol<List<ChatInfo>> {
    private final String GID="gid";
    private final String ENDTIME="endTime";
    private final String ROWS="rows";
    private final String ISNEWMESSAGE="isNewMessage";
    private String groupId;
    private long endTime;
    private int rows;
    private boolean isNewMessage;

    public FeedBackReplyfProtocol(MainActivityProxy frame,String groupId,long endTime,int rows,boolean isNewMessage) {
        super(frame);
        this.groupId = groupId;
        this.endTime = endTime;
       this.rows = rows;
       this.isNewMessage = isNewMessage;
    }

    @Override
    public String getUrlToken() {
        return "feedbackReply";
    }

    @Override
    public List<ChatInfo> onResponse(int code, JSONObject response) throws Exception {
        // null is what a non-OK reply returns, which keeps it apart from an OK reply with no
        // messages, since that one yields an empty list.
        List<ChatInfo> list=null;
        JSONArray array;
        JSONObject object;
        if (code==CODE_OK) {
            list=new ArrayList<ChatInfo>();
            try {
                array = response.optJSONArray("feedbackList");
                for (int i = 0; i < array.length(); i++) {
                    object=new JSONObject(array.optString(i));
                    ChatInfo info=new ChatInfo();
                    info.setNoticeId(object.optInt("noticeId"));
                    info.setContent(object.optString("content"));
                    info.setDate(object.optLong("date"));
                    info.setPicUrl(object.optString("picUrl"));
                    info.setMinPicUrl(object.optString("minPicUrl"));
                    info.setFrom(object.optInt("from"));
                    list.add(info);
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return list;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put(GID, groupId);
            json.put(ENDTIME, endTime);
            json.put(ROWS, rows);
            // isNewMessage is sent as a JSON boolean and endTime as a number, not as strings.
            json.put(ISNEWMESSAGE, isNewMessage);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

}
