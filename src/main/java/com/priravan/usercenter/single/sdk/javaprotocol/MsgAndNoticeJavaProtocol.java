/*
 * Base for message and notice requests. It only points the request host at
 * RequestAddressUtil.getMessageUrl and leaves everything else to JsonProtocol and the subclasses.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

public abstract class MsgAndNoticeJavaProtocol<T> extends JsonProtocol<T> {

    public MsgAndNoticeJavaProtocol(MainActivityProxy mFrame) {
        super(mFrame);
    }

    @Override
    public String getHeardUrl() {
        return RequestAddressUtil.getMessageUrl(mContext);
    }

}
