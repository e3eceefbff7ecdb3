/*
 * Reports the client-side outcome of a consume payment. The body holds the order id, result code,
 * pay method and channel, the PayControl token, and either memo or paramExt, depending on which
 * constructor was used. onResponse either hands the reply back, extracts an embedded order object,
 * or returns null, based on two reply flags.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.PayControl;

import org.json.JSONObject;

public class StandAloneSubOrderResultProtocol extends
		PayJsonProtocol {

	/** 订单id **/
	private final String ORDERID = "orderId";
	/** 订单交易结果 **/
	private final String RESULT = "result";
	/** 订单交易所选用的方式 **/
	private final String METHODNUM = "methodNum";
	/** 选择的第三方支付渠道 **/
	private final String CHANNELNUM = "channelNum";
	/** 交易返回带有第三方支付的信息字符串段 **/
	private final String PARAMEXT = "paramExt";
	/** 备注 **/
	private final String MEMO = "memo";

	private final String TOKEN = "token";

	/**
	 * The fields are set once by a constructor and read only in creatDataJson.
	 */
	private String orderId;
	private int orderResult;
	private String methodNum;
	private String payChannel;
	private String paramExt;
	private String memo;

	/**
	 * @param orderId
	 *            必须，订单id
	 * @param orderResult
	 *            交易结果
	 * @param methodNum
	 *            支付方式
	 * @param payChannel
	 *            支付渠道
	 * @param type
	 *            未使用
	 * @param memo
	 *            备注
	 */
	public StandAloneSubOrderResultProtocol(MainActivityProxy mFrame,
			String orderId, int orderResult, String methodNum,
			String payChannel, int type, String memo) {
		// This constructor sets memo and leaves paramExt null. The other sets paramExt and leaves
		// memo null. Since put drops null values, only one of the two keys reaches the server.
		super(mFrame);
		this.orderId = orderId;
		this.orderResult = orderResult;
		this.methodNum = methodNum;
		this.payChannel = payChannel;
		this.memo = memo;
	}

	public StandAloneSubOrderResultProtocol(MainActivityProxy mFrame,
			String orderId, int orderResult, String methodNum,
			String payChannel, String paramExt) {
		super(mFrame);
		this.orderId = orderId;
		this.orderResult = orderResult;
		this.methodNum = methodNum;
		this.payChannel = payChannel;
		this.paramExt = paramExt;
	}

	@Override
	public void creatDataJson(JSONObject jsonObject) {
		try {
			jsonObject.put(ORDERID, orderId);
			jsonObject.put(RESULT, orderResult);
			jsonObject.put(METHODNUM, methodNum);
			jsonObject.put(CHANNELNUM, payChannel);
			jsonObject.put(PARAMEXT, paramExt);
			jsonObject.put(MEMO, memo);
			jsonObject.put(TOKEN, PayControl.getToKen());

		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String getUrlToken() {
		return "dj/report/sdk/result";
	}

	@Override
	public JSONObject onResponse(final int statusCode,
			final JSONObject response) throws Exception {
		// mmPayResult 0, or missing, means the reply is not returned as-is. For example,
		// {"mmPayResult":0,"hasQuery":1,"order":"{...}"} returns the parsed inner order. Any
		// nonzero mmPayResult returns the whole response.
		if (response.optInt("mmPayResult") == 0) {

			if (response.optInt("hasQuery") == 1) {
				JSONObject object = null;
				try {
					// A missing or unparsable "order" value is logged, and object stays null, so
					// the caller gets null.
					object = new JSONObject(response.optString("order"));
				} catch (Exception e) {
					LogUtils.e(e);
				}
				return object;
			}
			// Reached when mmPayResult is 0 and hasQuery is anything but 1.
			return null;
		}
		return response;
	}
}
