/*
 * Shared base for market requests. request() builds a JSON body of common fields, lets the
 * subclass add its own through createJsonData, posts it through MarketHttpEngine and returns a
 * result code. executePost parses the reply and keeps the server code, message and timestamp in
 * fields. It stores a new AC value for later requests and, only on code 200, hands the reply to
 * onResponse, whose result getData returns. A 403 can push the visible ActionBarPage to login, and
 * an empty reply can show a no-network toast; both happen only when a MainActivityProxy was given.
 * cancel() stops the engine, and executePost then reports CODE_CANCELED.
 */
package com.priravan.usercenter.single.sdk.market.protocol;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.javaprotocol.JsonProtocol;
import com.priravan.usercenter.single.sdk.net.MarketHttpEngine;
import com.priravan.usercenter.single.sdk.util.RSACryption;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 市场JsonProtocol
 */
public abstract class MarketJsonProtocol<T> {

    protected static final String TAG = "JsonProtocol";
    
    /**
     * Holds the server MSG from the last reply, or a fixed network error text when the reply was
     * empty.
     */
    protected String mCodeDesc = "";

    /**
     * Starts as CODE_CANCELED (0), so a protocol that was never requested reports cancelled.
     */
    public int mCode = CODE_CANCELED;

    public int getCode() {
        return mCode;
    }

    public String getCodeDesc() {
        return mCodeDesc;
    }
 
    /**
     * Server TIMESTAMP from the last parsed reply. It stays 0 until then, or when the field is
     * missing.
     */
    private long mTime;

    public long getTime() {
        return mTime;
    }

    public Context mContext;

    /**
     * Set only when the server code is 200. Otherwise it keeps any earlier value.
     */
    protected T mData;

    public T getData() {
        return mData;
    }

    public static final int CODE_UNAUTHORIZED = 401;
    
    public static final int CODE_NO_CONTENT = 0x000000CC;
    
    public static final int CODE_NON_AUTHORITATIVE_INFORMATION = 0x000000CB;

    public static final int CODE_NOT_MODIFIED = 304;

    public static final int CODE_NOT_FOUND = 404;

    public static final int CODE_NO_CONTENT_JAVA = 0x000000c9;

    public static final int CODE_EXPECTATION_FAILED = 0x1a1;

    public static final int CODE_NONE = -1;

    public static final int CODE_CANCELED = 0;

    /**
     * CODE_SID_FAIL and CODE_HTTP_DENIED share 403, so a denied reply takes the SID failure path
     * in executePost.
     */
    public static final int CODE_SID_FAIL = 403;
    
    public static final int CODE_HTTP_DENIED=403;
    
    public static final int CODE_HTTP_OK = 200;
    public static final int CODE_OK = 200;

    public static final int CODE_NOT_ACCEPTABLE = 406;

    public static final int CODE_APP_GONE = 410;
    
    public static final String KEY = "KEY";
    public static final String DATA = "DATA";
    public static final String CODE = "CODE";
    private static final String MSG = "MSG";
    public static final String TIME = "TIME";
    public static final String PACKAGENAME = "PACKAGE_NAME";
    public static final String TIMEDATA = "TIMESTAMP";
    
    public static final String TIME_STAMP = "TIME_STAMP";

    public static final String JAR_VERSIONCODE = "JAR_VERSION_CODE";
    
    public static final String JAR_VERSIONNAME = "JAR_VERSION_NAME";

    public static final String VR = "VR";
    
    public static final String ED = "ED";
    
    public static final String VERSIONCODE = "VERSIONCODE";
    
     public static final String FIRMWARE = "FIRMWARE";

    private final int VER = 8;

    private String SID = "SID";
    
    private String APPKEY = "APPKEY";

    public static final String APP_PACKAGE = "APP_PACKAGE";

    public final String RESOLUTION = "RESOLUTION";

    public final String DEVICEID = "DEVICEID";
    
    public final String MODEL_NO = "MODEL_NO";
    
    public final String ABI = "ABI";
    
    public final String IMSI = "IMSI";
    
    public final String IMEI = "IMEI";
    
    public final String MAC = "MAC";
    
    public final String DI = "DI";
    
    public final String AC = "AC";
    
    public final String APP_CHANNEL="APP_CHANNEL";
    
    public final String DEVICE_SN="DEVICE_SN";
    
    protected JSONObject responsejson;
    
    protected MarketHttpEngine mHttpEngine;
    
    /**
     * With this constructor pluginFrame stays null, so executePost skips both the login redirect
     * and the toast.
     */
    public MarketJsonProtocol(Context context) {
        mContext = context;
        mHttpEngine = new MarketHttpEngine(mContext);
    }
    protected MainActivityProxy pluginFrame;

