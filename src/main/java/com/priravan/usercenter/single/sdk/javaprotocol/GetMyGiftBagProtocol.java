/*
 * Loads one page of the user's gift packages for this app. creatDataJson sends the session id, the
 * app's package name, the page number and the query type. onResponse maps each entry of the
 * reply's data array to a GiftbagInfo through parseOneItem, and isCheckSid is overridden to return
 * true.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取我的礼包列表
 * */

public class GetMyGiftBagProtocol extends JsonProtocol<List<GiftbagInfo>> {

    private static final String URL_TOKEN = "querypackages";

    private static final String SESSTION_TOKEN = "sessiontoken";
    
    private static final String PACKAGE_NAME = "pagckagename";
    
    private static final String CURRENT_PAGE = "currentPage";
    
    private static final String QUERY_TYPE = "queryType";
    
    private static final String GIFT_ID = "giftid";

    private static final String GIFT_NAME = "giftname";
    
    private static final String GIFI_END_TIME = "endtime";
    
    private static final String ACTIVATION_KEY = "activationkey";
    
    private static final String GIFT_ICON = "giftIcon";
    
    private static final String FORMSERVICEID = "fromserverid";
    
    private static final String VALID_TIME = "validtime";
    
    private static final String GIFT_GET_TIME = "gettime";
    
    private static final String PRIZEFROM = "prizefrom";
    
    private int queryType;
    
    private int currentPage;
    
	public GetMyGiftBagProtocol(MainActivityProxy frame, int type,int currentPage) {
		super(frame);
		this.queryType = type;
		this.currentPage = currentPage ;
	}


	@Override
	public String getUrlToken() {
		return URL_TOKEN;
	}

	@Override
    public List<GiftbagInfo> onResponse(int code, JSONObject response) throws Exception {
        if (CODE_OK == code) {
        	// A CODE_OK reply with no data array gives an empty list, while any other code gives
        	// null, so the two cases stay distinct.
        	List<GiftbagInfo> list = new ArrayList<GiftbagInfo>();
			JSONArray array = response.optJSONArray("data");
			for(int i = 0 ;array != null && i < array.length(); ++i){
				list.add(parseOneItem(array.optJSONObject(i)));
			}
			
			return list;
		}
		return null;
    }
	
	@Override
	protected boolean isCheckSid() {
		return true;
	}
	
	
	 /**
	  * Each item's system time comes from the protocol's getSysTime(), not from the item itself.
	  * The status text and the value 4 are fixed for every package in the list.
	  */
	 private GiftbagInfo parseOneItem(JSONObject object) {
		    GiftbagInfo info = new GiftbagInfo();
	        info.setGiftId(object.optLong(GIFT_ID));
	        info.setGiftName(object.optString(GIFT_NAME));
	        // endtime is stored as a number here, while the validtime string goes into endtime_st.
	        // GetMyGiftDetailProtocol fills endtime_st from the endtime string instead.
	        info.setEndtime(object.optLong(GIFI_END_TIME));
	        info.setEndtime_st(object.optString(VALID_TIME));
	        info.setActivationKey(object.optString(ACTIVATION_KEY));
	        info.setGiftIcon(object.optString(GIFT_ICON));
	        info.setObtainTime(object.optLong(GIFT_GET_TIME));
	        info.setSysTime(getSysTime());
	        info.setServiceId(object.optString(FORMSERVICEID));
	        info.setGiftFrom(object.optInt(PRIZEFROM));
	        info.setStatus("使用");
	        info.setStatusValue(4);
	        return info;
	    }

	@Override
	public void creatDataJson(JSONObject json) {
		try {
			// The session id is read first, so a failure in that lookup is logged and none of the
			// four fields are sent.
			json.put(SESSTION_TOKEN, DataControl.getInstance(mContext).getUserInfo().getSid());
			json.put(PACKAGE_NAME, SysUtils.getPackageName( mContext));
			json.put(CURRENT_PAGE, currentPage);
			json.put(QUERY_TYPE, queryType);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
	}
}
