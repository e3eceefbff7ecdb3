/*
 * Shows an activity web page and lets its script follow downloads and installs started from it.
 * Creation reads the URL, activity id and sid from the intent, then registers this page as an
 * observer of downloads, packages and shared data. getURL extends the URL with the sid, platform
 * and device query parameters, and records an open event. Download and package callbacks arrive
 * through the observer interfaces. Each one is forwarded into the page as a JavaScript call, but
 * only when the script object from getJsCallJavaInterface has registered interest in that activity
 * id or package.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.priravan.common.async.UnimportantTaskExecutor;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.AnzhiJavaScriptInterface;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.market.protocol.PostActivityProtocol;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 安卓汇 活动web页 因为需要与活动页交互执行下载等动作 实现一些接口
 *
 */
public class ActionWebViewPage extends BaseWebViewPage implements
        AnzhiDownloadManager.DownloadObserver, AnzhiDownloadManager.PackageObserver,
        DataControl.OnDataChangeObserver {

    /**
     * Same name that getJsInterfaceName returns as a literal, so the two must be changed together.
     */
    public final static String INTERFACE_NAME = "AnzhiActivitys";

    /**
     * 活动链接 字符串
     **/
    public static final String EXTRA_URL = "EXTRA_URL";
    /**
     * 活动id
     **/
    public static final String EXTRA_AID = "EXTRA_AID";
    /**
     * Extra holding the value sent as the sid query parameter.
     */
    public static final String EXTRA_AC = "EXTRA_AC";
    /**
     * source_type
     */
    public static final String SOURCE_TYPE = "SOURCE_TYPE";
    /**
     * 是否要在加载URL前先调用activity接口 默认是不在
     */
    public static final String EXTRA_GET_AC_BEFORE_LOAD = "EXTRA_GET_AC_BEFORE_LOAD";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    /**
     * Sid sent with the page; when it is empty, getURL fills it from DataControl's AC.
     */
    private String mAc;

    private String mUrl;

    /**
     * Activity id; 0 means none was found in the extra or in the URL's aid parameter.
     */
    private long mActId;

    /* 是否需要先调用activity接口 */
    private boolean getAcBeforeLoadUrl = false;

    /*source_type*/
    private int source = -1;
    /**
     * 点击文字链接
     **/
    public static final int SOURCE_TEXTLINK = 0;
    /**
     * 点击公告
     **/
    public static final int SOURCE_NOTICE = 1;
    /**
     * 点击 离游戏
     **/
    public static final int SOURCE_OUTGAME = 2;
    /**
     * 点击消息页面
     **/
    public static final int SOURCE_MSG = 3;
    /**
     * 推送消息至活动
     */
    public static final int SOURCE_PUSH = 4;

    /**
     * 点击活动列表
     */
    public static final int SOURCE_ACTIONLIST = 5;

    private String title;

    @Override
    public String getTitle() {
        return "安智活动";
    }

    @Override
    public String getURL() {
        // Fills the sid lazily, so a value from the intent extra is kept over DataControl's.
        if (StringUtils.isEmpty(mAc)) {
            mAc = DataControl.getInstance(getApplicationContext()).getAC();
        }
        StringBuilder url = new StringBuilder();
        url.append(mUrl);

        // Picks '?' or '&' so the appended parameters join the existing query correctly.
        int index = mUrl.indexOf("?");
        if (index == -1) {
            url.append("?");
        } else {
            url.append("&");
        }
        url.append("platform=").append("13");
        url.append("&sid=").append(mAc);
        // Adds aid only when the URL lacks one, so the split below always finds at least one
        // "aid=".
        if (mUrl.indexOf("aid=") == -1) {
            url.append("&aid=").append(mActId);
        }
        url.append("&firmware=").append(Build.VERSION.SDK_INT);
        url.append("&uc_sdk=").append(SysUtils.getVersion(getActivity()));
        url.append("&game_pkg=").append(getActivity().getPackageName());
        url.append("&imei=").append(SystemUtils.getIMEI(getActivity()));
        url.append("&imsi=").append(SystemUtils.getIMSI(getActivity()));
        url.append("&device_id=").append(getDeviceId());
        url.append("&mac=").append(SystemUtils.getWifiMacAddress(getActivity()));
        url.append("&abi=").append(SystemUtils.getABI());
        int[] resolution = SystemUtils.getResolution(getActivity());
        url.append("&resolution=").append(resolution[0] + "*" + resolution[1]);
        //统计这个
        String finalUrl = url.toString();
        String[] strs = finalUrl.split("aid=");
        String id = "";
        for (int i = 0; i < strs[1].length(); i++) {
            if (strs[1].charAt(i) < '0' || strs[1].charAt(i) > '9') break;
            id += strs[1].charAt(i) + "";
        }
        StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.OPENT_ACTION, source, id);
        return finalUrl;
    }

    /**
     * Picks a device id from the first non-empty of IMEI, IMSI and Wi-Fi MAC, with a fixed string
     * of zeros as the final fallback.
     */
    private String getDeviceId() {
        String imei = SystemUtils.getIMEI(getActivity());
        String imsi;
        if (StringUtils.isEmpty(imei)) {
            imsi = SystemUtils.getIMSI(getActivity());
            if (StringUtils.isEmpty(imsi)) {
                imsi = SystemUtils.getWifiMacAddress(getActivity());
                if (StringUtils.isEmpty(imsi)) {
                    imsi = "000000000000000";
                }
            }
        } else {
            imsi = imei;
        }
        return imsi;
    }

    @Override
    public String getJsInterfaceName() {
        return "AnzhiActivitys";
    }

    @Override
    protected boolean useAnzhiUserAgent() {
        return true;
    }

    /**
     * 包名到活动id
     */
    private Map<String, Long> mPkgToAid = new HashMap<>();
    private AnzhiJavaScriptInterface mJavaInterface;

    @Override
    public void onPageCreate(Intent lastIntent) {
        // URL, activity id and sid come from getIntent(), while source, the load flag and the
        // title come from lastIntent.
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        if (mUrl == null) {
            LogUtils.e("Action Url is null!!!");
            // Without a URL the page closes at once and registers no observers.
            finishPage();
            return;
        }
        mActId = getIntent().getLongExtra(EXTRA_AID, 0);
        if (mActId == 0) {
            // Falls back to the aid query parameter, accepting it only when it is all digits;
            // otherwise mActId stays 0.
            String aid = Uri.parse(mUrl).getQueryParameter("aid");
            if (!StringUtils.isEmpty(aid)) {
                Pattern pattern = Pattern.compile("[0-9]*");
                if (pattern.matcher(aid).matches()) {
                    mActId = Long.parseLong(aid);
                }
            }
        }
        LogUtils.e("Action mActId = " + mActId);
        mAc = getIntent().getStringExtra(EXTRA_AC);
        source = lastIntent.getIntExtra(SOURCE_TYPE, -1);
        getAcBeforeLoadUrl = lastIntent.getBooleanExtra(EXTRA_GET_AC_BEFORE_LOAD, false);
        title = lastIntent.getStringExtra(EXTRA_TITLE);
        // Observers are registered before the base creation runs and are unregistered in
        // onPageDestory.
        registerObserver();
        super.onPageCreate(lastIntent);
    }

    @Override
    public void onBeforeLoadUrl() {
        // With the flag set, the activity request is made directly in this callback. Otherwise it
        // is handed to UnimportantTaskExecutor so the page load does not wait for it.
        if (getAcBeforeLoadUrl) {
            PostActivityProtocol p = new PostActivityProtocol(getMainActivityProxy(), mActId, mUrl, 0);
            p.request();
        } else {
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    PostActivityProtocol p = new PostActivityProtocol(getMainActivityProxy(), mActId, mUrl, 0);
                    p.request();
                }
            });
        }
    }

    private void registerObserver() {
        AnzhiDownloadManager.getInstance(getActivity()).registerDownloadObserver(this);
        AnzhiDownloadManager.getInstance(getActivity()).registerPackageObserver(this);
        DataControl.getInstance(getApplicationContext()).registerDataChangeObserver(this);
    }

    private void unregisterObserver() {
        AnzhiDownloadManager.getInstance(getActivity()).unregisterDownloadObserver(this);
        AnzhiDownloadManager.getInstance(getActivity()).unregisterPackageObserver(this);
        DataControl.getInstance(getApplicationContext()).unregisterDataChangeObserver(this);
    }

    @Override
    public boolean useWebTitle() {
        return true;
    }

    @Override
    public void onPageNewIntent(Intent lastIntent) {
    }

    @Override
    public void initIntent(Intent lastIntent) {
    }

    @Override
    public void onWebViewloadCompleted() {
    }

    @Override
    public String addRedirectParams(String url) {
        StringBuilder sb = new StringBuilder();
        if (!url.contains("aid=")) {
            if (!url.contains("?")) {
                sb.append("?aid=").append(mActId);
            } else {
                sb.append("&aid=").append(mActId);
            }
        }
        if (!url.contains("sid=")) {
            // Checks the built suffix as well as the URL so that no more than one '?' is ever
            // added.
            if (!url.contains("?") && sb.indexOf("?") == -1) {
                sb.append("?sid=").append(mAc);
            } else {
                sb.append("&sid=").append(mAc);
            }
        }
        if (!url.contains("platform=")) {
            if (!url.contains("?") && sb.indexOf("?") == -1) {
                sb.append("?platform=13");
            } else {
                sb.append("&platform=13");
            }
        }
        LogUtils.i("addRedirectParams " + sb.toString());
        return sb.toString();
    }

    @Override
    public boolean addPluginVerHeder() {
        return true;
    }

    /**
     * 返回键被按
     */
    @Override
    protected boolean onBackKeyPress() {
        // Records the close statistic and returns false, so the base still handles the key.
        StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.X_ACTION, source);
        return false;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isConsume = false;

        // A back key on a visible web view with history only steps back in the view. Other keys,
        // and back with no history, go to the base handler. The back statistic is recorded only
        // when there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mWebView.getVisibility() == View.VISIBLE
                && mWebView.canGoBack()) {
            mWebView.goBack();
            isConsume = true;
        } else {
            if (!mWebView.canGoBack()) {
                StatisticsManager.subStatisticsInfo(getMainActivityProxy(), StatisticsManager.BACK_ACTION, source);

            }
            isConsume = super.onKeyUp(keyCode, event);
        }
        return isConsume;
    }

    @Override
    public Object getJsCallJavaInterface() {
        // A new script object is created on each call and kept, because the download and package
        // callbacks ask it which ids and packages the page registered for. Until it is created,
        // those callbacks do nothing.
        mJavaInterface = new AnzhiJavaScriptInterface(getMainActivityProxy());
        return mJavaInterface;
    }

    @Override
    public void onPageDestory() {
        super.onPageDestory();
        unregisterObserver();
    }

    @Override
    public void onDownloadCreated(AnzhiDownloadInfo info) {
        // The package-to-aid mapping is stored even when the script has not registered for this
        // aid, so onPackageAdd can report the install for it later.
        mPkgToAid.put(info.getPackageName(), info.getAid());
        if (mJavaInterface != null && mJavaInterface.hasRegisterDownloadObsever(info.getAid())) {
            post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d("javascript:onDownloadCreated");
                    getWebView().loadUrl("javascript:onDownloadCreated(" + info.getAid() + ")");
                }
            });
        }
    }

    @Override
    public void onDownloadStateChanged(AnzhiDownloadInfo info, final int newState) {
        if (mJavaInterface != null && mJavaInterface.hasRegisterDownloadObsever(info.getAid())) {
            post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d("javascript:onDownloadStateChanged");
                    getWebView().loadUrl("javascript:onDownloadStateChanged(" + info.getAid() + "," + newState + ")");

                }
            });
        }
    }

    @Override
    public void onDownloadProgressed(AnzhiDownloadInfo info, final long downloadSize, final long totalSize) {
        // Progress is forwarded only when the script also asked for progress through
        // isShowProgess.
        if (mJavaInterface != null && mJavaInterface.hasRegisterDownloadObsever(info.getAid())
                && mJavaInterface.isShowProgess()) {
            post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d("javascript:onDownloadProgressed");
                    getWebView().loadUrl("javascript:onDownloadProgressed(" + info.getAid() + "," + downloadSize + ","
                            + totalSize + ")");
                }
            });

        }
    }

    @Override
    public void onDownloadDeleted(AnzhiDownloadInfo info) {
        if (mJavaInterface != null && mJavaInterface.hasRegisterDownloadObsever(info.getAid())) {
            post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d("javascript:onDownloadDeleted");
                    getWebView().loadUrl("javascript:onDownloadDeleted(" + info.getAid() + ")");

                }
            });
        }
    }

    @Override
    public void onPackageAdd(final PackageInfo info, boolean isNewPkg) {
        // Registration is checked by package name here, not by aid as in the download callbacks.
        if (mJavaInterface != null && mJavaInterface.hasRegisterInstallObserver(info.packageName)) {
            post(new Runnable() {

                @Override
                public void run() {
                    // For a package downloaded through this page, the script first gets state 6
                    // for its aid, then the onInstalled call with the package name.
                    if (mPkgToAid.get(info.packageName) != null) {
                        getWebView()
                                .loadUrl(
                                        "javascript:" + "onDownloadStateChanged(" + mPkgToAid.get(info.packageName)
                                                + ",6)");
                    }
                    LogUtils.d("javascript:onPackageAdd");
                    getWebView().loadUrl("javascript:onInstalled('" + info.packageName + "')");
                }
            });

        }
    }

    @Override
    public void onPackageRemoved(String pkgName, boolean isPkgUpdate) {
    }

    /**
     * Any data change, whatever its key, reloads the whole web view; the new value is only logged.
     */
    @Override
    public void onDataChange(String key, Object oldValue, final Object newValue) {
        LogUtils.i("onDataChange key " + key + ", newValue=" + newValue);
        post(new Runnable() {

            @Override
            public void run() {
                loadWebView();
            }
        });

    }
}
