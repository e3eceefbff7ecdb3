/*
 * Fetches message contents for a JSON array of ids. creatDataJson sends the ids together with the
 * current user's pid, and onResponse turns the reply's data array into MessageInfo items. The
 * no-network toast is turned off for this request.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageContentProtocol extends MsgAndNoticeJavaProtocol<List<MessageInfo>> {
    private final static String URL_TOKEN = "msg/getMsgContent";

    private static final String IDS = "idStrs";
    private static final String UID = "uid";
    private static final String PID = "pid";
    private JSONArray array;

    public MessageContentProtocol(MainActivityProxy frame, JSONArray array) {
        super(frame);
        this.array = array;
    }

    @Override
    public void creatDataJson(JSONObject json) {
         try {
         // The array is put as it is, so the ids reach the server as a JSON array and not as a
         // joined string.
         json.put(IDS, array);
         json.put(PID, DataControl.getInstance(mContext).getUserInfo().getPid());
         } catch (Exception e) {
         LogUtils.e(e);
         }

    }

    @Override
    public String getUrlToken() {
        return URL_TOKEN;
    }

    @Override
    public List<MessageInfo> onResponse(int code, JSONObject data) throws Exception {
        List<MessageInfo> mInfos = null;
        if (code == CODE_OK) {
            mInfos = new ArrayList<MessageInfo>();
            String sResult = data.optString(DATA);
            JSONArray array = new JSONArray(sResult);
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // Each element is parsed on its own, so a bad element is logged and
                        // skipped while the others are kept.
                        JSONObject jsonObject = new JSONObject(
                                array.optString(i));
                        MessageInfo info = new MessageInfo();
                        info.setId(jsonObject.optString("contentId"));
                        info.setTitle(jsonObject.optString("title"));
                        info.setSummary(jsonObject.optString("summary"));
                        info.setDetail(jsonObject.optString("content"));
                        info.setDetail_url(jsonObject.optString("url"));
                        mInfos.add(info);
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
        return mInfos;
    }

    @Override
    protected boolean showNoNetWorkToast() {
        return false;
    }

}
