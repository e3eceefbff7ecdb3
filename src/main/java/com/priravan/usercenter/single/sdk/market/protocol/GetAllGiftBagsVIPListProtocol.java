/*
 * Requests a page of gift bags for one package and parses the reply into GiftbagInfo objects.
 * createJsonData sends the start index, size and package name. onResponse passes the DATA text to
 * getGiftlist, which records the request time through DataControl and then reads each DATA element
 * as a positional array. GetNewGiftNumProtocol later sends that stored time as TIMESTAMP. The
 * result is null when DATA is empty, the reply is not JSON or any element fails to parse.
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

public class GetAllGiftBagsVIPListProtocol extends MarketJsonProtocol<List<GiftbagInfo>> {

	public static final String UC_GIFT_LIST = "UC_ALL_GIFT_VIP_LIST";
	private String pageName;
	private int startIndex;
	private int size;
	private String LIST_INDEX_START = "LIST_INDEX_START";
	private String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	public GetAllGiftBagsVIPListProtocol(MainActivityProxy context,String pageName,int startIndex,int size) {
		super(context);
		this.pageName = pageName;
		this.startIndex = startIndex;
		this.size = size;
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
			// The pageName constructor argument is what goes out as PACKAGE_NAME.
			object.put("PACKAGE_NAME", pageName);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	@Override
	protected String getkey() {
		return UC_GIFT_LIST;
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

		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// 记录最近一次请求礼包时间
		DataControl.getInstance(mContext).putLastGiftTime(getTime());

		List<GiftbagInfo> giftbagInfos = new ArrayList<GiftbagInfo>();
		try {
			JSONArray allarrArray = new JSONArray(json);
			for (int i = 0; i < allarrArray.length(); i++) {
				// Each element may be a nested array or a string holding array text; optString
				// yields JSON text for both.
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
				giftbagInfo.setAppSize(arracarray.optLong(11));
				giftbagInfo.setAppVersionCode(arracarray.optInt(12));
				String item = arracarray.optString(14);
				settime(giftbagInfo, item);
				giftbagInfo.setAid(arracarray.optLong(15));
				giftbagInfo.setGameDownloadUrl(arracarray.optString(16));
				giftbagInfo.setAppName(arracarray.optString(17));
				giftbagInfo.setAppVersionName(arracarray.optString(18));
				// The game icon is not read from the reply; it reuses the gift icon from position
				// 1.
				giftbagInfo.setGameIcon(giftbagInfo.getGiftIcon());
				giftbagInfo.setActivationKey(arracarray.optString(23));
				giftbagInfo.setGiftBagLevel(arracarray.optInt(25));
				giftbagInfos.add(giftbagInfo);
			}
		} catch (Exception e) {
			LogUtils.e(e);
			// Any failure drops the entries already parsed, so the caller gets null rather than a
			// partial list.
			giftbagInfos = null;
		}
		return giftbagInfos;
	}

	private void settime(GiftbagInfo info, String string) {
	}

}
