/*
 * Requests one page of VIP gift bags for a package and turns the reply into a list of GiftbagInfo
 * objects. The constructor keeps the page values, and createJsonData adds them to the common body
 * that MarketJsonProtocol.request builds. On a 200 reply the base class calls onResponse, which
 * passes the DATA text to getGiftlist. A 403 reply can send the current page to login, because
 * isCheckSid returns true.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取vip礼包列表页面请求接口
 */
public class GetVIPGiftBagsProtocol extends MarketJsonProtocol<List<GiftbagInfo>>{
    
    public static final int TYPE_CAN_RECEIVE = 1;
    public static final int TYPE_CANNT_RECEIVE = 2;
    /**
     * Sent as the KEY field through getkey().
     */
    public final static String UC_GIFT_LIST = "UC_VIP_GIFT_LIST";
    private String LIST_INDEX_START = "LIST_INDEX_START";
    private String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
    private String VIP_GIFT_TYPE = "VIP_GIFT_TYPE";

    private String pageName;
    private int startIndex, size;
    private int type;

    public GetVIPGiftBagsProtocol(MainActivityProxy context, String pageName ,int startIndex , int size, int type) {
        super(context);
        this.pageName = pageName;
        this.startIndex = startIndex;
        this.size = size;
        this.type = type;
    }

    @Override
    protected boolean isCheckSid() {
        return true;
    }

    @Override
    public void createJsonData(JSONObject json) {
        try {
            // These are added after the common fields. An exception here is only logged, and
            // request() still posts the body.
            json.put(LIST_INDEX_START, startIndex);
            json.put(LIST_INDEX_SIZE, size);
            json.put(PACKAGENAME, pageName);
            json.put(VIP_GIFT_TYPE, type);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    protected String getkey() {
        return UC_GIFT_LIST;
    }

    @Override
    public List<GiftbagInfo> onResponse(String json) {
        // Stays null, so the caller gets null for unparsable reply JSON or for any failure inside
        // getGiftlist.
        List<GiftbagInfo> list = null;
        try {
            JSONObject object = new JSONObject(json);
            String arrJson = object.optString(DATA);
            list = getGiftlist(arrJson);
        } catch (Exception e) {
            LogUtils.e(e); 
        } 
        return list;
    }
    public List<GiftbagInfo> getGiftlist(String arrJson) {
        // optString gives an empty string for a missing DATA field, so a reply without DATA also
        // ends as null.
        if (TextUtils.isEmpty(arrJson)) {
            return null;
        }else {
            // This is stored before parsing, so the last gift time is updated even when a row
            // fails and null is returned. The value is the TIMESTAMP that the base executePost
            // read from this same reply.
            DataControl.getInstance(mContext).putLastGiftTime(getTime());
            List<GiftbagInfo> list = new ArrayList<>();
            try {
                JSONArray allarrArray = new JSONArray(arrJson);
                for (int i = 0; i < allarrArray.length(); i++) {
                    // Each row is itself a JSON array. optString yields its text, which is parsed
                    // again, and a row that is not an array throws.
                    JSONArray array = new JSONArray(allarrArray.optString(i));
                    GiftbagInfo info = new GiftbagInfo();
                    // Fields are read by fixed position. The opt getters give 0 or an empty string
                    // for a missing position, so a short row still produces an item.
                    info.setGiftId(array.optLong(0));
                    info.setGiftIcon((array.optString(1)));
                     
                    info.setGiftName(array.optString(2));
                    info.setPackageName(array.optString(3));
                    info.setStartime_st(array.optString(4));
                    info.setEndtime_st(array.optString(5));
                    info.setStatus(array.optString(6));
                    info.setRemainNumber(array.optInt(7));
                    info.setReserveCount(array.optInt(8));
                    info.setStatusValue(array.optInt(9));

                    info.setAllNumber(array.optInt(10));
                    info.setAppSize(array.optLong(11));
                    info.setAppVersionCode(array.optInt(12));

                    settime(info, array.optString(14));
                    info.setAid(array.optLong(15));
                    info.setGameDownloadUrl(array.optString(16));

                    info.setAppName(array.optString(17));
                    info.setAppVersionName(array.optString(18));
                    // The game icon reuses the gift icon from position 1.
                    info.setGameIcon(info.getGiftIcon());

                    info.setActivationKey(array.optString(23));
                    info.setGiftBagLevel(array.optInt(25));
                  
                    list.add(info);
                }
            } catch (Exception e) {
                LogUtils.e(e);
                // One bad row discards every row already parsed.
                return null;
            }   
            return list;
        }

    }
    private void settime(GiftbagInfo info, String timestamp) {
    }
}
