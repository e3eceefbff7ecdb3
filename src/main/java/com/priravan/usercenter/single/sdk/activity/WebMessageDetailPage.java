package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;

import com.priravan.usercenter.single.sdk.market.protocol.PostActivityProtocol;

/**
 * Shows a message whose body is a web page: "content_url" (already carrying appkey and sid).
 * When the message belongs to an activity ("activity_id" above 0) the visit is reported as
 * ActionWebViewPage does for activity pages.
 */
public class WebMessageDetailPage extends BaseWebViewPage {

    private String mUrl;
    private long mActivityId;

    @Override
    public void onPageCreate(Intent intent) {
        if (intent != null) {
            mUrl = intent.getStringExtra("content_url");
            mActivityId = intent.getLongExtra("activity_id", 0);
        }
        super.onPageCreate(intent);
    }

    @Override
    public void initIntent(Intent intent) {
    }

    /** Runs on the loading thread, before the page is loaded. */
    @Override
    public void onBeforeLoadUrl() {
        if (mActivityId > 0) {
            new PostActivityProtocol(getMainActivityProxy(), mActivityId, mUrl, 0).request();
        }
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
        return "消息详情";
    }

    @Override
    public boolean useWebTitle() {
        return true;
    }
}
