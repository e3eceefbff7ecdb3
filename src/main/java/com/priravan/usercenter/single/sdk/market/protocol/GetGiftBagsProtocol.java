/*
 * Requests a page of gift bags under a key chosen by the caller and parses the reply into
 * GiftbagInfo objects. The request carries the start index, size, package name and a FROM value.
 * onResponse hands the DATA text to getGiftlist, which saves the request time through DataControl
 * before reading each element as a positional array. That saved time feeds the TIMESTAMP sent by
 * GetNewGiftNumProtocol. The parse matches GetAllGiftBagsVIPListProtocol field for field; the two
 * differ in the request key and the FROM field.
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

public class GetGiftBagsProtocol extends MarketJsonProtocol<List<GiftbagInfo>> {

	/**
	 * These are key values a caller can pass to the constructor; getkey returns whatever key was
	 * passed, without checking it against these.
	 */
	public static final String GIFT_LIST = "GIFT_LIST";
	public static final String UC_GIFT_LIST = "UC_GIFT_LIST";
	public static final String UC_OTHER_GIFT_LIST = "UC_OTHER_GIFT_LIST";
	private String key;
	private String pageName;
	private int startIndex;
	private int size;
	private int mFrom;

	private static final String FROM = "FROM";
	private String LIST_INDEX_START = "LIST_INDEX_START";
	private String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";

	public GetGiftBagsProtocol(MainActivityProxy context, String key,
			String pageName, int startIndex, int size, int from) {
		super(context);
		this.key = key;
		this.pageName = pageName;
		this.startIndex = startIndex;
		this.size = size;
		this.mFrom = from;
	}

	@Override
	protected boolean isCheckSid() {
		return true;
	}

	@Override
	public void createJsonData(JSONObject object) {
		try {
			object.put(LIST_INDEX_START, startIndex);
			object.put(LIST_INDEX_SIZE, size);
			object.put("PACKAGE_NAME", pageName);
			object.put(FROM, mFrom);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	protected String getkey() {
		return key;
	}

	@Override
	public List<GiftbagInfo> onResponse(String jsonString) {
		JSONObject json;
		List<GiftbagInfo> list = null;
		try {
			json = new JSONObject(jsonString);
			String obj = json.optString("DATA");
			list = getGiftlist(obj);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return list;
	}

	public List<GiftbagInfo> getGiftlist(String json) {

		// An empty or missing DATA returns null before the time is saved, so the stored time only
		// moves when DATA has text.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// 记录最近一次请求礼包时间
		DataControl.getInstance(mContext).putLastGiftTime(getTime());

		List<GiftbagInfo> giftbagInfos = new ArrayList<GiftbagInfo>();
		try {
			JSONArray allarrArray = new JSONArray(json);
			for (int i = 0; i < allarrArray.length(); i++) {
				// optString turns a nested array back into JSON text, so elements sent either as
				// arrays or as strings parse the same way.
				JSONArray arracarray = new JSONArray(allarrArray.optString(i));
				GiftbagInfo giftbagInfo = new GiftbagInfo();
				giftbagInfo.setGiftId(arracarray.optLong(0));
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
				// Positions 11 and 12 hold the app size and version code here, while
				// GetGiftDetailsInfoProtocol reads details and valid-time text from those slots.
				giftbagInfo.setAppSize(arracarray.optLong(11));
				giftbagInfo.setAppVersionCode(arracarray.optInt(12));
				String item = arracarray.optString(14);
				settime(giftbagInfo, item);
				giftbagInfo.setAid(arracarray.optLong(15));
				giftbagInfo.setGameDownloadUrl(arracarray.optString(16));
				giftbagInfo.setAppName(arracarray.optString(17));
				giftbagInfo.setAppVersionName(arracarray.optString(18));
				giftbagInfo.setGameIcon(giftbagInfo.getGiftIcon());
				giftbagInfo.setActivationKey(arracarray.optString(23));
				giftbagInfo.setGiftBagLevel(arracarray.optInt(25));
				giftbagInfos.add(giftbagInfo);
			}
		} catch (Exception e) {
			LogUtils.e(e);
			// On any failure the whole result becomes null, discarding entries parsed before the
			// error.
			giftbagInfos = null;
		}
		return giftbagInfos;
	}

	private void settime(GiftbagInfo info, String string) {
	}

}
