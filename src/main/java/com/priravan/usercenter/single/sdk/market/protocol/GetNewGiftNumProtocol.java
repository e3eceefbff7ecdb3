/*
 * Asks how many gift bags are new since the last gift-list request; when the count is positive, it
 * stores the count and calls pluginFrame.refreshPop(). The TIMESTAMP sent is the time saved by
 * getGiftlist in the gift-list protocols. onResponse reads CODE from the reply itself and returns
 * null.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.json.JSONObject;

public class GetNewGiftNumProtocol extends MarketJsonProtocol {

	public GetNewGiftNumProtocol(MainActivityProxy context) {
		super(context);
	}

	@Override
	public void createJsonData(JSONObject object) {
		try {
			object.put("TIMESTAMP", DataControl.getInstance(mContext)
					.getLastGiftTime());
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	protected String getkey() {
		return "NEW_GIFT_CNT";
	}

	@Override
	public Object onResponse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			int code = json.optInt("CODE");
			if (code == CODE_OK) {
				int newCount = json.optInt("NEW_CNT");
				// A zero or negative count leaves the stored number unchanged and skips the
				// refresh.
				if (newCount > 0) {
					DataControl.getInstance(mContext).setGiftbagNum(newCount);
					pluginFrame.refreshPop();
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return null;
	}

	@Override
	protected boolean showNoNetWorkToast() {
		return false;
	}
}
