/*
 * Submits a recharge payment. The constructor fixes the pay method, amount and optional card
 * details. creatDataJson sends those values with the channel list that PayControl gives for the
 * same method. onResponse returns the raw reply whatever the status code, so the caller must read
 * the outcome itself.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.PayControl;

import org.json.JSONObject;

public class RgPayProtocol extends PayJsonProtocol<JSONObject> {

	private String pay_type;
	private final String METHODNUM = "methodNum";
	private final String RMBAMOUNT = "rmbAmount";
	private static final String CHANNELS = "channels";
	/** 结果 ， 成功 */
	public static int CODE_STATE_SUCCESS = 1;
	/** 结果， 失败 */
	public static int CODE_STATE_FAIL = 0;

	private int price;
	private final String CARDINFO = "cardInfo";
	private JSONObject cardJson;

	/**
	 * 支付接口
	 * 
	 * @param mFrame
	 *            主界面
	 * @param pay_type
	 *            支付类型
	 * @param price
	 * @param cardJson
	 */
	public RgPayProtocol(MainActivityProxy mFrame, String pay_type, int price,
			JSONObject cardJson) {
		super(mFrame);
		this.pay_type = pay_type;
		this.price = price;
		this.cardJson = cardJson;
	}

	@Override
	public void creatDataJson(JSONObject object) {
		try {
			object.put(METHODNUM, pay_type);
			object.put(RMBAMOUNT, price);
			// org.json's put removes the key when the value is null, so a null cardJson leaves
			// cardInfo out of the body.
			object.put(CARDINFO, cardJson);
			// Channels are looked up from pay_type at build time, so they always match the
			// methodNum sent alongside.
			object.put(CHANNELS, PayControl.getPayChannels(pay_type));
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String getUrlToken() {
		return "order/pay/recharge";
	}

	@Override
	public JSONObject onResponse(final int statusCode,
			final JSONObject response) throws Exception {
		return response;
	}
}
