package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;

/**
 * Shows the coupon usage notes (the "使用说明" link of CertificateListPage) from the URL in the
 * "content_url" extra.
 */
public class WebCertificateDetailPage extends BaseWebViewPage {

    private String mUrl;

    @Override
    public void onPageCreate(Intent intent) {
        mUrl = intent == null ? null : intent.getStringExtra("content_url");
        super.onPageCreate(intent);
    }

    @Override
    public void initIntent(Intent intent) {
    }

    @Override
    public String getURL() {
        return mUrl;
    }

    @Override
    public Object getJsCallJavaInterface() {
        return null;
    }

    @Override
    public String getJsInterfaceName() {
        return null;
    }

    @Override
    public String getTitle() {
        return "使用说明";
    }

    /** Same rule as the coupon list it is opened from: portrait only for a portrait host. */
    @Override
    protected int getOrientation() {
        if (getMainActivityProxy().getManifestOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }
}
