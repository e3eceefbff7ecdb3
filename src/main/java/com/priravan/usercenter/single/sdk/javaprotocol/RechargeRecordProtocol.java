/*
 * Fetches one page of the current user's recharge history from the payment side. creatDataJson
 * sends the cached login name, the app key, and the page number and page size given to the
 * constructor. onResponse turns the reply's "result" array into RecordInfo objects. The reply's
 * total count is copied onto every record, so any element carries the overall total. Parse errors
 * are logged, and the records built before the failure are returned.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.RecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeRecordProtocol extends
		PayJsonProtocol<List<RecordInfo>> {

	private static final String COUNT = "count";
	/**
	 * page and pageSize are fixed when the object is built, so each page needs a new protocol
	 * instance.
	 */
	private int page;
	private int pageSize;
	/** 请求字段, 登陆名称 */
	private static final String LOGINNAME = "loginName";
	/** 请求字段, 当前页数 */
	public static final String PAGE = "page";
	/** 请求字段, 每页个数 */
	public static final String PAGESIZE = "pageSize";
	/** 请求字段, 用户id */
	public static final String UID = "uid";

	public RechargeRecordProtocol(MainActivityProxy mMainPluginFrame, int page, int pageSize) {
		super(mMainPluginFrame);
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public void creatDataJson(JSONObject object) {
		// Any exception here is logged, and the body keeps only the keys that were put before the
		// failure.
		try {
			object.put(LOGINNAME, DataControl.getInstance(mContext)
					.getUserInfo().getLoginName());
			object.put(PAGE, page);
			object.put(PAGESIZE, pageSize);
			object.put("appKey", DataControl.getInstance(mContext).getAppKey());
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String getUrlToken() {
		return "record/recharge/list";
	}

	@Override
	public List<RecordInfo> onResponse(final int statusCode,
			final JSONObject response) throws Exception {
		List<RecordInfo> rechargeList = new ArrayList<RecordInfo>();
		try {
			// The total comes from the reply's "count" field, not from the array length, and it
			// becomes 0 when the field is missing.
			int acount = response.optInt(COUNT);
			// "result" is read as a string and parsed again. If the field is missing, optString
			// gives "", the JSONArray constructor throws, and an empty list is returned.
			JSONArray array =new JSONArray (response.optString("result"));
			for (int i = 0; i < array.length(); i++) {
				RecordInfo info = new RecordInfo();
				info.setRechargecount(acount);
				// Each element is parsed from its string form. An element that is not an object
				// throws and ends the loop, leaving only the earlier records in the list.
				JSONObject object = new JSONObject (array.optString(i));
				info.setRecordName(object.optString("rechargeTitle"));
				info.setRecordPrice(object.optString("amount"));
				info.setAzbDisplay(object.optString("azbDisplay"));
				info.setRecordTime(object.optString("rechargeTime"));
				info.setRechargeDesc(object.optString("rechargeDesc"));
				info.setAzbCmount(object.optInt("azb"));
				String conpayName=object.optString("methodName");
				info.setPaymentMethodNum(conpayName);
				rechargeList.add(info);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return rechargeList;
	}

}
