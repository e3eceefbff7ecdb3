/*
 * Asks the server to claim one gift bag and keeps the outcome as a string array rather than a
 * parsed object. The constructor fixes the gift id, the first-request flag and the source, and
 * createJsonData adds them to the common body from the base request(). The overridden executePost
 * reads the claim result when the server code is 200. getData then returns that array; onResponse
 * is not called by this executePost.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.net.MarketHttpEngine;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取礼包协议
 */
public class ObtainGiftBagProtocol extends MarketJsonProtocol<Object> {
    private static final String KEY = "GET_GIFT";

    private static final String GIFT_ID = "GIFT_ID";

    /**
     * 领取成功的标记
     */
    private static final String IS_OBTAIN = "IS_OBTAIN";

    /**
     * 是否领取成功别名
     */
    private static final String IS_SUCESSFUL = "IS_SUCESSFUL";

    /**
     * 礼包剩余数量别名
     */
    private static final String SURPLUS = "SURPLUS";

    /**
     * 礼包领取的游戏唯一标识
     */
    private static final String GAME_KEY = "GAME_KEY";

    /**
     * 礼包领取时间
     */
    private static final String OBTAIN_TIME = "OBTAIN_TIME";

    /**
     * 请求间隔时间
     */
    private static final String REQUEST_INTERVAL = "REQUEST_INTERVAL";

    /**
     * 还需要继续请求的次数
     */
    private static final String REQUEST_COUNT = "REQUEST_COUNT";

    /**
     * 请求state含义
     */
    private static final String STATE = "STATE";

    /**
     * 第一次请求还是第二次请求
     */
    private static final String IS_FIRST_REQUEST = "IS_FIRST_REQUEST";

    /**
     * 错误提示语
     */
    private static final String MESSAGE = "MESSAGE";

    private static final String GAME_PKG = "GAME_PKG";
    
    private static final String FROM = "FROM";

    /*** 领取成功返回码 */
    public static final int OBTIAN_SC = 1;

    /*** 领取失败返回码 */
    public static final int OBTIAN_FAIL = 0;

    /*** 领取中返回码 */
    public static final int OBTIAN_ING = 2;

    /**
     * The layout depends on element 0. Success gives result, state, game key, obtain time and
     * remaining count. Failure gives result, state and message. Pending gives result, state,
     * interval, count and the first-request flag.
     */
    private String[] responseStr; // 0:领取结果 1:state，其余内容依领取结果而定

    private String giftId;

    /**
     * 是否首次请求
     */
    private int mIsFirstRequest;

    private int mFrom;

    public ObtainGiftBagProtocol(MainActivityProxy context, String giftId, int isFirstRequest, int from) {
        super(context);
        this.giftId = giftId;

        this.mIsFirstRequest = isFirstRequest;

        this.mFrom = from;

    }

    @Override
    public void createJsonData(JSONObject json) {
        try {
            // These keys are added after the common ones from request().
            json.put(GIFT_ID, giftId);
            json.put(IS_FIRST_REQUEST, mIsFirstRequest);
            json.put(FROM, mFrom);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public Object onResponse(String json) {
        // Returns null; executePost stores the claim outcome in responseStr instead.
        return null;
    }

    @Override
    protected String getkey() {
        return KEY;
    }

    @Override
    protected boolean isCheckSid() {
        return true;
    }

    /**
     * Uses the base mHttpEngine, so cancel(), which stops that engine, also reaches this
     * request. Only CODE is read: time, MSG and AC are not updated, and a 403 is returned
     * without the login step.
     */
    @Override
    protected int executePost(JSONObject json) {
        MarketHttpEngine httpEngine = mHttpEngine;
        String response = httpEngine.executePost(json.toString());

        // Checked after the post returns, so a cancel during the call drops the reply.
        if (httpEngine.isCanceled()) {
            return CODE_CANCELED;
        }

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responsejson = new JSONObject(response);

                mCode = responsejson.optInt(CODE);

                if (CODE_OK == mCode) {
                    // A missing field reads as 0, which is OBTIAN_FAIL; for example, a 200 reply
                    // without IS_SUCESSFUL yields ["0", state, message].
                    int is_sucessful = responsejson.optInt(IS_SUCESSFUL);
                    LogUtils.e("是否领取成功: " + is_sucessful);

                    String state = responsejson.optString(STATE);
                    LogUtils.e("state: " + state);

                    String game_key = null;
                    String request_interval = null;
                    String request_count = null;
                    String game_pkg = null;
                    int reminNum = 0;
                    // A value other than 0, 1 or 2 matches no case, so responseStr keeps its
                    // earlier value while CODE_OK is still returned.
                    switch (is_sucessful) {
                    case OBTIAN_SC:
                        game_key = responsejson.optString(GAME_KEY);
                        LogUtils.e("game_key: " + game_key);
                        
                        String obtain_time = responsejson.optString(OBTAIN_TIME);
                        LogUtils.e("obtain_time" + obtain_time);
                        
                        game_pkg = responsejson.optString(GAME_PKG);
                        reminNum = responsejson.optInt(SURPLUS);
                        LogUtils.e("game_pkg: " + game_pkg);
                        // The remaining count is stored as text; for example, 3 becomes "3".
                        responseStr = new String[] { String.valueOf(is_sucessful), state, game_key, obtain_time, String.valueOf(reminNum) };
                        break;
                    case OBTIAN_FAIL:
                        String msg = responsejson.optString(MESSAGE);
                        responseStr = new String[] { String.valueOf(is_sucessful), state, msg };
                        break;
                    case OBTIAN_ING:

                        request_interval = responsejson.optString(REQUEST_INTERVAL);
                        LogUtils.e("request_interval: " + request_interval);
                        request_count = responsejson.optString(REQUEST_COUNT);
                        LogUtils.e("request_count: " + request_count);

                        // The first-request flag comes from the constructor, not from the reply;
                        // for example, 1 gives "1" at index 4.
                        responseStr = new String[] { String.valueOf(is_sucessful), state, request_interval, request_count, String.valueOf(mIsFirstRequest) };

                        break;
                    }

                    // Returns 200 directly; mCode already holds the same value.
                    return CODE_OK;
                }

            } catch (JSONException e) {
                LogUtils.e(e);
                mCode = CODE_NONE;
            } catch (Exception e) {
                LogUtils.e(e);
            }
            // A non-200 code returns mCode, a body that is not JSON returns CODE_NONE, and
            // responseStr keeps its earlier value.
            return mCode;
        } else {
            // Same empty-reply handling as the base executePost: a network error text, an optional
            // toast, and CODE_NONE.
            mCodeDesc = "网络连接异常，请稍后重试";
            if (SysUtils.isNetworkDisabled(mContext)) {
                if (showNoNetWorkToast()) {
                    if (pluginFrame != null && pluginFrame.getCurrentPage() != null && !pluginFrame.getCurrentPage().isPauseState() && pluginFrame.getCurrentPage() instanceof ActionBarPage) {
                        pluginFrame.getCurrentPage().showToastSafe(mCodeDesc);
                    }
                }
            }
            return CODE_NONE;
        }
    }

    @Override
    public String[] getData() {
        return responseStr;
    }

}
