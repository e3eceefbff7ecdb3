/*
 * Stand-in for com.zwxpay.android.h5_library.manager.WebViewManager of the outside "zwxpay" H5
 * payment library, which no registry serves. The real class opens the WeChat pay web page for a
 * prepay URL. Billing is not rebuilt here, so this one shows nothing: the order stays unpaid, and
 * CheckOderManager reports it so when the pay page resumes.
 */
package com.zwxpay.android.h5_library.manager;

import android.app.Activity;
import android.util.Log;

public class WebViewManager {

    public WebViewManager(Activity activity, boolean flag) {
    }

    /**
     * Would open the WeChat pay page at prepayUrl; only logs it.
     */
    public void showWeiXinView(String prepayUrl) {
        Log.i("WebViewManager", "stand-in: WeChat pay page not opened for " + prepayUrl);
    }
}
