/*
 * Sends a JSONArray of content ids, given at construction, to the message server's operation log
 * endpoint under the key idStrs. Nothing comes back, since onResponse returns null for every code.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.MessageInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageOperationLogProtocol extends MsgAndNoticeJavaProtocol<List<MessageInfo>> {
    private static final String UID = "uid";
    private static final String CONTENTID = "idStrs";
    private static final String URL_TOKEN = "msg/operationLog";
    /**
     * Put into the request as passed in; its entries are not checked here.
     */
    private JSONArray mContentIds;


    public MessageOperationLogProtocol(MainActivityProxy mFrame, JSONArray contentId) {
        super(mFrame);
        mContentIds = contentId;
    }

    @Override
    public void creatDataJson(JSONObject jo) {
        try {
            jo.put(CONTENTID, mContentIds);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    public List<MessageInfo> onResponse(int code, JSONObject jo) throws Exception {
        return null;
    }
}
