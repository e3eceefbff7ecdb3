/*
 * A real-name registration web page whose behaviour is set by three intent extras: the source, a
 * force flag and, for source 2, a validate token. The source chooses the URL suffix, whether the
 * token goes into the posted params, and which close statistic is sent. The force flag hides the
 * back image and the close button and makes the back key show a toast instead of leaving. The page
 * script calls back through RealNameJsCallJava to fetch the request and to report success. Handler
 * message 1 toggles the web view for network errors, and message 0 swaps in the offline view and
 * freezes the title.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.LoadingFrame;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.javaprotocol.JsonProtocol;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadNameWebPage extends UcWebBasePage {
    public static final String SOURCE = "SOURCE";
    public static final int SOURCE_ANZHI = 1;
    public static final int SOURCE_CP = 2;
    public static final String IS_FORCE = "IS_FORCE";
    public static final String VALIDATETOKEN = "validateToken";
    private String validateToken;
    private int source;
    private boolean force;

    @Override
    public void onPageCreate(Intent bundle) {

        // The default is source 1 (SOURCE_ANZHI), used both when there is no intent and when the
        // intent lacks the extra.
        source = 1;
        if (bundle != null) {
            source = bundle.getIntExtra(SOURCE, 1);
            LogUtils.e("----------"+source);
            force = bundle.getBooleanExtra(IS_FORCE, false);
            LogUtils.e("----------force="+force);
            validateToken = bundle.getStringExtra(VALIDATETOKEN);
        }
        // The fields are filled before the base setup runs; mImgBack is only touched after it.
        super.onPageCreate(bundle);
        if (force) {
            mImgBack.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Object getJsCallJavaInterface() {
        return new RealNameJsCallJava();
    }

    @Override
    public String getTitle() {
        return "个人真实信息登记";
    }

    /**
     * Only source 2 (SOURCE_CP) adds the token, so for source 1 "params" stays {}. For example,
     * token "t" gives {"validateToken":"t"}; a null token leaves the key absent, since org.json
     * removes a key put with null.
     */
    public void creatDataJson(JSONObject reqjson) {
        if (source == 2) {
            try {
                reqjson.put(VALIDATETOKEN, validateToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The request the page is posted with and its script reads through getRealNameReq: the
     * envelope of this version's web pages, its data block holding the session and creatDataJson's
     * params.
     */
    @Override
    public String getPostData() {
        JSONObject json = new JSONObject();
        try {
            json.put("serviceId", "043");
            json.put("serviceType", 1);
            json.put("header", JsonProtocol.payHeadJson(getMainActivityProxy()));
            json.put("device", JsonProtocol.getDeviceJson(getMainActivityProxy()));
            // The data block is getMSG's JSON encrypted with the app secret. If anything in the
            // try throws, including getMSG, the log gets the exception and the envelope is
            // returned without the keys after the failing put.
            json.put("data", SysUtils.getEncryptStr(getMSG().toString(), getappSecret()));
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return json.toString();
    }

    private JSONObject getMSG() throws JSONException {
        JSONObject json = new JSONObject();
        DataControl data = DataControl.getInstance(getApplicationContext());
        json.put("cSid", data.getUserInfo().getSid());
        json.put("cAppchannel", SysUtils.getc(getApplicationContext()));
        json.put("cPid", data.getUserInfo().getPid());
        json.put("cLoginName", data.getUserInfo().getLoginName());
        JSONObject reqjson = new JSONObject();
        creatDataJson(reqjson);
        json.put("params", reqjson);
        return json;
    }

    @Override
    public String getURLsuffix() {
        
        String parm ;
        // Only 1 selects the plain endpoint; 2 or any other value selects the Cp one. For example,
        // source 2 with key "k" gives "openRealNameAuthCp?appKey=k".
        if (source == 1) {
            parm = "openRealNameAuth?appKey=";
        } else {
            parm = "openRealNameAuthCp?appKey=";
        }
        return parm + getAppkey();
    }

    @Override
    public boolean isShowClose() {
        return !force;
    }

    @Override
    protected boolean onBackKeyPress() {
        // The key is consumed in both branches. When forced, the page never closes here and the
        // toast asks for ID card details.
        if (!force) {
            outpage();
            finishPage();
        } else {
            showToastSafe("请输入身份证信息");
        }
        return true;
    }

    @Override
    public boolean closeIv() {
        // Sends the same cancel report as the back key, but leaves finishing to the caller.
        outpage();
        return false;
    }

    private void outpage() {
        // Callback code 8 carries status 3 with both flags false. The statistic is READ_CLOSE for
        // source 1 and READ_CLOSE_CP otherwise.
        callBack(8, JsonUtils.cretaCallJsonforRealName(3, false, false));
        if (source == SOURCE_ANZHI) {
            StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
                    StatisticsManager.READ_CLOSE, null);
        } else {
            StatisticsManager.subStatisticsInfo(getMainActivityProxy(),
                    StatisticsManager.READ_CLOSE_CP, null);
        }
    }

    class RealNameJsCallJava implements BaseWebViewPage.JsCallJavaInterface {
        @JavascriptInterface
        public void closePage(String data) {
            LogUtils.e("实名制成功   " + data);
            try {
                // If data is not valid JSON, the success callback and the adult flag are skipped,
                // but the user is still marked real-named and the page still finishes. A missing
                // "isAdulth" reads as false.
                JSONObject json = new JSONObject(data);
                boolean isAdulth = json.optBoolean("isAdulth");
                callBack(8,
                        JsonUtils.cretaCallJsonforRealName(1, true, isAdulth));
                DataControl.getInstance(getApplicationContext()).setAdulth(isAdulth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DataControl.getInstance(getApplicationContext()).setIsRealName();
            finishPage();
        }

        @JavascriptInterface
        public void showToast(String st) {
            showToastSafe(st);
        }

        @JavascriptInterface
        public String getRealNameReq() {
            // "data" holds the whole envelope as a JSON string, not as a nested object.
            JSONObject json = new JSONObject();
            try {
                json.put("appkey", getAppkey());
                json.put("data", getPostData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * Set by message 0; while it is true, changeTitle ignores titles so the cleared title stays
     * blank.
     */
    boolean isNetDisable = false;

    /**
     * The page's content frame (the LoadingFrame BaseWebViewPage builds), kept for a failed load.
     */
    private final ContentFrame loading = new ContentFrame();

    class ContentFrame {
        LoadingFrame frame;

        /**
         * Drops the web view that failed to load and shows the frame's "load failed, tap to retry"
         * view; a tap builds the web view again and reloads the page.
         */
        void resetNo() {
            if (frame != null) {
                frame.reset();
                frame.addView(frame.createOfflineView(), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public View getContentView() {
        View content = super.getContentView();
        // The base content view must be a LoadingFrame, or this cast throws ClassCastException.
        loading.frame = (LoadingFrame) content;
        return content;
    }

    @Override
    public void changeTitle(String title) {
        if(!isNetDisable)
        mTxtTitle.setText(title);
    }

    public void isNetDisableWeb(boolean isError) {
        // Handled as what 1 in onHandleMessage, with the flag boxed as a Boolean in obj.
        sendMessage(1, isError);
        
    }

    @Override
    public int getLaunchMode() {
        return 1;
    }
    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // obj must be a non-null Boolean; anything else throws when it is cast or unboxed.
                boolean isError = ((Boolean) msg.obj).booleanValue();
                if (isError) {
                    mWebView.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                } else {
                    // Recovery shows the web view again but does not hide mProgress.
                    mWebView.setVisibility(View.VISIBLE);
                }
                break;
            case 0:
                // The flag is set before the title is cleared, so later changeTitle calls cannot
                // overwrite it.
                isNetDisable = true;
                mTxtTitle.setText("");
                loading.resetNo();
                break;
            default:
                break;
        }
    }
    
}
