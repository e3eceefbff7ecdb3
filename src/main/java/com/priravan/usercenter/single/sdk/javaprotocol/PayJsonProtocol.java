/*
 * Base for pay-server requests. It sends them to RequestAddressUtil.getPayUrl, returns false from
 * isputSign and null from getDebugReqUrl, and reports the shared static cSourceType from
 * getSource. It also gives subclasses two lookups on the package named by PayControl.Ali_PAGENAME:
 * whether it is installed and its version code.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

/**
 * @description : 支付通用协议
 */

public abstract class PayJsonProtocol<T> extends JsonProtocol<T> {

    /**
     * Public and static, so a change made anywhere alters what every later getSource call returns,
     * for all pay requests.
     */
    public static int cSourceType = 0;
    
    public PayJsonProtocol(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public boolean isputSign() {
        return false;
    }

    @Override
    public int getSource() {
        return cSourceType;
    }


    @Override
    public String getDebugReqUrl() {
        return null;
    }


    @Override
    public String getHeardUrl() {
        return RequestAddressUtil.getPayUrl(mContext);
    }

    public boolean getAliPayState() {
        return AppManager.getInstance(mContext).isInstalled(PayControl.Ali_PAGENAME);
    }

    public int getAliVer() {
        return AppManager.getInstance(mContext)
                .getInstalledVersionCode(PayControl.Ali_PAGENAME);
    }
}
