/*
 * Base for request protocols that build a JSON envelope, post it encrypted and decode the reply
 * into a typed result that getData() returns. request() puts the service id, service type, a
 * header of app and version fields, a device block and the request data. getReqDataJson builds
 * that data from user fields plus the subclass's creatDataJson output and encrypts it with the app
 * secret. executePost sends the envelope to getHeardUrl()+getUrlToken(), stores the code, message
 * and server time, decrypts the data field and passes it to the subclass's onResponse. Subclasses
 * change the flow by overriding hooks such as isputSign, isuPdataUserInfo, isCheckSid and
 * showNoNetWorkToast.
 */
package com.priravan.usercenter.single.sdk.javaprotocol;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.sdk.push.AnzhiPush;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.PayControl;
import com.priravan.usercenter.single.sdk.db.AnzhiExternalDB;
import com.priravan.usercenter.single.sdk.net.NewHttpEngine;
import com.priravan.usercenter.single.sdk.util.Des3Util;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONObject;

/**
 * 接口协议
 */
public abstract class JsonProtocol<T> {
    protected static final String TAG = "JsonProtocol";
    protected MainActivityProxy mFrame;
    public Context mContext;

    /**
     * Server message text from the last response, or the network-failure text set in executePost;
     * empty until one of those happens.
     */
    private String mCodeDesc = "";
    /**
     * Result of the last request: the server code, -1 for an empty response or -2 for a cancel, as
     * returned by executePost; stays 0 until then, so request() returns 0 when no request data
     * could be built.
     */
    public int mCode = 0;
    /**
     * Server timestamp from the last response that was not a session failure; also copied into
     * DataControl.
     */
    private long sysTime;
    /**
     * Process-wide serial cache, filled by getSN once a non-null serial is produced and read or
     * written only under mLock.
     */
    private static String sDeviceSN = null;

    /**
     * One engine per protocol instance; cancel() and isCanceled() act on this same engine.
     */
    private NewHttpEngine mHttpEngine;

    public final static int CODE_OK = 200;
    /**
     * Session-failure code: executePost skips the data part of such a reply and may prompt a login
     * instead.
     */
    public static final int CODE_SID_FAIL = 51025;

    /**
     * 序列号锁
     */
    private static Object mLock = new Object();

    /**
     * Whole outer response object from the last non-empty reply, before the data field is
     * decrypted.
     */
    protected JSONObject mResponse;
    /**
     * Set only from onResponse; stays as it was when the reply has no data, decryption or parsing
     * fails, or the code is a session failure.
     */
    protected T mData;

    public T getData() {
        return mData;
    }

    /**
     * The frame must be non-null, since its application context is read at once for DataControl
     * and the HTTP engine.
     */
    public JsonProtocol(MainActivityProxy frame) {
        mFrame = frame;
        mContext = frame.getApplicationContext();
        mHttpEngine = new NewHttpEngine(mContext);
    }

    public String getCodeDesc() {
        return mCodeDesc;
    }

