/*
 * Requests the current user's message id list from the message server and turns the reply into
 * MessageInfo objects. creatDataJson sends the maxStartTime stored for the user's account (0 when
 * none is stored), the pid and the registration time. Before parsing, onResponse stores the
 * maxStartTime returned by the server under that same account, so the next request sends it back.
 * The request and the reply handling share only this per-account value kept by DataControl.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.MessageInfo;
import com.priravan.usercenter.single.sdk.item.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageIdsListProtocol extends MsgAndNoticeJavaProtocol<List<MessageInfo>> {
    private static final String UID = "uid";
    private static final String REGISTTIME = "registTime";
    private static final String PID = "pid";
    private static final String MAXSTARTTIME = "maxStartTime";
    private static final String URL_TOKEN = "msg/getMsgIdsList";

    public MessageIdsListProtocol(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public void creatDataJson(JSONObject jo) {
        try {
            UserInfo userInfo = DataControl.getInstance(mContext).getUserInfo();
            String pid = userInfo.getPid();
            String maxStartTime = DataControl.getInstance(mContext).getMessageListMaxStartTime(userInfo.getAccount());
            // An empty stored value sends 0. A non-empty value must parse as a long, else
            // Long.valueOf throws and the catch skips pid and registTime too.
            if (!maxStartTime.equals(""))
                jo.put(MAXSTARTTIME, Long.valueOf(maxStartTime));
            else jo.put(MAXSTARTTIME, 0);
            jo.put(PID, pid);
            jo.put(REGISTTIME, DataControl.getInstance(mContext).getUserInfo().getRegistTime());
        } catch (Exception e) {
            LogUtils.e(e);
        }

    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    protected boolean showNoNetWorkToast() {
        return false;
    }

    @Override
    public List<MessageInfo> onResponse(int code, JSONObject jo) throws Exception {
        // Stays null for any code other than CODE_OK. An OK reply with a missing or empty
        // feedbackList yields an empty list instead.
        List<MessageInfo> messageInfos = null;
        if (code == CODE_OK) {
            messageInfos = new ArrayList<MessageInfo>();

            JSONObject data2Object = jo.optJSONObject("data");

            // Saved before the list is parsed, so it is kept even when entries fail. optString
            // gives "" for a missing key, which makes the next request send 0. A reply without
            // "data" makes data2Object null and this line throws out of onResponse.
            DataControl.getInstance(mContext).setMessageListMaxStartTime(DataControl.getInstance(mContext).getUserInfo().getAccount(), data2Object.optString("maxStartTime"));

            JSONArray jsonArray = data2Object.optJSONArray("feedbackList");
            if (jsonArray != null && jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {

                        // An entry that fails to parse is logged and skipped, and the rest still
                        // go into the list.
                        JSONObject messageObject = new JSONObject(jsonArray.optString(i));
                        MessageInfo messageInfo = new MessageInfo();
                        messageInfo.setId(messageObject.optString("contentId"));
                        messageInfo.setPid(DataControl.getInstance(mContext).getUserInfo().getPid());
                        // A missing status reads as 0 and so marks the message deleted.
                        messageInfo.setIs_del(messageObject.optInt("status") == 0);
                        messageInfo.setIs_read(messageObject.optInt("hasRead"));
                        messageInfo.setEnd_time(messageObject.optLong("endTime"));
                        messageInfo.setIstop(messageObject.optInt("isTop"));
                        messageInfo.setEnd_time(messageObject.optLong("endTime"));
                        // contentType 2 maps to 2; any other value, including a missing one, maps
                        // to 1.
                        messageInfo.setIs_activity_message((messageObject.optInt("contentType") == 2 ? 2 : 1));
                        messageInfo.setMessage_type(messageObject.optInt("msgType"));
                        messageInfo.setBegin_time(messageObject.optLong("startTime"));
                        messageInfo.setActivityId(messageObject.optLong("activityId"));
                        messageInfo.setSource(messageObject.optString("fromServiceid"));
                        messageInfo.setPid(DataControl.getInstance(mContext).getUserInfo().getPid());
                        messageInfo.setShow_type(messageObject.optInt("showType"));
                        messageInfo.setTitleStyle(messageObject.optString("titleStyle"));

                        messageInfos.add(messageInfo);

                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }

            }
        }
        return messageInfos;
    }
}
