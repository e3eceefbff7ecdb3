/*
 * Downloads the VIP growth configuration and records each level's minimum growth value in
 * DataControl. The request body is left empty. The reply's vipGrowthConfig string is parsed as a
 * JSON array whose entries 1 to 5 map by index to VIP levels 1 to 5; entry 0 and anything past
 * index 5 are skipped. The return value is only a status: "" once the loop finishes, and null when
 * the array is empty or an entry has a blank memo.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.util.TextUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVIPGrowthValueProtocol extends JsonProtocol<String> {
	private static final String GETVIPGROWTHVALUE = "getVIPGrowthValue";
	private static final int VIP1MINGROWTHVALUE = 1;
	private static final int VIP2MINGROWTHVALUE = 2;
	private static final int VIP3MINGROWTHVALUE = 3;
	private static final int VIP4MINGROWTHVALUE = 4;
	private static final int VIP5MINGROWTHVALUE = 5;

	public GetVIPGrowthValueProtocol(MainActivityProxy frame) {
		super(frame);
	}

	@Override
	public void creatDataJson(JSONObject json) {

	}

	@Override
	public String getUrlToken() {
		return GETVIPGROWTHVALUE;
	}

	@Override
	public String onResponse(int code, JSONObject json) throws Exception {
		String result = null;
		// getString throws when vipGrowthConfig is missing, and that exception leaves onResponse
		// to the caller. The response code is not looked at before parsing.
		String valuestr = json.getString("vipGrowthConfig");
		JSONArray ja = new JSONArray(valuestr);
		if (ja == null || ja.length() == 0) {
			return null;
		}
		for (int i = 1; i < ja.length(); i++) {
			try {
				JSONObject obj = new JSONObject(ja.optString(i));
				if (!TextUtil.isEmpty(obj.optString("memo"))) {
					String microStr = obj.optString("memo");
					// Only the first comma-separated part is used, minus its first character. For
					// example, a memo "a120,b300" at index 2 yields "a120", then "120", which is
					// stored as the VIP2 minimum.
					String[] vipgrowthvalueArried = microStr.split(",");
					switch (i) {
					case VIP1MINGROWTHVALUE:
						DataControl.getInstance(mContext).setVIP1MinGrowthValue(Integer.parseInt(vipgrowthvalueArried[0].substring(1, vipgrowthvalueArried[0].length()).toString()));
						break;
					case VIP2MINGROWTHVALUE:
						DataControl.getInstance(mContext).setVIP2MinGrowthValue(Integer.parseInt(vipgrowthvalueArried[0].substring(1, vipgrowthvalueArried[0].length()).toString()));
						break;
					case VIP3MINGROWTHVALUE:
						DataControl.getInstance(mContext).setVIP3MinGrowthValue(Integer.parseInt(vipgrowthvalueArried[0].substring(1, vipgrowthvalueArried[0].length()).toString()));
						break;
					case VIP4MINGROWTHVALUE:
						DataControl.getInstance(mContext).setVIP4MinGrowthValue(Integer.parseInt(vipgrowthvalueArried[0].substring(1, vipgrowthvalueArried[0].length()).toString()));
						break;
					case VIP5MINGROWTHVALUE:
						DataControl.getInstance(mContext).setVIP5MinGrowthValue(Integer.parseInt(vipgrowthvalueArried[0].substring(1, vipgrowthvalueArried[0].length()).toString()));
						break;

					default:
						break;
					}
				}else{
					// A blank memo ends the whole loop, so later levels keep whatever minimums
					// were stored before.
					LogUtils.e("vip成长值"+obj.optString("memo"));
					return result;
				}
			} catch (Exception e) {
				// A malformed entry or a non-numeric value is logged, and the loop moves on to the
				// next index.
				LogUtils.e(e);
			}
		}
		return "";
	}
}