    public long getSysTime() {
        return sysTime;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Builds and sends one request and returns the code that executePost gives back. The header
     * and device blocks go in first; if getReqDataJson returns null, nothing is sent and the
     * current mCode is returned. Otherwise the plaintext data is encrypted with the app secret and
     * stored under REQDATA. Any exception is logged and the earlier mCode is returned.
     */
    public int request() {
        JSONObject ele = new JSONObject();
        JSONObject data = null;
        try {
            ele.put(SERVICEID, getServiceId());
            ele.put(SERVICETYPE, 1);
            ele.put(HEADER, payHeadJson(mFrame));
            ele.put(DEVICE, getDeviceJson(mFrame));
            data = getReqDataJson();
            if (data == null) {
                return mCode;
            }
            String encryData = SysUtils.getEncryptStr(data.toString(), DataControl
                    .getInstance(mContext).getAppSecret());
            ele.put(REQDATA, encryData);
            mCode = executePost(ele);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return mCode;
    }

    /**
     * Default service id; LoginProtocol overrides it depending on its login type.
     */
    public String getServiceId() {
        return "043";
    }

    public static final String APPKEY = "appkey";
    public static final String VERSION = "ver";
    public static final String PVERCODE = "pvercode";
    public static final String PACKAGENAME = "packagename";
    public static final String APPVER = "appver";
    public static final String APPVERCODE = "appvercode";
    public static final String VCODE = "vercode";
    public static final String JAR_VERSIONCODE = "jarvercode";
    public static final String JAR_VERSIONNAME = "jarvername";
    public static final String TIME = "time";

    /**
     * Header with the app key, the versions of this library and of the host app, the package name
     * and the client time in milliseconds. If any lookup throws, the whole header becomes null
     * instead of a partial object.
     */
    public static JSONObject payHeadJson(MainActivityProxy frame) {

        JSONObject json = new JSONObject();
        try {
            String key = DataControl.getInstance(
                    frame.getApplicationContext()).getAppKey();
            json.put(APPKEY, key);
            json.put(VERSION, SysUtils.getVersionName(frame
                    .getApplicationContext()));
            json.put(PVERCODE, SysUtils.getPversionCode());
            json.put(PACKAGENAME, frame.getApplicationContext()
                    .getPackageName());
            json.put(APPVER, SysUtils.getAppVersionName(frame
                    .getApplicationContext()));
            json.put(APPVERCODE, SysUtils.getAppVersionCode(frame
                    .getApplicationContext()));
            json.put(VCODE, SysUtils.getVersion(frame.getApplicationContext()));
            json.put(JAR_VERSIONCODE, SysUtils
                    .getJarVersion(frame.getApplicationContext()));
            json.put(JAR_VERSIONNAME, SysUtils
                    .getJarVersionName(frame.getApplicationContext()));
            json.put(TIME, System.currentTimeMillis());
        } catch (Exception e) {
            json = null;
            LogUtils.e("", e);
        }
        return json;
    }

    public static final String ANDROID_VERSION = "androidversion";
    public static final String ABI = "abi";
    public static final String DEVICEID = "deviceid";
    public static final String OS = "os";
    public static final String OSVER = "osVer";
    public static final String DEVICESN = "devicesn";

    public static final String DEVICETYPE = "deviceType";
    public static final String MAC = "mac";
    public static final String NETTYPE = "netType";
    public static final String NETSERVER = "netServer";
    public static final String IMSI = "imsi";
    public static final String SCREEN = "screen";

    /**
     * Unlike payHeadJson, an exception here keeps the partly filled object, so every field put
     * before the failure is still sent.
     */
    public static JSONObject getDeviceJson(MainActivityProxy frame) {

        JSONObject json = new JSONObject();
        try {
            String deviceId = SysUtils
                    .getIMEI(frame.getApplicationContext());
            String os = "android";
            int androidVersion = android.os.Build.VERSION.SDK_INT;
            String osVer = android.os.Build.VERSION.RELEASE;
            int netType = SysUtils.getNetType(frame
                    .getApplicationContext());
            int netServer = SysUtils.getNetOP(frame
                    .getApplicationContext());
            String imsi = SysUtils
                    .getIMSI(frame.getApplicationContext());
            String screen = SysUtils.getScreenSize(frame
                    .getApplicationContext());
            String mac = SysUtils.getMAC(frame.getApplicationContext());

            json.put(DEVICEID, deviceId);
            json.put(OS, os);
            json.put(ANDROID_VERSION, androidVersion);
            json.put(OSVER, osVer);
            json.put(NETTYPE, netType);
            json.put(NETSERVER, netServer);
            json.put(IMSI, imsi);
            json.put(SCREEN, screen);
            json.put(MAC, mac);
            json.put(ABI, SystemUtils.getABI());
            json.put(DEVICETYPE, Build.MODEL);
            // Gives the cached serial when there is one; if building it fails, the value is an
            // empty string.
            String sn = getSN(frame.getApplicationContext());
            json.put(DEVICESN, sn);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return json;
    }

    public static final String UID = "cUid";
    public static final String SID = "cSid";
    public static final String PID = "cPid";
    public static final String SOURCETYPE = "cSourceType";
    public static final String APP_CHANNEL = "cAppchannel";
    public static final String LOGIN_NAME = "cLoginName";
    public static final String USESCHEMA = "cUseSchema";
    public static final String CACCOUNT = "cAccount";
    public static final String SESSIONID = "sessionId";
    public static final String SESSIONSIGN = "sessionSign";
    public static final String SIGN = "sign";
    public static final String SIGNTYPE = "signType";

    /**
     * Top-level user fields, channel, source and scheme flag, plus PARAMS holding the subclass
     * fields and session values. On an exception null is returned.
     */
    private JSONObject getReqDataJson() {

        JSONObject json = new JSONObject();
        try {

            // LoginProtocol turns this off, so no sid, pid, login name or account is sent with its
            // request.
            if (isuPdataUserInfo()) {
                json.put(SID, DataControl.getInstance(mContext).getUserInfo()
                        .getSid());
                json.put(PID, DataControl.getInstance(mContext).getUserInfo()
                        .getPid());
                json.put(LOGIN_NAME, DataControl.getInstance(mContext)
                        .getUserInfo().getLoginName());
                json.put(CACCOUNT, DataControl.getInstance(mContext)
                        .getUserInfo().getAccount());
            }

            // Channel, source type and scheme flag are sent on every request, whatever the hooks
            // return.
            String c = SysUtils.getc(mContext);
            json.put(APP_CHANNEL, c);
            json.put(SOURCETYPE, getSource());
            json.put(USESCHEMA, PayControl.getIsScheme(mContext));
            JSONObject reqjson = new JSONObject();
            // Subclass fields go into a nested object under PARAMS rather than the top level.
            creatDataJson(reqjson);

            // Each session value is looked up first in the external DB by the current account;
            // when that lookup is empty, the value kept in the in-memory user info is used
            // instead.
            if (isputSign()) {
                String sessionId = AnzhiExternalDB.getInstance(mContext)
                        .getsessionIdByAccount(
                                DataControl.getInstance(mContext)
                                        .getUserInfo().getAccount());
                if (TextUtils.isEmpty(sessionId)) {
                    sessionId = DataControl.getInstance(mContext).getUserInfo()
                            .getSessionId();
                }
                String sessionSign = AnzhiExternalDB.getInstance(mContext)
                        .getsessionSignByAccount(
                                DataControl.getInstance(mContext)
                                        .getUserInfo().getAccount());
                if (TextUtils.isEmpty(sessionSign)) {
                    sessionSign = DataControl.getInstance(mContext)
                            .getUserInfo().getSessionSign();
                }
                reqjson.put(SESSIONID, sessionId);
                reqjson.put(SESSIONSIGN, sessionSign);
            }

            json.put(PARAMS, reqjson);
            LogUtils.i("request 加密前data");
        } catch (Exception e) {
            json = null;
            LogUtils.e(e);
        }
        return json;

    }

    /**
     * Hook: when it returns false, no sessionId or sessionSign is added to PARAMS.
     */
    protected boolean isputSign() {
        return true;
    }

    public int getSource() {
        return 0;
    }

    public boolean isuPdataUserInfo() {
        return true;
    }

    public abstract void creatDataJson(JSONObject json) throws Exception;

    public String getDebugReqUrl() {
        return null;
    }

    public abstract String getUrlToken();

    /**
     * Base address; the request URL is this string joined directly to getUrlToken() with no
     * separator added.
     */
    public String getHeardUrl() {
        return RequestAddressUtil.getUserUrl(mContext);
    }

    /**
     * Returns -2 if the engine was canceled, -1 for an empty response, and otherwise the server
     * code. The app key and app secret are passed with the body to the engine.
     */
    protected int executePost(JSONObject data) throws Exception {

        String reqAddr = getHeardUrl() + getUrlToken();
        String resp = mHttpEngine.executePost(data.toString(), DataControl
                .getInstance(mContext).getAppKey(), DataControl.getInstance(
                mContext).getAppSecret(), reqAddr);

        // Checked after the post returns, so any response from a canceled request is thrown away.
        if (mHttpEngine.isCanceled()) {
            LogUtils.w("protocol canceled ignore!!");
            return -2;
        }

        if (!TextUtils.isEmpty(resp)) {
            mResponse = new JSONObject(resp);

            mCode = mResponse.optInt(CODE);
            mCodeDesc = mResponse.optString(MSG);
            // On a session failure the login prompt appears only if isCheckSid() is true and the
            // current page is an ActionBarPage that is not paused.
            if (mCode == CODE_SID_FAIL) {
                if (isCheckSid() && mFrame != null
                        && mFrame.getCurrentPage() != null
                        && !mFrame.getCurrentPage().isPauseState()
                        && mFrame.getCurrentPage() instanceof ActionBarPage) {
                    ActionBarPage alertActivity = mFrame
                            .getCurrentPage();
                    // 提示登录
                    alertActivity.login(mCodeDesc);
                }
            } else {
                String sResult = mResponse.optString(DATA);
                // optLong gives 0 when the timestamp is missing, and that 0 is still written to
                // DataControl.
                sysTime = mResponse.optLong(TIMESTAMP);
                DataControl.getInstance(mContext).setCurrentSystemTime(sysTime);
                if (!TextUtils.isEmpty(sResult)) {
                    try {
                        // The data field is decrypted with the app secret; any failure here or in
                        // onResponse is logged and does not change the returned code.
                        String result = Des3Util.decrypt(sResult, DataControl
                                .getInstance(mContext).getAppSecret());
                        LogUtils.i("response 解密data");
                        if (!TextUtils.isEmpty(result)) {
                            // onResponse gets mCode, so subclasses that check CODE_OK parse only
                            // successful replies.
                            mData = onResponse(mCode, new JSONObject(result));
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }

        } else {
            // An empty reply is treated as a network error: the toast shows only when the network
            // is off, the hook allows it and the current page is an active ActionBarPage.
            mCodeDesc = "网络连接异常，请稍后重试";
            // 网络故障，提示信息
            if (SysUtils.isNetworkDisabled(mContext) && showNoNetWorkToast()
                    && mFrame != null && mFrame.getCurrentPage() != null
                    && !mFrame.getCurrentPage().isPauseState()
                    && mFrame.getCurrentPage() instanceof ActionBarPage) {
                mFrame.getCurrentPage().showToastSafe(mCodeDesc);
            }
            return -1;
        }
        return mCode;
    }

    /**
     * Hook that enables the login prompt on a session failure; off by default.
     */
    protected boolean isCheckSid() {
        return false;
    }

    protected boolean showNoNetWorkToast() {
        return true;
    }

    public abstract T onResponse(int code, JSONObject response)
            throws Exception;

    private final static String CODE = "code";
    private final static String MSG = "msg";
    private final static String HEADER = "header";
    private final static String DEVICE = "device";
    public final static String DATA = "data";
    public final static String REQDATA = "data";
    public final static String PARAMS = "params";
    public final static String SERVICETYPE = "serviceType";
    public final static String SERVICEID = "serviceId";
    public final static String TIMESTAMP = "timestamp";
    public static final String CHANNELNUM = "channelNum";

    protected boolean isCancelable() {
        return false;
    }

    /**
     * After a cancel, an executePost still in progress returns -2 once the engine reports that it
     * was canceled.
     */
    public void cancel() {
        if (mHttpEngine != null) {
            mHttpEngine.cancel();
        }
    }

    public boolean isCanceled() {
        if (mHttpEngine != null) {
            return mHttpEngine.isCanceled();
        } else {
            return false;
        }
    }

    // 生成设备序列号，成功后缓存
    public static String getSN(Context context) {
        // A null serial is returned but not cached, so the next call tries again; an exception
        // logs the error and gives an empty string.
        synchronized (mLock) {
            try {
                if (sDeviceSN != null) {
                    return sDeviceSN;
                }
                String uid = DataControl.getInstance(context).getUserInfo()
                        .getSid();
                String pid = DataControl.getInstance(context).getUserInfo()
                        .getPid();
                String imei = SysUtils.getIMEI(context);
                String imsi = SysUtils.getIMSI(context);
                String mac = SystemUtils.getWifiMacAddress(context);
                String phoneModel = Build.MODEL;
                int phoneOS_SDK = Build.VERSION.SDK_INT;
                int abi = SystemUtils.getABI();
                String romVersion = SystemUtils.getRomversion();
                int[] resolution = SystemUtils.getResolution(context);
                // For example, a resolution of {1080, 1920} gives "1080*1920".
                String screenSize = resolution[0] + "*" + resolution[1];
                String simId = SystemUtils.getSimSN(context);
                String packageName = context.getPackageName();
                AnzhiPush push = new AnzhiPush(uid, pid, imei, imsi, mac,
                        phoneOS_SDK, phoneModel, abi, romVersion, screenSize,
                        simId, packageName, 13);
                String sn = push.getSN(context, false);
                if (sn != null) {
                    sDeviceSN = sn;
                }
                return sn;
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

        return "";
    }

}
