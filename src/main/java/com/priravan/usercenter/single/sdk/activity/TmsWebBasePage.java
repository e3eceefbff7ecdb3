/*
 * Base for web pages that load a user-center URL made of a configured address, a subclass-supplied
 * suffix and the app key, and expose the JavaScript bridge as "Android".
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;

import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;

public abstract class TmsWebBasePage extends BaseWebViewPage {

	private static final String INTERFACE_NAME = "Android";


	@Override
	public void initIntent(Intent intent) {

	}
	
	@Override
	public void onPageCreate(Intent intent) {
		super.onPageCreate(intent);
		
	}



	@Override
	public String getURL() {
		String params = "&appKey=" + getAppkey();
		// The suffix becomes the interfaceName value, and no separator is added, so the configured
		// address must already end where a query parameter can start.
		return RequestAddressUtil.getUserUrl(getApplicationContext()) + "interfaceName=" + getURLsuffix() + params;
	}

	public abstract String getURLsuffix();

	@Override
	public String getJsInterfaceName() {
		return INTERFACE_NAME;
	}

}
