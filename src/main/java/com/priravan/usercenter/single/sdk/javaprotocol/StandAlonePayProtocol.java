/*
 * Pays an existing consume order. The constructor takes the PaymentItem, the pay method and
 * optional card details. creatDataJson fills the body from the item's order id, amount,
 * description and channel hint. It adds the card info, the inherited getAliVer and getAliPayState
 * values, the PayControl channel list for the pay method, and the PayControl token. onResponse
 * returns the raw reply unchanged whatever the status.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.item.PaymentItem;

import org.json.JSONObject;

public class StandAlonePayProtocol extends
		PayJsonProtocol<JSONObject> {
	private final String TOKEN = "token";
	private static final String ORDERID = "orderId";
	private static final String METHODNUM = "methodNum";
	private static final String RMBAMOUNT = "rmbAmount";
	private static final String CHANNELS = "channels";
	private static final String CHANNELHINT = "channelHint";
	private static final String COUPONIDS = "couponIds";
	private static final String COUPONAMOUNT = "couponAmount";
	private static final String AZBAMOUNT = "azbAmount";
	private static final String PAYPWD = "payPwd";
	private static final String ZFBEXISTS = "zfbExists";
	private static final String ZFBVERSION = "zfbVersion";
	private static final String CARDINFO = "cardInfo";
	private PaymentItem item;
	private String payType;
	private JSONObject cardInfo;

	/**
	 * PayProtocol
	 * 
	 * @param mFrame
	 *            必传 主界面引用
	 * @param item
	 *            必传 {@link PaymentItem}
	 * @param payType
	 *            必传 支付方式
	 * @param cardInfo
	 *            卡信息
	 */
	public StandAlonePayProtocol(MainActivityProxy mFrame, PaymentItem item,
			String payType, JSONObject cardInfo) {
		super(mFrame);
		this.item = item;
		this.payType = payType;
		this.cardInfo = cardInfo;
	}

	/**
	 * This constructor leaves cardInfo null. put then drops the cardInfo key, so the body has no
	 * card section.
	 */
	public StandAlonePayProtocol(MainActivityProxy mFrame, PaymentItem item,
			String payType) {
		super(mFrame);
		this.item = item;
		this.payType = payType;
	}

	@Override
	public void creatDataJson(JSONObject object) {
		try {
			// item must be non-null. Otherwise the exception is caught and logged here, and the
			// body stays empty because orderId is the first key.
			object.put(ORDERID, item.getOrderId());
			// 支付方式
			object.put(METHODNUM, payType);
			object.put(RMBAMOUNT, item.getMoney());
			object.put(CARDINFO, cardInfo);
			object.put("orderDes", item.getDesc());
			object.put(ZFBVERSION, getAliVer());
			object.put(ZFBEXISTS, getAliPayState());

			// channelHint comes from the item, while channels are derived from payType. Both are
			// sent, so they can differ.
			object.put(CHANNELHINT, item.getChannelHint());
			object.put(CHANNELS, PayControl.getPayChannels(payType));
			// The token is read when the body is built, so it is the PayControl token current at
			// that moment.
			object.put(TOKEN, PayControl.getToKen());
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String getUrlToken() {
		return "dj/order/pay/consume";
	}

	@Override
	public JSONObject onResponse(final int statusCode,
			final JSONObject response) throws Exception {
		return response;
	}
}
