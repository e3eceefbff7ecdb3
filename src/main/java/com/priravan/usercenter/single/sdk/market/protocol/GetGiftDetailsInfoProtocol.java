/*
 * Requests the full details of one gift bag by id and builds a single GiftbagInfo from the reply.
 * DATA here is one positional array, not a list. After position 10 its layout differs from the
 * list protocols: details, valid time, usage and range text sit at 11 to 14, the app name at 15,
 * the app id at 20 and the download URL at 21.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGiftDetailsInfoProtocol  extends MarketJsonProtocol<GiftbagInfo>{

  private static final String GIFT_ID="GIFT_ID";
  private static final String FROM="FROM"; 
  private static final String key = "GIFT_DETAIL_COMPLETE";
  private long gift_id;
  private int mFrom;
  public GetGiftDetailsInfoProtocol(MainActivityProxy context,long gift_id,int from) {
    super(context);
    this.gift_id = gift_id;
    this.mFrom=from;
  }

  @Override
  public void createJsonData(JSONObject object) {
    try {
      object.put(GIFT_ID, gift_id);
      object.put(FROM,mFrom);
    } catch (Exception e) {
      LogUtils.e(e);
    }
  }

  @Override
  protected String getkey() {
    return key;
  }

  @Override
  protected boolean isCheckSid() {
    return true;
  }

  @Override
  public GiftbagInfo onResponse(String jsonString) {
    GiftbagInfo giftbagInfo = null;
    if(TextUtils.isEmpty(jsonString)){
      return null;
    }
    try {
      JSONObject json = new JSONObject(jsonString);
      // A missing DATA gives an empty string, which new JSONArray rejects, so the method returns
      // null.
      String obj = json.optString("DATA");
      JSONArray arracarray = new JSONArray(obj);
      giftbagInfo = new GiftbagInfo();
      giftbagInfo.setGiftId((arracarray.optLong(0)));
      giftbagInfo.setGiftIcon(arracarray.optString(1));
      giftbagInfo.setGiftName(arracarray.optString(2));
      giftbagInfo.setPackageName(arracarray.optString(3));
      giftbagInfo.setStartime_st(arracarray.optString(4));
      giftbagInfo.setEndtime_st(arracarray.optString(5));
      giftbagInfo.setStatus(arracarray.optString(6));
      giftbagInfo.setRemainNumber(arracarray.optInt(7));
      giftbagInfo.setReserveCount(arracarray.optInt(8));
      int vstatu = arracarray.optInt(9);
      giftbagInfo.setStatusValue(vstatu);
      giftbagInfo.setAllNumber(arracarray.optInt(10));
      giftbagInfo.setGiftdetails(arracarray.optString(11));
      giftbagInfo.setValidTime(arracarray.optString(12));
      giftbagInfo.setUseMethod(arracarray.optString(13));
      giftbagInfo.setUseRange(arracarray.optString(14));
      giftbagInfo.setAppName(arracarray.optString(15));
      giftbagInfo.setAid(arracarray.optLong(20));
      giftbagInfo.setGameDownloadUrl(arracarray.optString(21));
      giftbagInfo.setActivationKey(arracarray.optString(26));
      // The activation key and level sit at 26 and 28, not at 23 and 25 as in the list replies.
      giftbagInfo.setGiftBagLevel(arracarray.optInt(28));
    } catch (Exception e) {
      LogUtils.e(e);
      // Any parse error discards the half-filled object, so callers see either null or an entry
      // read through to position 28.
      giftbagInfo = null;
    }
    return giftbagInfo;
  }
}
