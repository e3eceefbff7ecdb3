/*
 * Loads one page of the user's own feedback threads from myfeedback, sending only currentPage in
 * the body. onResponse maps each myFeedbackList entry to a FeedBackInfo. It returns null when the
 * code is not CODE_OK or the list is missing or empty, so callers must treat null as nothing to
 * show. An entry that fails to parse is logged and skipped while the rest are kept.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.FeedBackInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackMineProtocol extends JsonProtocol<List<FeedBackInfo>> {

    private String CURRENTPAGE="currentPage";
    private int currentpage;
    public FeedBackMineProtocol(MainActivityProxy frame, int currentpage) {
        super(frame);
        this.currentpage=currentpage;
    }

    @Override
    public String getUrlToken() {
        return "myfeedback";
    }

    @Override
    protected boolean isCheckSid() {
        // Returning true opts this request into the base class's sid check.
        return true;
    }
    
    @Override
    public List<FeedBackInfo> onResponse(int code, JSONObject response) throws Exception {
        List<FeedBackInfo> list = new ArrayList<FeedBackInfo>();
        if (code == CODE_OK) {
            JSONArray array = response.optJSONArray("myFeedbackList");
            if (array == null || array.length() == 0) {
                list = null;
            } else {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json;
                    try {
                        json = new JSONObject(array.optString(i));
                        FeedBackInfo info = new FeedBackInfo();
                        info.setContent(json.optString("content"));
                        // The feedback id is taken from the gid field, the same key the reply and
                        // send-message requests use to name a thread.
                        info.setFid(json.optString("gid"));
                        info.setState(json.optInt("state"));
                        info.setStateDesc(json.optString("status"));
                        info.setSendTime(json.optLong("date"));
                        list.add(info);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        } else {
            list = null;
        }

        return list;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put(CURRENTPAGE, currentpage);
        } catch (Exception e) {
            LogUtils.e(e);
        }

    }


}
