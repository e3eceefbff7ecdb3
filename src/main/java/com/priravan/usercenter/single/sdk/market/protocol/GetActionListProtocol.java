/*
 * Sends a paged action-list request and turns the reply into ActionInfo objects. createJsonData
 * writes the constructor's start index, page size and request type. onResponse parses only when
 * getCode() equals CODE_OK. It reads DATA as positional arrays, one per action, and copies the
 * reply-level TMS and AC values onto each entry. It returns null when the code is not OK, DATA is
 * absent or the text is not JSON.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.ActionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetActionListProtocol extends MarketJsonProtocol<List<ActionInfo>> {
	public static final String LIST_INDEX_START = "LIST_INDEX_START";
	public static final String LIST_INDEX_SIZE = "LIST_INDEX_SIZE";
	public static final String KEY = "ACTIVITY_LIST";
	private static final String SPECIAL_TYPE = "SPECIAL_TYPE";
	/**
	 * These defaults are always replaced, since the only constructor assigns all three fields.
	 */
	private int mStartIndex = 0;
	private int mSize = 10;
	private int mRequestType = 1;

	public GetActionListProtocol(MainActivityProxy context, int startindex,
			int size , int requestType) {
		super(context);
		this.mStartIndex = startindex;
		this.mSize = size;
		this.mRequestType = requestType ;
	}

	@Override
	public void createJsonData(JSONObject object) {
		// A failed put is swallowed without logging, so that field is simply left out of the
		// request.
		try {
			object.put(LIST_INDEX_START, mStartIndex);
			object.put(LIST_INDEX_SIZE, mSize);
			object.put(SPECIAL_TYPE, mRequestType);
		} catch (Exception e) {
		}
	}

	@Override
	protected boolean isCheckSid() {
		return true;
	}

	@Override
	protected String getkey() {
		return KEY;
	}

	@Override
	public List<ActionInfo> onResponse(String jsonString) {
		List<ActionInfo> list = null;
		if (getCode() == CODE_OK) {
			try {
				JSONObject json = new JSONObject(jsonString);
				JSONArray listarray = json.optJSONArray("DATA");
				if(listarray == null){
					return list ;
				}
				list = new ArrayList<ActionInfo>();
				for (int i = 0; i < listarray.length(); i++) {
					// If an element is not an array, arr is null and the first arr.opt call
					// throws; the catch below then returns the entries already added.
					JSONArray arr = listarray.optJSONArray(i);

					ActionInfo ainfo = new ActionInfo();
					// Times are multiplied by 1000, so a TMS of 1500 becomes 1500000; a missing
					// value gives 0.
					ainfo.setTms((1000 * ( json.optLong("TMS"))));
					ainfo.setAc(json.optString("AC"));
					ainfo.setActId(arr.optLong(0));
					ainfo.setActionName(arr.optString(1));
					ainfo.setImageWifiUrl(arr.optString(2));
					ainfo.setImage3GUrl(arr.optString(2));
					ainfo.setActUrl(arr.optString(3));
					ainfo.setStateCode(arr.optInt(4));
					ainfo.setState(arr.optString(5));
					ainfo.setIconUrl(arr.optString(6));
					ainfo.setBeginTime((1000 * ( arr.optLong(7))));
					ainfo.setEndTime((1000 * ( arr.optLong(8))));
					list.add(ainfo);
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		return list;
	}
}
