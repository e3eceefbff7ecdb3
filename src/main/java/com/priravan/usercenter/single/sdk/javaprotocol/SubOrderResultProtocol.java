/*
 * Reports a payment order's outcome: the constructor captures order id, result code, method,
 * channel and either a message or extra parameters, creatDataJson copies them into the JSONObject,
 * and onResponse reduces the reply to the embedded order.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.json.JSONObject;

public class SubOrderResultProtocol extends PayJsonProtocol<JSONObject>{
	private final String ORDERID = "orderId";
	private final String RESULT = "result";
	private final String METHODNUM = "methodNum";
	private final String CHANNELNUM = "channelNum";
	private final String PARAMEXT = "paramExt";
	private final String MEMO = "memo";
	private String orderId;
	private int orderResult;
	private String methodNum;
	private String payChannel;
	private String paramExt;
	private String memo;
	
	/**
	 * Sets memo and leaves paramExt null; the other constructor does the reverse.
	 */
	public SubOrderResultProtocol(MainActivityProxy mFrame,String orderId, int result,
			String payMethod, String payChannel,int type,String message) { 
		super(mFrame);
		this.orderId = orderId;
		this.orderResult = result;
		this.methodNum = payMethod;
		this.payChannel = payChannel;
		this.memo = message;
	}
	
	public SubOrderResultProtocol(MainActivityProxy mFrame,String orderId, int result,
			String payMethod, String payChannel,String paramsExt) { 
		super(mFrame);
		this.orderId = orderId;
		this.orderResult = result;
		this.methodNum = payMethod;
		this.payChannel = payChannel;
		this.paramExt = paramsExt;
	}

	@Override
	public void creatDataJson(JSONObject json) {
		// org.json drops a key put with null, so whichever field the chosen constructor left unset
		// is absent from the JSON.
		try {
			json.put(ORDERID, orderId);
			json.put(RESULT, orderResult);
			json.put(METHODNUM, methodNum);
			json.put(CHANNELNUM, payChannel);
			json.put(PARAMEXT, paramExt);
			json.put(MEMO, memo);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String getUrlToken() {
		return "report/sdk/result";
	}

	@Override
	public JSONObject onResponse(int what, JSONObject json) throws Exception {
		// optInt gives 0 for a missing key, so a reply without mmPayResult also lands here; any
		// nonzero value returns the reply as is.
		if(json.optInt("mmPayResult") == 0){
			// Only hasQuery 1 yields data, parsed from the order string; a missing or unparsable
			// order, or any other hasQuery value, gives null.
			if(json.optInt("hasQuery") == 1){
				try {
					json = new JSONObject(json.optString("order"));
				} catch (Exception e) {
					json = null;
					LogUtils.e(e);
				}
			}else{
				json = null;
			}
		}
		return json;
	}

}
