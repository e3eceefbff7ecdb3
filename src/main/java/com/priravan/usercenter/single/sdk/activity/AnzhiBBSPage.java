/*
 * Shows the game forum in a web view by posting a signed request rather than loading a plain URL.
 * The page URL is the user-center web address with "toBbsUrl" and the app key. The POST body is
 * "req=" followed by the URL-encoded JSON from getPostData. That JSON wraps the header and device
 * data around an encrypted payload built by getMSG, which holds the user's sid, pid, login name
 * and channel, plus the forum URL and session from creatDataJson. The nested script object lets
 * the page show toasts, trigger login and ask whether an app is installed.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.javaprotocol.JsonProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class AnzhiBBSPage extends UcWebBasePage {
    private static final String TAG = "AnzhiGameBbsActivity";
    private static final String INTERFACE_NAME = "toBbsUrl";

    @Override
    public void initIntent(Intent lastIntent) {
    }

    /**
     * 要加载的链接
     */
    private String loadurl;

    @Override
    public void onPageCreate(Intent lastIntent) {
        // The forum URL to open comes from the "loadurl" extra and is sent inside the encrypted
        // params, not loaded directly.
        loadurl = lastIntent.getStringExtra("loadurl");
        super.onPageCreate(lastIntent);
    }

    @Override
    @SuppressLint("NewApi")
    protected void postWebView() {
        // getPostData is called twice here, and each call builds and encrypts a fresh JSON object.
        LogUtils.e("post data:" + getPostData());
        String postData = URLEncoder.encode(getPostData());
        LogUtils.i("webview post url: " + getURL());
        LogUtils.i("webview postdata: " + postData);
        // Clears the base page's error code before each post.
        mErrorCode = 0;
        mWebView.postUrl(getURL(), EncodingUtils.getBytes("req=" + postData, "UTF-8"));


    }

    @Override
    public int getCacheMode() {
        return WebSettings.LOAD_NO_CACHE;
    }

    @Override
    public String getPostData() {
        JSONObject json = new JSONObject();
        // On any exception the error is logged and the partly filled JSON is still returned.
        try {
            json.put("serviceId", "043");
            json.put("serviceType", 1);
            json.put("header", JsonProtocol.payHeadJson(getMainActivityProxy()));
            json.put("device", JsonProtocol.getDeviceJson(getMainActivityProxy()));
            JSONObject reqData = getMSG();
            // Only the message body is encrypted with the app secret; serviceId, header and device
            // travel in plain JSON.
            String data = SysUtils.getEncryptStr(reqData.toString(), getappSecret());
            json.put("data", data);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return json.toString();
    }

    /**
     * 获取数据
     */
    public JSONObject getMSG() {
        JSONObject json = new JSONObject();
        try {
            if (isCheckData()) {
            }
            // iSCheckSid always returns true, so cSid is always included.
            if (iSCheckSid()) {
                json.put("cSid", DataControl.getInstance(getApplicationContext()).getUserInfo().getSid());
            }
            json.put("cAppchannel", SysUtils.getc(getActivity()));
            json.put("cPid", DataControl.getInstance(getApplicationContext()).getUserInfo().getPid());
            json.put("cLoginName", DataControl.getInstance(getApplicationContext()).getUserInfo().getLoginName());
            JSONObject reqjson = new JSONObject();
            creatDataJson(reqjson);
            json.put("params", reqjson);
            LogUtils.v("reqData built");
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return json;
    }

    private boolean iSCheckSid() {
        return true;
    }

    private boolean isCheckData() {
        return false;
    }

    @Override
    public void onPageNewIntent(Intent lastIntent) {
    }

    /**
     * 填入要加载的链接和会话信息
     * @param datajson
     */
    public void creatDataJson(JSONObject datajson) {
        try {
            datajson.put("loadurl", loadurl);
            datajson.put("sessionId", DataControl.getInstance(getApplicationContext()).getUserInfo().getSessionId());
            datajson.put("sessionSign", DataControl.getInstance(getApplicationContext()).getUserInfo().getSessionSign());
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public String getURL() {
        // Result is the address from RequestAddressUtil, then "toBbsUrl", then "?appKey=" and the
        // key; no separator is added between the address and the interface name.
        StringBuffer plgUrl = new StringBuffer();
        plgUrl.append(RequestAddressUtil.UcWebUrl(getApplicationContext()));
        plgUrl.append(INTERFACE_NAME);
        plgUrl.append("?appKey=");
        plgUrl.append(getAppkey());
        return plgUrl.toString();
    }

    @Override
    public Object getJsCallJavaInterface() {
        return new AnzhiGameBbsJsCallJava();
    }

    @Override
    protected boolean useAnzhiUserAgent() {
        return true;
    }

    @Override
    protected void redirectNotFoundPage(String failurl) {
        //不需要跳转到404
    }

    @Override
    public String getTitle() {
        return "游戏论坛";
    }


    @Override
    public String getURLsuffix() {
        return INTERFACE_NAME;
    }

    /**
     * 界面 webview 交换
     */
    class AnzhiGameBbsJsCallJava {
        @JavascriptInterface
        public void Toast(String toast) {
            AnzhiBBSPage.this.showToastSafe(toast);
        }

        @JavascriptInterface
        public void resLogin(String toast) {
            AnzhiBBSPage.this.login(toast);
        }

        @JavascriptInterface
        public int isInstalledApp(String pkgName) {
            // Returns 1 when a version name is found for the package, and 0 when none is found or
            // the name is empty.
            int res = 0;
            boolean retBool = false;
            if (!TextUtils.isEmpty(pkgName)) {
                retBool = AppManager.getInstance(getApplicationContext()).getInstalledVersionName(pkgName) != null;
                if (retBool) {
                    res = 1;
                }
            }
            return res;
        }

        @JavascriptInterface
        public int isInstalledApp(String pkgName, int versionCode) {
            // Returns -3 for an empty name and -2 when not installed. Otherwise it returns the
            // sign of the installed version code compared with versionCode: installed 5 against 7
            // gives a negative value, and 7 against 7 gives 0.
            int res = -3;
            if (!TextUtils.isEmpty(pkgName)) {
                Integer retInt = AppManager.getInstance(getApplicationContext()).getInstalledVersionCode(pkgName);
                if (retInt != null) {
                    res = retInt.compareTo(versionCode);
                } else {
                    res = -2;
                }
            }
            return res;
        }
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
}
