/*
 * Connects JavaScript running in a WebView page to native download, install, launch and
 * detail-page actions through the methods marked @JavascriptInterface, under the name that
 * getJavaScriptInterfaceName returns. A page starts a download with downloadForActivity, which
 * builds an AnzhiAppInfo and passes it to download. That method chooses, from the FLAG_* bits and
 * the current install and download state, between a reinstall dialog, the detail page or starting
 * the download on the current page. Queries and pause, resume, delete and install calls go
 * straight to the AnzhiDownloadManager singleton. The two observer sets only record ids and
 * package names the page registered, which the has… methods report back. The list and app-info
 * getters run a protocol request and return its data string.
 */
package com.priravan.download.lib;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.AppDetailPage;
import com.priravan.usercenter.single.sdk.activity.LoginPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.activity.UserCenterPage;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.market.protocol.GetAnzhiAppInfoProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.ReqNoFlowListProtocol;
import com.priravan.usercenter.single.sdk.util.AppManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnzhiJavaScriptInterface {

    protected MainActivityProxy mActivity;

    /**
     * Holds the names passed to registerCallback, split on commas; a new call replaces the whole
     * array rather than adding to it.
     */
    private String[] mCallbacks;

    /**
     * Returned by getJavaScriptInterfaceName.
     */
    public static final String INTERFACE_NAME = "AnzhiActivitys";

    /**
     * The flags are single bits that the page ORs together and the code tests with AND; for
     * example flag 3 sets FLAG_IN_DETAIL_BY_PKG and FLAG_SHOW_INSTALLED_DIALOG, while
     * FLAG_IN_PKG_INSTALL (4) tests false.
     */
    public static final int FLAG_UNDEFINE = 0x0000;
    public static final int FLAG_IN_DETAIL_BY_PKG = 0x0001;
    public static final int FLAG_SHOW_INSTALLED_DIALOG = 0x0002;
    public static final int FLAG_IN_PKG_INSTALL = 0x0004;

    public static final int TYPE_FROM_ACTIVITY = 1;
    public static final int TYPE_FROM_CLOUD_PUSH = 2;
    public static final int TYPE_FROM_THIRD_BROWS = 3;

    /**
     * Changed only through setProgressState, where 1 means true and any other value means false.
     */
    private boolean isShowProgress = false;

    public AnzhiJavaScriptInterface(MainActivityProxy context) {
        mActivity = context;
        // Both sets are created here, so the register and has methods never find them null.
        appIds = new HashSet<Long>();
        appPkgs = new HashSet<String>();
    }

    public String getJavaScriptInterfaceName() {
        return INTERFACE_NAME;
    }

    /**
     * Aids the page registered for download updates; being a HashSet, a second register keeps one
     * entry and one unregister removes it.
     */
    private Set<Long> appIds;

    /**
     * Package names the page registered for install updates, with the same set rules as appIds.
     */
    private Set<String> appPkgs;

    @JavascriptInterface
    public boolean hasRegisterDownloadObsever(long aid) {
        // The long is boxed to Long, so contains matches by value.
        return appIds.contains(aid);
    }

    @JavascriptInterface
    public boolean hasRegisterInstallObserver(String pkgName) {
        return appPkgs.contains(pkgName);
    }

    @JavascriptInterface
    public void registerDownloadObserver(long aid) {
        appIds.add(aid);
        LogUtils.d("js invoke registerDownloadObserver aid=" + aid);
    }

    @JavascriptInterface
    public void unRegisterDownloadObserver(long aid) {
        appIds.remove(aid);
        LogUtils.d("js invoke unRegisterDownloadObserver aid=" + aid);
    }

    @JavascriptInterface
    public void registerInstallObserver(String pkgName) {
        appPkgs.add(pkgName);
        LogUtils.d("js invoke registerInstallObserver pkgName=" + pkgName);
    }

    @JavascriptInterface
    public void unRegisterInstallObserver(String pkgName) {
        appPkgs.remove(pkgName);
        LogUtils.d("js invoke unRegisterInstallObserver pkgName=" + pkgName);
    }

    /**
     * Only 1 turns progress on; 0, 2 or -1 all turn it off.
     */
    public void setProgressState(int value) {
        isShowProgress = value == 1;
    }

    public boolean isShowProgess() {
        return isShowProgress;
    }

    /**
     * noFlow is dropped and the seven-argument overload does the work.
     */
    @JavascriptInterface
    public void downloadForActivity(int activityId, long aid, String pkgName,
            String name, int versionCode, long size, int flag, int noFlow) {
        downloadForActivity(activityId, aid, pkgName, name, versionCode, size,
                flag);
    }

    /**
     * Both noFlow and sdkStr are dropped; the behaviour is the same as the seven-argument
     * overload.
     */
    @JavascriptInterface
    public void downloadForActivity(int activityId, long aid, String pkgName,
            String name, int versionCode, long size, int flag, int noFlow,
            String sdkStr) {
        downloadForActivity(activityId, aid, pkgName, name, versionCode, size,
                flag);

    }

    @JavascriptInterface
    public void downloadForActivity(int activityId, long aid, String pkgName,
            String name, int versionCode, long size, int flag) {

        LogUtils.i("[downloadForActivity] activityId " + activityId + ",aid "
                + aid + ",pkgName " + pkgName + ",versionCode " + versionCode
                + ",size=" + size + ", flag " + flag);

        // The page passes no version name, so an empty one is stored; the analysis path is a fixed
        // value for every download started from the page.
        AnzhiAppInfo info = new AnzhiAppInfo();
        info.setAid(aid);
        info.setPackageName(pkgName);
        info.setAppName(name);
        info.setAppVersionCode(versionCode);
        info.setAppVersionName("");
        info.setAppSize(size);
        info.setActivityId(activityId);
        info.setAnalysisPath("10000006");
        download(info, flag);
    }

    /**
     * Three outcomes. If this exact package and version code is installed and the flag has
     * FLAG_SHOW_INSTALLED_DIALOG, a confirm dialog is posted. Otherwise, download state 5 opens
     * the detail page marked for install, and any other state, including null, posts
     * checkDownload. Example: flag 2 with the app installed shows the dialog; flag 0 with the app
     * installed and no state goes straight to checkDownload.
     */
    private void download(final AnzhiAppInfo info, final int flag) {
        boolean isInstalled = AppManager
                .getInstance(mActivity.getApplicationContext()).isInstalled(
                        info.getPackageName(), info.getAppVersionCode());
        if (isInstalled && (flag & AnzhiJavaScriptInterface.FLAG_SHOW_INSTALLED_DIALOG) == AnzhiJavaScriptInterface.FLAG_SHOW_INSTALLED_DIALOG) {
            // No dialog is built for an activity that is already closing.
            if (!mActivity.getActivity().isFinishing()) {
                // JavaScript interface methods are called on a WebView background thread, so the
                // dialog is built inside a posted Runnable.
                mActivity.post(new Runnable() {

                    @Override
                    public void run() {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                mActivity.getActivity());
                        builder.setTitle("参加活动");
                        builder.setMessage("参与活动需要重新安装该软件？");
                        builder.setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // On confirm the download is started first and the state
                                        // is read afterwards. If it is 5 and FLAG_IN_PKG_INSTALL
                                        // is set, the downloaded package is installed at once.
                                        // There is no negative button, so dismissing the dialog
                                        // does nothing.
                                        checkDownload(info, flag);
                                        Integer state = AnzhiDownloadManager
                                                .getInstance(
                                                        mActivity.getActivity())
                                                .getDownloadState(info.getAid());
                                        // getDownloadState returns an Integer, so null is checked
                                        // before unboxing to avoid a NullPointerException.
                                        if (state != null
                                                && state == 5
                                                && (flag & AnzhiJavaScriptInterface.FLAG_IN_PKG_INSTALL) == AnzhiJavaScriptInterface.FLAG_IN_PKG_INSTALL) {
                                            AnzhiDownloadManager.getInstance(
                                                    mActivity.getActivity())
                                                    .installDownloaded(
                                                            info.getAid(),
                                                            false);
                                        }
                                    }
                                });

                        builder.show();

                    }
                });
            }
        } else {
            Integer state = AnzhiDownloadManager.getInstance(
                    mActivity.getActivity()).getDownloadState(info.getAid());
            // No new download starts here; only the detail page opens, and only when
            // FLAG_IN_DETAIL_BY_PKG is set.
            if (state != null && state == 5) {
                inAppDetailActivity(info, flag, true);
            } else {
                // checkDownload is posted for the same threading reason as the dialog.
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        checkDownload(info, flag);
                    }
                });
            }
        }
    }

    /**
     * Does nothing at all, neither download nor detail page, unless the current page is an
     * ActionBarPage; otherwise it starts the download on that page and then may open the detail
     * page.
     */
    private void checkDownload(final AnzhiAppInfo info, final int flag) {
        if (mActivity.getCurrentPage() instanceof ActionBarPage) {
            mActivity.getCurrentPage().startDownload(info);
            inAppDetailActivity(info, flag, false);
        }
    }

    /**
     * Opens AppDetailPage only when the FLAG_IN_DETAIL_BY_PKG bit is set. Data type 2 makes the
     * page identify the app by the info object, and EXTRA_DOWN_INSTALL is added only on the
     * state-5 path from download.
     */
    private void inAppDetailActivity(final AnzhiAppInfo info, final int flag,
            final boolean isInstall) {
        if ((flag & AnzhiJavaScriptInterface.FLAG_IN_DETAIL_BY_PKG) == AnzhiJavaScriptInterface.FLAG_IN_DETAIL_BY_PKG) {
            Intent bundle = new Intent();
            bundle.putExtra("EXTRA_DATA_TYPE", 2);
            bundle.putExtra("EXTRA_APPINFO", info);

            if (isInstall) {
                bundle.putExtra("EXTRA_DOWN_INSTALL", 1);
            }

            mActivity.startPage(AppDetailPage.class, bundle);

        }
    }

    @JavascriptInterface
    public int getDownloadStateForActivity(long aid) {
        Integer state = AnzhiDownloadManager
                .getInstance(mActivity.getActivity()).getDownloadState(aid);
        // -1 tells the page the manager has no state for this aid.
        return state == null ? -1 : state;
    }

    @JavascriptInterface
    public void pauseDownloadForActivity(long aid) {
        LogUtils.d("js invoke pauseDownloadForActivity aid=" + aid);
        AnzhiDownloadManager.getInstance(mActivity.getActivity())
                .pauseDownload(aid);

    }

    @JavascriptInterface
    public void resumeDownloadForActivity(long aid) {
        LogUtils.d("js invoke resumeDownloadForActivity aid=" + aid);
        AnzhiDownloadManager.getInstance(mActivity.getActivity())
                .resumeDownload(aid);

    }

    @JavascriptInterface
    public void deleteDownloadForActivity(long aid) {
        LogUtils.d("js invoke deleteDownloadForActivity aid=" + aid);
        AnzhiDownloadManager.getInstance(mActivity.getActivity())
                .deleteDownload(aid);

    }

    @JavascriptInterface
    public void installAppForActivity(long aid) {
        LogUtils.d("js invoke installAppForActivity aid=" + aid);
        // An aid the manager holds no download info for is ignored.
        AnzhiDownloadInfo dInfo = AnzhiDownloadManager.getInstance(
                mActivity.getActivity()).getDownloadInfo(aid);
        if (dInfo != null) {
            AnzhiDownloadManager.getInstance(mActivity.getActivity())
                    .installDownloaded(aid, false);
        }
    }

    @JavascriptInterface
    public void openAppForActivity(String pkgName, long... args) {
        LogUtils.d("js invoke openAppForActivity pkg=" + pkgName);
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                PackageManager pm = mActivity.getActivity()
                        .getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(pkgName);
                try {
                    mActivity.getActivity().startActivity(intent);
                } catch (Exception ee) {
                    LogUtils.e("Start Activity failed !");
                    // The fallback is skipped when no launch intent was found.
                    if (intent != null) {
                        Intent intent2 = new Intent("android.intent.action.MAIN");
                        intent2     
                                .addCategory("android.intent.category.LAUNCHER");
                        intent2.setPackage(pkgName);
                        List<ResolveInfo> infos = mActivity.getActivity().getPackageManager().queryIntentActivities(intent2, 0);
                        // An empty query result means there is nothing to start, so the method
                        // ends quietly.
                        if(infos.size() > 0) {
                            ResolveInfo ri = infos.get(0);
                            if(ri != null) {
                                ComponentName comp = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                                intent2.setComponent(comp);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mActivity.getActivity().startActivity(intent2);
                                LogUtils.w("Start Activity for backup launcher!");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * The varargs are ignored. The scheme becomes the intent's data with no action set, and a
     * failure such as no matching activity is logged, not rethrown.
     */
    @JavascriptInterface
    public void openAppForActivityScheme(String scheme, Object... args) {

        LogUtils.d("js invoke openAppForActivityScheme scheme=" + scheme);
        if (!TextUtils.isEmpty(scheme)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(scheme));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mActivity.getActivity().startActivity(intent);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

    }

    /**
     * adsId is cast to int, so values beyond int range wrap. Data type 1 identifies the app by
     * aid, where the package overloads use type 2.
     */
    @JavascriptInterface
    public void inDetail(long aid, long adsId, int analysisId) {
        LogUtils.d("js invoke inDetail aid=" + aid + ",adsId=" + adsId);

        Intent bundle = new Intent();
        AnzhiAppInfo info = new AnzhiAppInfo();
        info.setAid(aid);
        info.setActivityId((int) adsId);
        bundle.putExtra("EXTRA_DATA_TYPE", 1);
        bundle.putExtra("EXTRA_APPINFO", info);

        mActivity.startPage(AppDetailPage.class, bundle);

    }

    @JavascriptInterface
    public void inDetailByPackageName(String pkgName, long adsId,
            int analysisId) {
        LogUtils.d("js invoke inDetailByPackageName pkgName=" + pkgName
                + ",adsId=" + adsId);
        // Delegates to the package-name inDetail, which writes the same log line a second time.
        inDetail(pkgName, adsId, analysisId);
    }

    @JavascriptInterface
    public void inDetail(String pkgName, long adsId, int analysisId) {
        LogUtils.d("js invoke inDetailByPackageName pkgName=" + pkgName
                + ",adsId=" + adsId);
        Intent bundle = new Intent();
        AnzhiAppInfo info = new AnzhiAppInfo();
        info.setPackageName(pkgName);
        info.setActivityId((int) adsId);
        bundle.putExtra("EXTRA_APPINFO", info);
        bundle.putExtra("EXTRA_DATA_TYPE", 2);

        mActivity.startPage(AppDetailPage.class, bundle);
    }

    /**
     * appName is ignored.
     */
    @JavascriptInterface
    public void inDetail(String pkgName, long adsId, int analysisId,
            String appName) {
        inDetail(pkgName, adsId, analysisId);
    }

    
    @JavascriptInterface
    public int isInstalledApp(String pkgName) {
        LogUtils.d("js invoke isInstalledApp pkgName=" + pkgName);

        // This overload checks only presence, not version, and answers 1 or 0.
        boolean isInstalled = AppManager.getInstance(
                mActivity.getApplicationContext()).isInstalled(pkgName);
        return isInstalled ? 1 : 0;
    }

    /**
     * Returns Integer.compareTo of the installed version code against versionCode: positive when
     * newer, zero when equal, negative when older. Returns -2 when the package is not installed or
     * the lookup failed, and -3 for an empty name. Example: installed 12 and asked 10 gives a
     * positive result.
     */
    @JavascriptInterface
    public int isInstalledApp(String pkgName, int versionCode) {
        int retV = -2;
        if (!TextUtils.isEmpty(pkgName)) {
            PackageInfo info = null;
            try {
                PackageManager pm = mActivity.getActivity()
                        .getPackageManager();
                // getPackageInfo throws NameNotFoundException for a missing package; it is caught
                // and info stays null, which leaves the result at -2.
                info = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            Integer vc = null;
            if (info != null) {
                vc = info.versionCode;
            }
            if (vc != null) {
                retV = vc.compareTo(versionCode);
            }
        } else {
            retV = -3;
        }
        return retV;
    }

    @JavascriptInterface
    public void selectPage(int index) {

    }

    @JavascriptInterface
    public void registerCallback(String cbs) {

        // Input that StringUtils.isEmpty flags keeps the earlier array; otherwise "a,b" becomes
        // ["a","b"].
        if (!StringUtils.isEmpty(cbs)) {
            mCallbacks = cbs.split(",");
        }

    }

    @JavascriptInterface
    public void showToastForJs(String toast) {
        // The toast is skipped once the activity is finishing.
        if (!mActivity.getActivity().isFinishing()) {
            mActivity.showToastSafe(toast, Toast.LENGTH_SHORT);
        }
    }

    @JavascriptInterface
    public String getIMEI() {
        return SystemUtils.getIMEI(mActivity.getActivity());
    }

    @JavascriptInterface
    public String getIMSI() {
        return SystemUtils.getIMSI(mActivity.getActivity());
    }

    @JavascriptInterface
    public String getTel() {
        // An empty result is turned into "" before it is returned to the page.
        String tel = SystemUtils.getTel(mActivity.getActivity());
        if (StringUtils.isEmpty(tel)) {
            tel = "";
        }
        return tel;
    }

    @JavascriptInterface
    public void login() {
        // LoginPage is opened with no extras.
        if (mActivity != null) {
            mActivity.startPage(LoginPage.class, null);
        }
    }

    @JavascriptInterface
    public void logOut() {
        // Only navigates to UserCenterPage, and does nothing when not logged in.
        if (mActivity != null && mActivity.getLoginState()) {
            mActivity.startPage(UserCenterPage.class);
        }
    }

    @JavascriptInterface
    public void launch(String params, String fromId) {

    }

    @JavascriptInterface
    public void launchInviteInstall() {

    }

    @JavascriptInterface
    public void followByWeiXin(String id, String weixinPkg) {

    }

    @JavascriptInterface
    public int getHeaderHeight() {
        return 0;
    }

    /**
     * 获取全部应用列表
     */
    @JavascriptInterface
    public String getAllAppList(int activityId) {
        // getData is read right after request() returns, on the calling JavaScript thread, and the
        // string goes back to the page unchanged.
        ReqNoFlowListProtocol p = new ReqNoFlowListProtocol(mActivity,
                DataControl.getInstance(mActivity.getApplicationContext())
                        .getAppKey(), activityId);
        p.request();
        return p.getData();
    }

    @JavascriptInterface
    public String getAllAppList(int activityId, int startIndex, int size) {
        // Same request as the one-argument overload, with startIndex and size added for paging.
        ReqNoFlowListProtocol p = new ReqNoFlowListProtocol(mActivity,
                DataControl.getInstance(mActivity.getApplicationContext())
                        .getAppKey(), activityId, startIndex, size);
        p.request();
        return p.getData();
    }

    /**
     * 获取安智应用信息
     */
    @JavascriptInterface
    public String getAnzhiAppInfo(String pkgName, long aid) {
        // The type argument is fixed at 1, and both pkgName and aid are sent.
        GetAnzhiAppInfoProtocol p = new GetAnzhiAppInfoProtocol(mActivity,
                DataControl.getInstance(mActivity.getApplicationContext())
                        .getAppKey(), 1, pkgName, aid);
        p.request();

        return p.getData();
    }

    @JavascriptInterface
    public String getAppInfo(String pkgName, long aid) {
        // Sends exactly the same request as getAnzhiAppInfo.
        GetAnzhiAppInfoProtocol p = new GetAnzhiAppInfoProtocol(mActivity,
                DataControl.getInstance(mActivity.getApplicationContext())
                        .getAppKey(), 1, pkgName, aid);
        p.request();

        return p.getData();
    }

    @JavascriptInterface
    public void copyText(String txt) {

        // The copy is skipped when no activity is attached.
        if (mActivity.getActivity() != null) {
            StringUtils.copyText(mActivity.getActivity(), txt);
        }
    }

}
