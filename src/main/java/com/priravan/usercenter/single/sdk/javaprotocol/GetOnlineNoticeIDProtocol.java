/*
 * Fetches the notice list for a given show type, with maxStartTime fixed at 0. It returns the
 * reply's data object on CODE_OK and turns off the no-network toast.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取在线消息和公告列表内容
 */
public class GetOnlineNoticeIDProtocol extends MsgAndNoticeJavaProtocol<JSONObject> {

    public static int CODE_NOTICE = 0;
    
    public static int CODE_TXTE_LINK = 1;

    private final String MAXSTARTTIME = "maxStartTime";
    
    private final String SHOWTYPE = "showType";
    
    private int type;

    public GetOnlineNoticeIDProtocol(MainActivityProxy mFrame, int type) {
        super(mFrame);
        this.type = type;
    }

    @Override
    public void creatDataJson(JSONObject json) {
        try {
            json.put(MAXSTARTTIME, 0);
            json.put(SHOWTYPE, type);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getUrlToken() {
        return "noticeListAfterSign";
    }

    @Override
    public JSONObject onResponse(int code, JSONObject response) throws Exception {
        if (code == CODE_OK) {
            try {
                // optString turns the data object back into JSON text, which is then parsed again.
                // A missing data field gives an empty string, the parse throws, and null is
                // returned after logging.
                return new JSONObject(response.optString("data"));
            } catch (JSONException e) {
                LogUtils.e(e);
            }
        }
        return null;
    }
    
    @Override
    protected boolean showNoNetWorkToast() {
    	return false;
    }
}
