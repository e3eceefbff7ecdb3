package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;

/**
 * Web page that binds (or changes) the user's phone number or mail address. When the page's
 * script reports the binding done, the new value is stored, RESULT_OK goes back to the caller
 * and the page closes.
 */
public class BindWebPage extends UcWebBasePage {

    /** What to bind: "tel" or "email". */
    public static final String EXTRA_DATA_NEXT = "EXTRA_DATA_NEXT";
    /** Who asked: 1 VIP page, 2 pay password, 3 user details, 4 account security. */
    public static final String EXTRA_DATA_SOURCE = "EXTRA_DATA_SOURCE";

    private static final String NEXT_EMAIL = "email";

    private boolean isEmail;
    private int source;

    @Override
    public void onPageCreate(Intent intent) {
        if (intent != null) {
            isEmail = NEXT_EMAIL.equals(intent.getStringExtra(EXTRA_DATA_NEXT));
            source = intent.getIntExtra(EXTRA_DATA_SOURCE, 0);
        }
        super.onPageCreate(intent);
        StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
                isEmail ? StatisticsManager.BIND_MAIL_WEB : StatisticsManager.BIND_TEL_WEB, source);
    }

    @Override
    public String getTitle() {
        return isEmail ? "绑定邮箱" : "绑定手机";
    }

    /**
     * UcWebBasePage builds base + "interfaceName=" + this + "&appKey=" + key, so the session and
     * the source travel as further parameters of the interface name.
     */
    @Override
    public String getURLsuffix() {
        String sid = DataControl.getInstance(getApplicationContext()).getUserInfo().getSid();
        return (isEmail ? "bindEmail" : "bindTel") + "&source=" + source + "&sid="
                + Uri.encode(sid == null ? "" : sid);
    }

    @Override
    public Object getJsCallJavaInterface() {
        return new BindJsCallJava();
    }

    class BindJsCallJava implements BaseWebViewPage.JsCallJavaInterface {

        /** The page bound value (the phone number or the mail address). */
        @JavascriptInterface
        public void bindSuccess(final String value) {
            DataControl data = DataControl.getInstance(getApplicationContext());
            if (isEmail) {
                data.setUserEmail(value);
            } else {
                data.setUserTel(value);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    setResultCode(Activity.RESULT_OK);
                    finishPage();
                }
            });
        }

        @JavascriptInterface
        public void showToast(String msg) {
            showToastSafe(msg);
        }

        @JavascriptInterface
        public void closePage() {
            post(new Runnable() {
                @Override
                public void run() {
                    finishPage();
                }
            });
        }
    }
}
