package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.H5GameInfo;

/**
 * Plays an H5 game in a web page. Opened through the host token H5_WEB_GAME_PAGE (TextLink) or
 * MainActivityProxy.startH5Game, both with the H5_* extras below (H5_FROMTYPE, the open type, is
 * not read). The game gets appkey, sid and its source path in the URL; its script can ask for a
 * login (LoginPage with FROME_TYPE FORM_H5GAME, so RegisterPage keeps this page open) and the
 * game reloads when it comes back under another session. The title follows the web page.
 */
public class WebH5GameActivity extends BaseWebViewPage {

    public static final String H5_URL = "H5_URL";
    /** Source path the server tracks (H5GameInfo.getFromPath()). */
    public static final String H5_PATH = "H5_PATH";
    /** H5GameInfo.LANDSCAPE or H5GameInfo.PORTRAIT. */
    public static final String H5_SCREENORIENTATION = "H5_SCREENORIENTATION";

    private static final String INTERFACE_NAME = "Android";

    private String mGameUrl;
    private int mPath;
    private int mScreenOrientation;
    /** Session the page was last loaded with. */
    private String mLoadedSid;

    @Override
    public void onPageCreate(Intent intent) {
        if (intent != null) {
            mGameUrl = intent.getStringExtra(H5_URL);
            mPath = intent.getIntExtra(H5_PATH, 0);
            mScreenOrientation = intent.getIntExtra(H5_SCREENORIENTATION, H5GameInfo.PORTRAIT);
        }
        super.onPageCreate(intent);
    }

    @Override
    public void initIntent(Intent intent) {
    }

    @Override
    public String getURL() {
        mLoadedSid = getSid();
        StringBuilder url = new StringBuilder(mGameUrl == null ? "" : mGameUrl);
        url.append(url.indexOf("?") == -1 ? "?" : "&");
        url.append("appkey=").append(getAppkey());
        url.append("&sid=").append(Uri.encode(mLoadedSid));
        url.append("&fromPath=").append(mPath);
        return url.toString();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Back from a login or a logout: the game restarts under the current session.
        if (mWebView != null && mLoadedSid != null && !mLoadedSid.equals(getSid())) {
            loadWebView();
        }
    }

    private String getSid() {
        String sid = DataControl.getInstance(getApplicationContext()).getUserInfo().getSid();
        return sid == null ? "" : sid;
    }

    @Override
    protected int getOrientation() {
        return mScreenOrientation == H5GameInfo.LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean useWebTitle() {
        return true;
    }

    @Override
    public Object getJsCallJavaInterface() {
        return new H5GameJsCallJava();
    }

    @Override
    public String getJsInterfaceName() {
        return INTERFACE_NAME;
    }

    class H5GameJsCallJava implements BaseWebViewPage.JsCallJavaInterface {

        @JavascriptInterface
        public void login() {
            post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra(LoginPage.FROME_TYPE, LoginPage.FORM_H5GAME);
                    startPage(LoginPage.class, intent);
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
