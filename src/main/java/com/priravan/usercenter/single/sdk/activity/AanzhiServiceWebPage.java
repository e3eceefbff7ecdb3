/*
 * Web page screen built on BaseWebViewPage that builds the address to load from the base address
 * given by RequestAddressUtil.getWebLogin, the INTERFACE path and a fixed query string, and
 * supplies no JavaScript bridge.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;

import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

public class AanzhiServiceWebPage extends BaseWebViewPage {

    private final String INTERFACE="mweb/customer/index";

    /**
     * Reads nothing from the starting Intent.
     */
    @Override
    public void initIntent(Intent starter) {

    }

    @Override
    public String getURL() {
        // The boolean concatenates as "true", giving hideHeader=true; version, appkey and channel
        // values are appended without URL encoding.
        return RequestAddressUtil.getWebLogin(getApplicationContext()) +
                getInterfaceName() +
                "?serviceId=" +
                "043" +
                "&serviceVersion=" +
                SysUtils.getVersion(getApplicationContext()) +
                "&serviceType=" +
                "0" +
                "&hideHeader=" +
                true +
                "&appkey=" +
                getAppkey() +
                "&appchannel=" +
                SysUtils.getc(getApplicationContext());
    }

    /**
     * Both bridge methods return null, so no object or name is supplied.
     */
    @Override
    public Object getJsCallJavaInterface() {
        return null;
    }

    public String getInterfaceName() {
        return INTERFACE;
    }

    @Override
    public String getJsInterfaceName() {
        return null;
    }
}
