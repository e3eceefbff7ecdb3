/*
 * Requests a page of strategy entries under a caller-chosen key and keeps the parsed StrategyInfo
 * list on the instance. createJsonData sends the start index, the size and a fixed MORE_TYPE of 1.
 * onResponse fills infos and count, which getData and getCount return afterwards, so those two
 * reflect the last reply handled.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.common.util.LogUtils;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.StrategyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetStrategyProtocal extends MarketJsonProtocol<Object> {
	private List<StrategyInfo> infos;
	private int count;

	public static final String SOFT_ARNF_LIST = "SOFT_ARNF_LIST";
	public static final String RECOMMEND_NEWS_LIST = "RECOMMEND_NEWS_LIST";
	public static final String MORE_TYPE = "MORE_TYPE";
	public static final String LIST_INDEX_START = "LIST_INDEX_START";
	public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	private int startIndex;
	private int size;
	public String mKey;

	public GetStrategyProtocal(MainActivityProxy context, String key,
			int startindex, int size) {
		super(context);
		this.startIndex = startindex;
		this.size = size;
		mKey = key;
	}

	@Override
	protected String getkey() {
		return mKey;
	}

	@Override
	public Object onResponse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String obj = json.optString("DATA");
			// If DATA is missing, new JSONArray on the empty string throws before infos is
			// replaced, so the previous list is returned, or null on the first reply.
			JSONArray allarrArray = new JSONArray(obj);
			// count is set from the length of DATA before any item is parsed, so it can exceed the
			// list size if parsing stops partway.
			count = allarrArray.length();
			infos = new ArrayList<StrategyInfo>();
			for (int i = 0; i < allarrArray.length(); i++) {
				// A non-array element gives null, and parseOneItem then throws, leaving only the
				// entries added so far.
				JSONArray arracarray = allarrArray.optJSONArray(i);
				infos.add(parseOneItem(arracarray));
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return infos;
	}

	@Override
	public List<StrategyInfo> getData() {
		return infos;
	}

	private StrategyInfo parseOneItem(JSONArray arr) {
		StrategyInfo info = new StrategyInfo();
		info.setId(arr.optString(0));
		info.setTitle(arr.optString(1));
		info.setUrl(arr.optString(2));
		info.setContent(arr.optString(3));
		info.setBrowseNumber(arr.optString(4));
		info.setTime(arr.optString(5));
		// App details are attached only when position 6 is an array; otherwise the StrategyInfo
		// gets no app info.
		JSONArray appinfoarr = arr.optJSONArray(6);
		AnzhiAppInfo appinfo = new AnzhiAppInfo();
		if (appinfoarr != null) {
			appinfo.setAid(appinfoarr.optLong(0));
			appinfo.setGameIcon(appinfoarr.optString(1));
			appinfo.setAppName(appinfoarr.optString(2));
			appinfo.setAppStars(appinfoarr.optInt(3));
			appinfo.setAppSize(appinfoarr.optInt(4));
			appinfo.setGameDownloadUrl(appinfoarr.optString(5));
			appinfo.setPackageName(appinfoarr.optString(6));
			appinfo.setAppVersionCode(appinfoarr.optInt(7));
			info.setAppinfo(appinfo);
		}
		return info;
	}

	@Override
	public void createJsonData(JSONObject object) {
		try {
			object.put(LIST_INDEX_START, startIndex);
			object.put(LIST_INDEX_SIZE, size);
			object.put(MORE_TYPE, 1);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public int getCount() {
		return count;
	}
}
