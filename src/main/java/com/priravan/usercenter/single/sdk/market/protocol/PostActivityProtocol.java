/*
 * Reports an activity event to the market under the POST_ACTIVITY key. The constructor stores an
 * activity ID, URL and error code, createJsonData writes them under ID, URL and ERROR_CODE, and
 * onResponse ignores the reply and returns null.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

/**
 * 上报激活协议
 */
public class PostActivityProtocol extends MarketJsonProtocol<Object> {
    private static final String KEY = "POST_ACTIVITY";
    private static final String ID = "ID";
    private static final String URL = "URL";
    private static final String ERROR_CODE = "ERROR_CODE";
    private static final String FROM = "FROM";

    private long mActivityId;

    private String mActivityUrl;

    private int mErrorCode;

    /**
     * The MainActivityProxy is passed straight to the base constructor as the context.
     */
    public PostActivityProtocol(MainActivityProxy context, long mActivityId, String act_url,
                                int errCode) {
        super(context);
        this.mActivityId = mActivityId;
        this.mActivityUrl = act_url;
        this.mErrorCode = errCode;
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    public void createJsonData(JSONObject request) {
        // Any put failure is only logged, leaving the request without the keys after it.
        try {
            request.put(ID, mActivityId);
            request.put(URL, mActivityUrl);
            request.put(ERROR_CODE, mErrorCode);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public Object onResponse(String responseStr) {
        return null;
    }

}
