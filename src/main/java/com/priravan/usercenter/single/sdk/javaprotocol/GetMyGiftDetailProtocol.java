/*
 * Fetches the details of one gift package, identified by its gift id and source server id. It
 * builds a GiftbagInfo from the top-level fields of a CODE_OK reply and returns null for any other
 * code.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;

import org.json.JSONObject;

/**
 * 单个礼包详情
 * */
public class GetMyGiftDetailProtocol extends JsonProtocol<GiftbagInfo>{

	private static final String URL_TOKEN = "packagedetail" ;
	
	private static final String GIFT_ID = "giftid" ;
	
	private static final String FROMSERVICEID = "fromserverid" ;
	
	private static final String DETAIL = "detail" ;

	private static final String VALID_TIME = "validtime";
	
	private static final String USE_METHOD = "usemethod";
	
	private static final String END_TIME = "endtime";
	
	private static final String USERANGE = "userange";
	
	private static final String GIFTBAGLEVEL = "giftbagLevel";
	
	private String serviceId ;
	
	private long giftId ;
	
	/**
	 * giftId is a boxed Long unboxed into a long field, so passing null throws a
	 * NullPointerException here.
	 */
	public GetMyGiftDetailProtocol(MainActivityProxy frame, String serviceId, Long giftId) {
		super(frame);
		this.serviceId = serviceId ;
		this.giftId = giftId ;
	}

	
	/**
     * 获取UrlToken
     */
	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
    public GiftbagInfo onResponse(int code, JSONObject response) throws Exception {
        if (CODE_OK == code) {
        	GiftbagInfo info = new GiftbagInfo();
        	// The endtime string goes into endtime_st, the slot the list protocol fills from
        	// validtime. validtime itself goes into validTime.
        	info.setEndtime_st(response.optString(END_TIME));
        	info.setGiftdetails(response.optString(DETAIL));
        	info.setValidTime(response.optString(VALID_TIME));
        	info.setUseMethod(response.optString(USE_METHOD));
        	info.setUseRange(response.optString(USERANGE));
        	// The status text and the value 4 match what GetMyGiftBagProtocol sets on list items.
        	info.setStatus("使用");
        	info.setStatusValue(4);
        	info.setGiftBagLevel(response.optInt(GIFTBAGLEVEL));
			return info;
		}
		return null;
    }
	
	@Override
	public void creatDataJson(JSONObject json) {
		try {
			json.put(GIFT_ID, giftId);
			json.put(FROMSERVICEID, serviceId);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

}
