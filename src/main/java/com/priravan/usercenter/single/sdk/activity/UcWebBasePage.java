/*
 * Base class for web pages that pick a server interface by name. Subclasses supply getURLsuffix,
 * and getURL returns the user-center address followed by "interfaceName=" plus that suffix and
 * "&appKey=" plus the app key. JavaScript on the page reaches it through the interface named
 * Android.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;

import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

public abstract class UcWebBasePage extends BaseWebViewPage {


	public abstract String getURLsuffix();

	private static final String INTERFACE_NAME = "Android";
	
	@Override
	public void onPageCreate(Intent intentFromSDKUIControl) {
        
		super.onPageCreate(intentFromSDKUIControl);
	}

	@Override
	public void initIntent(Intent intentFromSDKUIControl) {
		
	}


	@Override
	public String getURL() {
		String temp = "&appKey="+getAppkey();

		temp = RequestAddressUtil.getUserUrl(getApplicationContext())
				+"interfaceName=" + getURLsuffix() + temp;

		return temp;
	}

	@Override
	public String getJsInterfaceName() {
		return INTERFACE_NAME;
	}

	

}
