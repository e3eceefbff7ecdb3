/*
 * Posts a text message into an existing feedback thread via sendMessage, with the thread id under
 * gid and the text under content. onResponse returns null, so success can only be judged from the
 * response code.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class FeedBackSendMessageProtocol extends JsonProtocol {
    private final String GID="gid";
    private final String CONTENT="content";
    private String content;
    private String groupId;

    public FeedBackSendMessageProtocol(MainActivityProxy frame,String groupId,String content) {
        super(frame);
        this.content = content;
        this.groupId = groupId;
    }

    @Override
    public String getUrlToken() {
        return "sendMessage";
    }

    @Override
    public Object onResponse(int code, JSONObject response) throws Exception {
        return null;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            // A null groupId or content is dropped from the body, since JSONObject.put with a null
            // value removes the key.
            json.put(GID, groupId);
            json.put(CONTENT, content);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

}