    public MarketJsonProtocol(MainActivityProxy pluginFrame) {
        this.pluginFrame = pluginFrame;
        // The engine and every DataControl lookup use the application context, not the page
        // itself.
        this.mContext = pluginFrame.getApplicationContext();
        mHttpEngine = new MarketHttpEngine(mContext);
    }

    public int request() {
        JSONObject json = new JSONObject();
        try {
            // Common fields go in first and createJsonData runs last, so a subclass that writes
            // the same key replaces the common value.
            json.put(KEY, getkey());

            json.put(ED, edString());

            // If getUserInfo() returns null, this throws, and the request is reported as
            // CODE_CANCELED without being sent.
            json.put(SID, DataControl.getInstance(mContext).getUserInfo().getSid());

            String ac = DataControl.getInstance(mContext).getAC();
            if (!StringUtils.isEmpty(ac)) {
                json.put(AC, ac);
            }

            json.put(APPKEY, DataControl.getInstance(mContext).getAppKey());

            // This value is in seconds, while the TIME inside the ED block is in milliseconds; for
            // example, 5,500 ms gives 5 here.
            json.put(TIME_STAMP, System.currentTimeMillis() / 1000);
            json.put(VR, getVersion());

            createJsonData(json);
            // Storing the return value here makes getCode report whatever a subclass's executePost
            // returns, even when that subclass does not set mCode itself.
            mCode = executePost(json);
            return mCode;
        } catch (JSONException e) {
            LogUtils.e(e);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Reached only on an exception; no request was sent, so CODE_CANCELED is reported.
        mCode = CODE_CANCELED;
        return mCode;
    }

    /**
     * Sent as VR. A subclass can override this to report another version.
     */
    protected int getVersion() {
        return 6;
    }

    public abstract void createJsonData(JSONObject json);

    protected abstract String getkey();

    /**
     * Returns CODE_CANCELED if cancelled, CODE_NONE (-1) on an empty or non-JSON response, otherwise the
     * server CODE.
     */
    protected int executePost(JSONObject json) {
        String response = mHttpEngine.executePost(json.toString());

        // Checked after the post returns, so a cancel during the call wins over any reply text.
        if (mHttpEngine.isCanceled()) {
            return CODE_CANCELED;
        }

        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responsejson = new JSONObject(response);
                // Read before any code check, so getTime reflects this reply even for error codes.
                mTime = responsejson.optLong(TIMEDATA);
                mCode = responsejson.optInt(CODE);
                mCodeDesc = responsejson.optString(MSG);
                
                // On 403 the method returns before the AC update and onResponse, so mData and the
                // stored AC stay as they were.
                if(mCode == CODE_SID_FAIL){
                    //主动退出
                    if(isCheckSid() && pluginFrame != null && pluginFrame.getCurrentPage() != null && pluginFrame.getCurrentPage() instanceof ActionBarPage && !pluginFrame.getCurrentPage().isPauseState()){
                        // Login runs only when the subclass opts in through isCheckSid and the
                        // current page is an ActionBarPage that is not paused. The server MSG is
                        // passed to it.
                        ActionBarPage activity = pluginFrame.getCurrentPage();
                        activity.login(mCodeDesc);
                    }
                    return mCode;
                }
                
                
                // A new AC from the server is stored, and request() sends it on later calls
                // whenever it is not empty.
                if(responsejson.has(AC)) {
                    String ac = responsejson.optString(AC);
                    DataControl.getInstance(mContext).setAC(ac);
                }
             
                
                if (CODE_OK == mCode) {
                    // The whole reply object, not only DATA, is passed on as text, so each
                    // subclass picks the fields it needs.
                    mData = onResponse(responsejson.toString());
                    
                }
            } catch (JSONException e) {
                LogUtils.e(e);
                mCode = CODE_NONE;
            } catch (Exception e) {
                // Other exceptions, such as one thrown from onResponse, are logged and leave mCode
                // at the server value. A 200 can therefore be returned with mData unchanged.
                LogUtils.e(e);
            }
            // If the body is not valid JSON, mCode is CODE_NONE, and that value is returned.
            return mCode;
        } else {
            mCodeDesc = "网络连接异常，请稍后重试";
            // The toast appears only when the network is disabled and the subclass allows it, not
            // on every empty reply.
            if (SysUtils.isNetworkDisabled(mContext)) {
                if(showNoNetWorkToast()){
                    if(pluginFrame != null && pluginFrame.getCurrentPage() != null && !pluginFrame.getCurrentPage().isPauseState() && pluginFrame.getCurrentPage() instanceof ActionBarPage){
                        pluginFrame.getCurrentPage().showToastSafe(mCodeDesc);
                    }
                }
            }
            return CODE_NONE;
        }
    }

    /**
     * SID校验失败时是否跳转重新登录
     * 
     * @return 默认：否，需要的情况继承这个类并返回true
     */
    protected boolean isCheckSid() {
        return false;
    }
    

    public abstract T onResponse(String json);

    public String edString() {
        // The device block is built as JSON text, then encrypted with RSACryption and sent as ED.
        String edBoby = getEdString();
        return RSACryption.rsaEncrypt(edBoby);
    }

    @TargetApi(4)
    protected String getEdString() {
        JSONObject json = new JSONObject();
        try {
            // Collects device, app and build values. Any exception returns null instead of a
            // partial block.
            json.put("SDKTYPE", 2);
            json.put(RESOLUTION, SysUtils.getScreenSize(mContext));
            json.put(IMEI, SysUtils.getIMEI(mContext));
            json.put(DEVICEID, SysUtils.getMarketDeviceID(mContext));
            json.put(MODEL_NO, TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
            json.put(ABI, SystemUtils.getABI());
            json.put(APP_PACKAGE, mContext.getPackageName());
            json.put(IMSI, SysUtils.getIMSI(mContext));
            json.put(MAC, SysUtils.getMAC(mContext));
            json.put(DI, getDeviceInfo());
            json.put("VERSION", SysUtils.getVersionName(mContext));
            json.put(VERSIONCODE, SysUtils.getVersion(mContext));
            json.put(JAR_VERSIONCODE, SysUtils.getJarVersion(mContext));
            json.put(JAR_VERSIONNAME, SysUtils.getJarVersionName(mContext));
            json.put(FIRMWARE, Build.VERSION.SDK_INT);

            // Milliseconds since the epoch.
            json.put(TIME, System.currentTimeMillis());
            
            json.put(APP_CHANNEL, SysUtils.getc(mContext));
            json.put(DEVICE_SN, JsonProtocol.getSN(mContext));
            json.put("IS_DEV", RequestAddressUtil.isDev());
            
            LogUtils.i("ED:" + json.toString());

            return json.toString();
        } catch (JSONException e) {
            LogUtils.e(e);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }


	/**
	 * 获取设备信息
	 */
	@SuppressLint("NewApi")
	public JSONArray getDeviceInfo() {
		// Always returns an array; on an exception it holds only the items added before the
		// failure, possibly none.
		JSONArray array = new JSONArray();
		try {
			String cpuModel = SysUtils
					.getSystemProperty("ro.board.platform");
			int cpuCount = SysUtils.getNumCores();

			String cpuFrequency = SysUtils.getCpuFreq();
			DisplayMetrics dm = mContext.getResources()
					.getDisplayMetrics();
			boolean isTablet = (mContext.getResources()
					.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
			boolean largeScreenDevice = (mContext.getResources()
					.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
			// Both the XLARGE and LARGE screen size classes count as tablet.
			isTablet = isTablet || largeScreenDevice;
			// CPU name, core, GHz, RAM, DPI, is tablet
			array.put(cpuModel == null ? "" : cpuModel);
			array.put(cpuCount);
			array.put(cpuFrequency == null ? "" : cpuFrequency);
			array.put(SysUtils.getRAM());
			// Density is sent as text; for example, 2.0 becomes "2.0".
			array.put(String.valueOf(dm.density));
			array.put(isTablet);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return array;
	}

    public static boolean isServerError(int code) {
        // True for any code not listed here. For example, 404 and CODE_NONE (-1) count as server
        // errors, while 200 and 401 do not.
        return code != CODE_HTTP_OK && code != CODE_NOT_MODIFIED && code != CODE_NO_CONTENT && code != CODE_NON_AUTHORITATIVE_INFORMATION
                && code != CODE_UNAUTHORIZED
                && code != CODE_NOT_ACCEPTABLE && code != CODE_NO_CONTENT_JAVA;
    }

    /**
     * 是否需要重登录
     */
    public static boolean isReLoging(int code) {
        // This is the same 403 that makes executePost send the page to login.
        return code == CODE_SID_FAIL;
    }
    
    /**
     * 无网络时，是否显示网络异常信息
     * 默认显示，子类可覆盖这个方法返回false。
     */
    protected boolean showNoNetWorkToast() {
        return true;
    }
    

    public void cancel() {
        // Only signals the engine. A running executePost then returns CODE_CANCELED once the post
        // comes back.
        if (mHttpEngine != null) {
            mHttpEngine.cancel();
        }
    }
}
