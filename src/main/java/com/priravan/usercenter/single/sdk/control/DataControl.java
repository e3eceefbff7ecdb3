/*
 * Keeps one private SharedPreferences file as a single shared store for SDK state. It holds
 * server-supplied URLs and intervals, prompt counters and switches, per-account flags and a cached
 * copy of the logged-in user's profile, each behind a typed getter and setter. Every write opens a
 * fresh Editor and commits synchronously on the calling thread. Profile reads and writes hold
 * mUserLock, so a whole profile is written or read as one step against the other locked calls.
 * setUserInfo tells registered observers when the stored sid changes. getInstance must run before
 * any other call, and the Context given on that first call is the one used for the life of the
 * process.
 */
package com.priravan.usercenter.single.sdk.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The only state held in memory is the Context, the observer list and the lock object. Everything
 * else is read from the preference file on demand, so two calls always see the last committed
 * value.
 */
public class DataControl {
	private final int fail_times = 4;
	/**
	 * Kept from the first getInstance call. It opens the preference file on every access and
	 * converts dp to pixels for the default float y position.
	 */
	private Context mContext;

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static DataControl dControl;

	/**
	 * Name of the preference file that every key below lives in. Renaming it points all getters at
	 * an empty file, so each getter falls back to its default.
	 */
	private static final String SP_NAME = "anzhi_SDK";
	private static final String KEY_STATISTICS = "KEY_STATISTICS";
	private static final String KEY_ISFRIST_LOGIN = "KEY_ISFRIST_LOGIN";
	private static final String KEY_TIP_GIFT = "KEY_TIP_GIFT";
	private static final String KEY_TIP_CER = "KEY_TIP_CER";

	private static final String KEY_KILL_PROGRESS = "KEY_KILL_PROGRESS";

	private static final String KEY_SDK_USERCENTER_URL = "KEY_SDK_USERCENTER_URL";
	private static final String KEY_SDK_WEB_LOGIN_URL = "KEY_SDK_WEB_LOGIN_URL";
	private static final String KEY_SDK_PAY_URL = "KEY_SDK_PAY_URL";
	private static final String KEY_SDK_MESSAGE_URL = "KEY_SDK_MESSAGE_URL";
	private static final String KEY_SDK_UAL_URL = "KEY_SDK_UAL_URL";
	private static final String KEY_CHECK_BBS_URLS = "KEY_CHECK_BBS_URLS";
	private static final String KEY_SDK_USERCENTER_LOGIN_URL = "KEY_SDK_USERCENTER_LOGIN_URL";

	private static final String KEY_PUSH_UNIQUE_FLAG = "KEY_PUSH_UNIQUE_FLAG";

	private static final String KEY_KILL_PROGRESS_TIMES = "KEY_KILL_PROGRESS_TIMES";

	private static final String KEY_INFO_LOGINTIME_TYPE = "INFO_LOGINTIME_TYPE";

	private static final String KEY_MIN_VIP_VALUE = "minVIPValue";

	private static final String KEY_MONITOR_LIST = "KEY_MONITOR_LIST";

	private static final String KEY_NO_MONITOR_LIST = "KEY_NO_MONITOR_LIST";
	private static final String KEY_GIFT_NUM = "key_gift_num";

	private static final String KEY_HOOK_MARKET_INTERVAL = "HOOK_MARKET_INTERVAL";
	private static final String KEY_CHANNEL = "KEY_CHANNEL";

	private static final String KEY_ONLINE_UN_NOTICE_MATTIME = "KEY_ONLINE_UN_NOTICE_MATTIME";
	private static final String KEY_ONLINE_NOTICE_MATTIME = "KEY_ONLINE_NOTICE_MATTIME";
	private static final String KEY_USER_MSG_TMS_LAST = "KEY_USER_MSG_TMS_LAST";
	private static final String KEY_REFRESH_MESSAGE_TIME = "KEY_REFRESH_MESSAGE_TIME";
	private static final String KEY_MESSAGE_IDS_INTERVAL_TIME = "KEY_MESSAGE_IDS_TIME";

	/**
	 * Keys from here through KEY_IS_ADULT hold fields of the cached user profile that setUserInfo,
	 * getUserInfo and clearUserInfo exchange. The strings are what is on disk, so changing one
	 * leaves the old value unreadable.
	 */
	private static final String KEY_USER_INFO_SID = "USER_INFO_SID";
	private static final String KEY_USER_INFO_UID = "USER_INFO_UID";
	private static final String KEY_USER_INFO_AZ_ACCOUNT = "KEY_USER_INFO_AZ_ACCOUNT";
	private static final String KEY_USER_INFO_AZ_SESSIONID = "KEY_USER_INFO_AZ_SESSIONID";
	private static final String KEY_USER_INFO_AZ_SESSIONSIGN = "KEY_USER_INFO_AZ_SESSIONSIGN";
	private static final String KEY_USER_INFO_PID = "USER_INFO_PID";
	private static final String KEY_USER_INFO_USERTOKEN = "USER_INFO_USERTOKEN";
	private static final String KEY_USER_INFO_LOGINNAME = "USER_INFO_LOGINNAME";
	private static final String KEY_USER_INFO_LASTLOGINTIME = "USER_INFO_LASTLOGINTIME";
	private static final String KEY_USER_INFO_LOGINTIME = "USER_INFO_LOGINTIME";
	private static final String KEY_USER_INFO_LOCATION = "USER_INFO_LOCATION";
	private static final String KEY_USER_INFO_ACCOUNTTYPE = "USER_INFO_ACCOUNTTYPE";
	private static final String KEY_USER_INFO_TEL = "USER_INFO_TEL";
	private static final String KEY_USER_INFO_EMAIL = "USER_INFO_EMAIL";
	private static final String KEY_USER_INFO_SEX = "USER_INFO_SEX";
	private static final String KEY_USER_INFO_ADDRESS = "USER_INFO_ADDRESS";
	private static final String KEY_USER_INFO_BIRTHDAY = "USER_INFO_BIRTHDAY";
	private static final String KEY_USER_INFO_MSN = "USER_INFO_MSN";
	private static final String KEY_USER_INFO_VIP = "USER_INFO_VIP";
	private static final String KEY_USER_INFO_STAR = "USER_INFO_STAR";
	private static final String KEY_USER_INFO_ANZHI_MONEY = "USER_INFO_ANZHI_MONEY";
	private static final String KEY_USER_INFO_HEADER = "USER_INFO_HEADER";
	private static final String KEY_USER_INFO_HAS_PAY_PASS = "USER_INFO_HAS_PAY_PASS";
	private static final String KEY_USER_INFO_OPEN_PAY_PASS = "USER_INFO_OPEN_PAY_PASS";
	private static final String KEY_USER_INFO_CAN_MODIFY_BIRTHDAY = "USER_INFO_CAN_MODIFY_BIRTHDAY";
	private static final String KEY_INFO_REGIST_TIME = "KEY_INFO_REGIST_TIME";
	private static final String KEY_NICK = "KEY_NICK";
	private static final String KEY_IS_REAL_NAME_AUTH = "KEY_IS_REAL_NAME_AUTH";
	private static final String KEY_IS_ADULT = "KEY_IS_ADULT";

	private static final String KEY_VIP_GROWTH_VALUE = "KEY_VIP_GROWTH_VALUE";

	/**
	 * Per-level growth thresholds. When nothing is stored, the getters fall back to 10, 50, 100,
	 * 1000 and 2000.
	 */
	private static final String KEY_VIP1_MIN_GROWTH_VALUE = "KEY_VIP1_MIN_GROWTH_VALUE";
	private static final String KEY_VIP2_MIN_GROWTH_VALUE = "KEY_VIP2_MIN_GROWTH_VALUE";
	private static final String KEY_VIP3_MIN_GROWTH_VALUE = "KEY_VIP3_MIN_GROWTH_VALUE";
	private static final String KEY_VIP4_MIN_GROWTH_VALUE = "KEY_VIP4_MIN_GROWTH_VALUE";
	private static final String KEY_VIP5_MIN_GROWTH_VALUE = "KEY_VIP5_MIN_GROWTH_VALUE";

	private static final String KEY_LAST_PAY_WAY = "KEY_LAST_PAY_WAY";
	private static final String KEY_LAST_CERTIME = "KEY_LAST_CERTIME";

	private static final String KEY_USER_CACHEPATH = "CachePath";
	private static final String KEY_NEW_USER_CACHEPATH = "new_CachePath";

	private static final String KEY_IS_UCONLINE = "KEY_IS_UCONLINE";
	private static final String KEY_UCONLINE_ARRAY = "KEY_UCONLINE_ARRAY";
	private static final String KEY_BBS_URL = "KEY_BBS_URL";

	private static final String KEY_IS_LOGIN = "KEY_IS_LOGIN";
	private static final String KEY_IS_AUTO_LOGIN = "KEY_IS_AUTO_LOGIN";

	private static final String KEY_POLLTIME = "KEY_POLLTIME";
	private static final String KEY_BIND_IS_LOGING = "KEY_bind_is_loging";

	private static final String KEY_AC = "AC";

	private static final String KEY_CHECK_SN_TIMESTAMP = "KEY_CHECK_SN_TIMESTAMP";

	private static final String KEY_CURRENT_API_PUSH_REQUEST = "CURRENT_API_PUSH_REQUEST";
	private static final String KEY_CURRENT_API_PUSH_DELAY = "CURRENT_API_PUSH_DELAY";
	private static final String KEY_CLEAN_MEM_SWITCH = "KEY_CLEAN_MEM_SWITCH";

	private static final String KEY_DEVICE_SN = "KEY_DEVICE_SN";

	private static final String KEY_TEMP_DEVICE_SN = "KEY_TEMP_DEIVICE_SN";

	private static final String KEY_APP_UPDATE_PUSH_LEVEL = "APP_UPDATE_PUSH_LEVEL";
	private static final String KEY_APP_UAL_SWITCH = "KEY_APP_UAL_SWITCH";

	private static final String KEY_OUT_GAME_ID = "KEY_OUT_GAME_ID";
	private static final String KEY_OUT_GAME_TIME = "KEY_OUT_GAME_TIME";
	private static final String KEY_ISFRIST_UPDATA = "KEY_ISFRIST_UPDATA";

	private static final String KEY_FLOAT_Y = "KEY_FLOAT_Y";
	private static final String KEY_FLOAT_X = "KEY_FLOAT_X";

	private static final String KEY_BIND_MAX_DAYS = "key_bind_max_days";
	private static final String KEY_GRANT__GUIDE_DAYS = "KEY_GRANT__GUIDE_DAYS";

	private static final String KEY_GRANT_PAY_GUIDE_DAYS = "KEY_GRANT_PAY_GUIDE_DAYS";

	private static final String KEY_APP_KEY = "KEY_APP_KEY";
	private static final String KEY_APP_SECRET = "KEY_APP_SECRET";
	private static final String KEY_APP_NOTIFICATION_IDS = "KEY_APP_NOTIFICATION_IDS";
	private static final String KEY_ONLINE_IDS = "KEY_ONLINE_IDS";
	private static final String KEY_GIFTBALL_LONGSHOW_SWITCH = "APP_GIFTBALL_LONGSHOW_SWITCH";

	private static final String KEY_GIFTBALL_SHOW_TIME = "GIFTBALL_SHOW_TIME";

	private static final String KEY_PRE_PUSH_UID = "KEY_PRE_PUSH_UID";

	private static final String KEY_MM_CLOOSE_STATE = "KEY_MM_CLOOSE_STATE";

	private static final String KEY_PAY_WAY = "KEY_PAY_WAY";
	private static final String KEY_CERTIFICATE_NUM = "key_certificate_num";
	private static final String KEY_CERTIFICATE_NEW = "key_certificate_new";
	private static final String KEY_LOGIN_DAY_SHOW_NUM = "KEY_LOGIN_DAY_SHOW_NUM";
	private static final String KEY_LOGIN_DAY_SHOWTIMES = "KEY_LOGIN_DAY_SHOWTIMES";
	private static final String KEY_PAY_DAY_SHOWTIMES = "KEY_PAY_DAY_SHOWTIMES";
	/**
	 * The stored string differs from this constant's name. Keep it as it is, or previously saved
	 * pay prompt counts are lost.
	 */
	private static final String KEY_PAY_DAY_SHOW_NUM = "KEY_REAL_NAME_PAY_SHOWTIMES";
	private static final String KEY_SCOPE = "KEY_SCOPE";
	private static final String KEY_POP_TIME_TYPE = "KEY_POP_TIME_TYPE";

	private static final String KEY_TOTAL_POP_NUM = "KEY_TOTAL_POP_NUM";
	private static final String KEY_CONFIG_SYSTEM_TIME = "KEY_CONFIG_SYSTEM_TIME";
	private static final String KEY_CURRENT_SYSTEM_TIME = "KEY_CURRENT_SYSTEM_TIME";

	private static final String KEY_POP_END_TIME = "KEY_POP_END_TIME";

	private static final String KEY_POP_START_TIME = "KEY_POP_START_TIME";
	private static final String KEY_TOTAL_POP_TIMES = "KEY_TOTAL_POP_TIMES";
	private static final String KEY_IDENTITY_VERIFICATION_DESC = "KEY_IDENTITY_VERIFICATION_DESC";
	private static final String KEY_TOP_HEADER_TIPS = "KEY_TOP_HEADER_TIPS";

	private static final String KEY_BOTTOM_TIPS = "KEY_BOTTOM_TIPS";

	private static final String KEY_NEW_GIFT = "KEY_NEW_GIFT";

	private static final String KEY_NEW_SERVER_ALARM_ID = "KEY_NEW_SERVER_ALARM_ID";
	private static final String KEY_MESSAGE_MAX_START_TIME = "KEY_MESSAGE_MAX_START_TIME";
	private static final String KEY_NOTICELIST_MAX_START_TIME = "KEY_NOTICELIST_MAX_START_TIME";

	private static final String KEY_USER_AGREE = "KEY_USER_AGREE";

	private static final String KEY_ICON_ARRY = "KEY_ICON_ARRY";
	private static final String KEY_IS_NEED_REAL_NAME_AUTH = "KEY_IS_NEED_REAL_NAME_AUTH";
	private static final String KEY_REAL_NAME_AUTH_ACCOUNT = "KEY_REAL_NAME_AUTH_UID";

	/**
	 * These two are public, unlike the other keys. The overloads of putBindMax/getBindMax and
	 * putPayBindMax/getPayBindMax that take no key use them.
	 */
	public static final String KEY_BIND_MAX_TIMES = "key_bind_max_times";
	public static final String KEY_GRANT_PAY_GUIDE_MAX_TIMES = "KEY_GRANT_PAY_GUIDE_MAX_TIMES";

	private static final String KEY_IS_FIRST_OPEN = "KEY_IS_FIRST_OPEN";

	private static final String KEY_MESSAGE_TEMPLATE_VERSION = "KEY_MESSAGE_TEMPLATE_VERSION";

	private static final String KEY_LIM_SUB = "KEY_lim_SUB";

	private static final String KEY_LASTUPDATE_TIME = "KEY_LASTUPDATE_TIME";

	private static final String KEY_LOGINFAIL_TIME = "KEY_LOGINFAIL_TIME";

	private static final String KEY_LAST_UPDATA_DB_TIME = "KEY_LAST_UPDATA_DB_TIME";

	/**
	 * Guarded by its own monitor in register, unregister and notify, so changes to the list never
	 * overlap an iteration on another thread.
	 */
	private List<OnDataChangeObserver> mObservers = new ArrayList<OnDataChangeObserver>();
	/**
	 * Serialises profile access, so a getUserInfo read never sees half of a setUserInfo or
	 * clearUserInfo write.
	 */
	private Object mUserLock = new Object();

	private DataControl(Context context) {
		mContext = context;
	}

	/**
	 * Synchronised so that two threads racing on the first call cannot create two instances. Once
	 * the instance exists, the context argument is ignored.
	 */
	public static synchronized DataControl getInstance(final Context context) {
		if (dControl == null) {
			dControl = new DataControl(context);
		}
		return dControl;
	}

	/**
	 * Reopens the file by name on each call. Android returns the same cached instance for the same
	 * name in a process, so this call is cheap and every caller sees the same data.
	 */
	public SharedPreferences getSharedPreference() {
		return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each call returns a new Editor. Values put on it are written only by its own commit, so a
	 * change to several keys must go through one Editor, as setUserInfo does.
	 */
	public Editor getEdit() {
		return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();

	}

	/**
	 * Null is ignored. An observer already in the list (by equals) is not added twice, so it is
	 * never called twice for one change.
	 */
	public void registerDataChangeObserver(final OnDataChangeObserver ob) {
		synchronized (mObservers) {
			if (ob != null && !mObservers.contains(ob)) {
				mObservers.add(ob);
			}
		}
	}

	/**
	 * Removing an observer that was never registered, or null, leaves the list unchanged.
	 */
	public void unregisterDataChangeObserver(final OnDataChangeObserver ob) {
		synchronized (mObservers) {
			mObservers.remove(ob);
		}
	}

	/**
	 * Runs each callback on the caller's thread while mObservers is locked. When reached from
	 * setUserInfo, mUserLock is held as well, so other threads calling profile methods wait until
	 * every observer has returned.
	 */
	private void notifyDataChange(final String key, final Object oldV, final Object newV) {
		synchronized (mObservers) {
			for (int i = 0; i < mObservers.size(); ++i) {
				mObservers.get(i).onDataChange(key, oldV, newV);
			}
		}
	}

	/**
	 * Returns true until something stores false.
	 */
	public boolean isStatistics() {
		return getBoolean(KEY_STATISTICS, true);
	}

	public void putStatistics(final boolean isStatistics) {
		putBoolean(KEY_STATISTICS, isStatistics);
	}

	public void putLastPayWay(final int payway) {
		putInt(KEY_LAST_PAY_WAY, payway);
	}

	/**
	 * Value is in milliseconds and defaults to 10000.
	 */
	public int getRefreshMessageTime() {
		return getInt(KEY_REFRESH_MESSAGE_TIME, 10 * 1000);
	}

	/**
	 * Takes seconds and stores milliseconds, with a floor of 10 seconds. For example, 5 becomes
	 * 5000, which is below 10000, so 10000 is stored; 30 stores 30000.
	 */
	public void setRefreshMessageTime(final int time) {
		final int messageTime = time * 1000;
		final int defaultMessage = 10 * 1000;
		putInt(KEY_REFRESH_MESSAGE_TIME, messageTime < defaultMessage ? 10 * 1000 : messageTime);
	}

	/**
	 * Value is in milliseconds and defaults to five minutes (300000).
	 */
	public int getMessageIdsIntervalTime() {
		return getInt(KEY_MESSAGE_IDS_INTERVAL_TIME, 5 * 60 * 1000);
	}

	/**
	 * Takes seconds and stores milliseconds, with a floor of five minutes. For example, 120 gives
	 * 120000, so 300000 is stored; 600 stores 600000.
	 */
	public void setMessageIdsIntervalTime(final int time) {
		final int messageTime = time * 1000;
		final int defaultMessage = 5 * 60 * 1000;
		putInt(KEY_MESSAGE_IDS_INTERVAL_TIME, messageTime < defaultMessage ? 5 * 60 * 1000 : messageTime);
	}

	public int getMessageTemplateVersion() {
		return getInt(KEY_MESSAGE_TEMPLATE_VERSION, 1);
	}

	public void setMessageTemplateVersion(final int version) {
		final int newVersion = version;
		putInt(KEY_MESSAGE_TEMPLATE_VERSION, newVersion);
	}

	/**
	 * Returns -1 when no pay way has been saved, so callers can tell "none yet" from a real
	 * choice.
	 */
	public int getLastPayWay() {
		return getInt(KEY_LAST_PAY_WAY, -1);
	}

	/**
	 * Returns a built-in agreement address until setUserAgree stores one.
	 */
	public String getUserAgree() {
		return getSharedPreference().getString(KEY_USER_AGREE, "http://agreement.example/photo/user_agreement.html");
	}

	public void setUserAgree(final String agree) {
		if (!StringUtils.isEmpty(agree)) {
			if (agree.startsWith("http://") || agree.startsWith("https://")) {
				getEdit().putString(KEY_USER_AGREE, agree).commit();
			}
		}
	}

	public boolean getIsLogin() {
		return getSharedPreference().getBoolean(KEY_IS_LOGIN, false);
	}

	public void setIsLogin(final boolean islogin) {
		getEdit().putBoolean(KEY_IS_LOGIN, islogin).commit();

	}

	/**
	 * Auto login counts as on until setAutoLogin stores false.
	 */
	public boolean getIsAutoLogin() {
		return getSharedPreference().getBoolean(KEY_IS_AUTO_LOGIN, true);
	}

	/**
	 * After this call isFirstLogin returns false. Nothing in this class writes true back.
	 */
	public void setNotFristLogin() {
		getEdit().putBoolean(KEY_ISFRIST_LOGIN, false).commit();
	}

	public void setAutoLogin(final Boolean isAutoLogin) {
		putBoolean(KEY_IS_AUTO_LOGIN, isAutoLogin);
	}

	/**
	 * Returns true while the key is absent. The result is a boxed Boolean built from a primitive,
	 * so it is never null.
	 */
	public Boolean isFirstLogin() {
		return getSharedPreference().getBoolean(KEY_ISFRIST_LOGIN, true);
	}

	public int getGiftbagNum() {
		return getSharedPreference().getInt(KEY_GIFT_NUM, 0);
	}

	public void setGiftbagNum(final int num) {
		getEdit().putInt(KEY_GIFT_NUM, num).commit();
	}

	public void setBBsLoadUrl(final String url) {
		putString(KEY_BBS_URL, url);
	}

	/**
	 * The private helpers below each open their own Editor and commit at once. Every single put is
	 * therefore a separate synchronous disk write on the caller's thread.
	 */
	private boolean getBoolean(final String key, final boolean defValue) {
		return getSharedPreference().getBoolean(key, defValue);
	}

	private void putBoolean(final String key, final boolean value) {
		getEdit().putBoolean(key, value).commit();
	}

	private void putString(final String key, final String value) {
		getEdit().putString(key, value).commit();
	}

	/**
	 * Returns null when the key is absent. The profile getters, by contrast, default to the empty
	 * string.
	 */
	private String getString(final String key) {
		return getSharedPreference().getString(key, null);
	}

	private String getString(final String key, final String defValue) {
		return getSharedPreference().getString(key, defValue);
	}

	private int getInt(final String key, final int defValue) {
		return getSharedPreference().getInt(key, defValue);
	}

	private long getLong(final String key, final long defValue) {
		return getSharedPreference().getLong(key, defValue);
	}

	private void putLong(final String key, final long value) {
		getEdit().putLong(key, value).commit();
	}

	private void putInt(final String key, final int value) {
		getEdit().putInt(key, value).commit();
	}

	public int getFloat_x() {
		return getInt(KEY_FLOAT_X, 0);
	}

	public void putFloat_x(final int float_x) {
		putInt(KEY_FLOAT_X, float_x);
	}

	public void putFloat_y(final int float_y) {
		putInt(KEY_FLOAT_Y, float_y);
	}

	public int getFloat_y() {
		// When no position is stored, the default y is 25 dp converted to pixels for the current
		// screen density.
		return getInt(KEY_FLOAT_Y, SysUtils.dip2px(mContext, 25));
	}

	public void putBindMax(final int max) {
		putInt(KEY_BIND_MAX_TIMES, max);
	}

	/**
	 * The caller supplies the default, so an unset limit can differ between call sites.
	 */
	public int getBindMax(final int def) {
		return getInt(KEY_BIND_MAX_TIMES, def);
	}

	/**
	 * Writes whichever key the caller passes, for example KEY_BIND_MAX_TIMES. The no-key overload
	 * writes that same key.
	 */
	public void putBindMax(final String key, final int value) {
		putInt(key, value);
	}

	public int getBindMax(final String key, final int def) {
		return getInt(key, def);
	}

	public void putBindDays(final int max) {
		putInt(KEY_BIND_MAX_DAYS, max);
	}

	/**
	 * Defaults to 1 day.
	 */
	public int getBindDays() {
		return getInt(KEY_BIND_MAX_DAYS, 1);
	}

	public void putPayBindMax(final int max) {
		putInt(KEY_GRANT_PAY_GUIDE_MAX_TIMES, max);
	}

	public int getPayBindMax(final int def) {
		return getInt(KEY_GRANT_PAY_GUIDE_MAX_TIMES, def);
	}

	public void putPayBindMax(final String key, final int value) {
		putInt(key, value);
	}

	public int getPayBindMax(final String key, final int def) {
		return getInt(key, def);
	}

	/**
	 * Writes KEY_GRANT_PAY_GUIDE_DAYS, which getVIPBindDays reads back with a default of 1.
	 */
	public void putVIPBindDays(final int max) {
		putInt(KEY_GRANT_PAY_GUIDE_DAYS, max);
	}

	public int getVIPBindDays() {
		return getInt(KEY_GRANT_PAY_GUIDE_DAYS, 1);
	}

	// /*********缓存储存的用户信息****************/
	public boolean setUserInfo(final UserInfo userinfo) {
		// Returns false for a null profile without touching storage. Otherwise every field goes
		// through one Editor so that a single commit writes them together, and the result is that
		// commit's outcome.
		boolean result = true;
		if (userinfo == null) {
			result = false;
		} else {
			synchronized (mUserLock) {
				// Read before anything is written, so the change check below compares against the
				// previous sid. It is null if no sid was ever stored.
				final String oldSid = getString(KEY_USER_INFO_SID);
				final SharedPreferences preference = getSharedPreference();
				final Editor edit = preference.edit();
				edit.putString(KEY_USER_INFO_SID, userinfo.getSid());
				edit.putString(KEY_USER_INFO_PID, userinfo.getPid());

				// UID is always stored as the empty string rather than taken from the profile, and
				// getUserInfo does not read it back.
				edit.putString(KEY_USER_INFO_UID, "");
				edit.putString(KEY_USER_INFO_USERTOKEN, userinfo.getUserToken());

				edit.putString(KEY_USER_INFO_LOGINNAME, userinfo.getLoginName());

				edit.putLong(KEY_USER_INFO_LOGINTIME, userinfo.getLoginTime());

				edit.putString(KEY_USER_INFO_LASTLOGINTIME, userinfo.getLastlongtime());

				// getLoginTpye is stored under the account-type key, while getLoGinTpye (different
				// capitalisation) goes to KEY_INFO_LOGINTIME_TYPE. getUserInfo restores them in
				// the same pairing.
				edit.putInt(KEY_USER_INFO_ACCOUNTTYPE, userinfo.getLoginTpye());
				edit.putString(KEY_USER_INFO_LOCATION, userinfo.getLocation());
				edit.putString(KEY_USER_INFO_TEL, userinfo.getTel());
				edit.putString(KEY_USER_INFO_EMAIL, userinfo.getEmail());
				edit.putInt(KEY_USER_INFO_SEX, userinfo.getSex());
				edit.putString(KEY_USER_INFO_ADDRESS, userinfo.getAddress());
				edit.putString(KEY_USER_INFO_BIRTHDAY, userinfo.getBirthday());
				edit.putBoolean(KEY_USER_INFO_CAN_MODIFY_BIRTHDAY, userinfo.isCanModifyBrith());
				edit.putString(KEY_USER_INFO_MSN, userinfo.getMsn());
				edit.putString(KEY_USER_INFO_STAR, userinfo.getStar());
				edit.putInt(KEY_USER_INFO_VIP, userinfo.getVip());
				edit.putInt(KEY_USER_INFO_ANZHI_MONEY, userinfo.getAzmoney());
				edit.putString(KEY_USER_INFO_HEADER, userinfo.getImage());
				edit.putBoolean(KEY_USER_INFO_HAS_PAY_PASS, userinfo.hasPayPwd());
				edit.putBoolean(KEY_USER_INFO_OPEN_PAY_PASS, userinfo.isPayPwdOpened());
				edit.putInt(KEY_INFO_LOGINTIME_TYPE, userinfo.getLoGinTpye());
				edit.putLong(KEY_INFO_REGIST_TIME, userinfo.getRegistTime());
				edit.putString(KEY_NICK, userinfo.getNickname());
				edit.putBoolean(KEY_IS_REAL_NAME_AUTH, userinfo.isRealNameAuth());
				edit.putInt(KEY_VIP_GROWTH_VALUE, userinfo.getVipGrowthValue());
				edit.putString(KEY_USER_INFO_AZ_ACCOUNT, userinfo.getAccount());
				edit.putString(KEY_USER_INFO_AZ_SESSIONID, userinfo.getSessionId());
				edit.putString(KEY_USER_INFO_AZ_SESSIONSIGN, userinfo.getSessionSign());
				// commit blocks until the values are written and returns false if writing fails.
				result = edit.commit();

				// 当sid发生变化时，通知监听器
				if (userinfo.getSid() != null && !userinfo.getSid().equals(oldSid)) {
					notifyDataChange(KEY_USER_INFO_SID, oldSid, userinfo.getSid());
				}
			}
		}
		return result;
	}

	/**
	 * This and the single-field setters below write one profile key under mUserLock, so they
	 * cannot interleave with a full setUserInfo or clearUserInfo. Each returns its commit result.
	 */
	public boolean setUserTel(final String tel) {
		synchronized (mUserLock) {
			final SharedPreferences preference = getSharedPreference();

			final Editor edit = preference.edit();

			edit.putString(KEY_USER_INFO_TEL, tel);

			return edit.commit();
		}
	}

	public boolean setUserEmail(final String email) {
		synchronized (mUserLock) {
			final SharedPreferences preference = getSharedPreference();

			final Editor edit = preference.edit();

			edit.putString(KEY_USER_INFO_EMAIL, email);

			return edit.commit();
		}
	}

	public boolean setUserVIP(final int vip) {
		synchronized (mUserLock) {
			final SharedPreferences preference = getSharedPreference();

			final Editor edit = preference.edit();

			edit.putInt(KEY_USER_INFO_VIP, vip);

			return edit.commit();
		}
	}

	public boolean setUserHasPayPwd(final boolean hasPayPwd) {
		synchronized (mUserLock) {
			final SharedPreferences preference = getSharedPreference();

			final Editor edit = preference.edit();

			edit.putBoolean(KEY_USER_INFO_HAS_PAY_PASS, hasPayPwd);

			return edit.commit();
		}
	}

	public boolean setUserPayPwdOpened(final boolean opened) {
		synchronized (mUserLock) {
			final SharedPreferences preference = getSharedPreference();

			final Editor edit = preference.edit();

			edit.putBoolean(KEY_USER_INFO_OPEN_PAY_PASS, opened);

			return edit.commit();
		}
	}

	/**
	 * Builds a new UserInfo on every call. Absent keys come back as "", 0 or false, so the result
	 * is never null even when nobody is logged in.
	 */
	public UserInfo getUserInfo() {
		synchronized (mUserLock) {
			final UserInfo userInfo = new UserInfo();

			userInfo.setSid(getSharedPreference().getString(KEY_USER_INFO_SID, ""));

			userInfo.setPid(getSharedPreference().getString(KEY_USER_INFO_PID, ""));

			userInfo.setUserToken(getSharedPreference().getString(KEY_USER_INFO_USERTOKEN, ""));

			userInfo.setLoginName(getSharedPreference().getString(KEY_USER_INFO_LOGINNAME, ""));

			userInfo.setLoginTime(getSharedPreference().getLong(KEY_USER_INFO_LOGINTIME, 0));

			userInfo.setLastlongtime(getSharedPreference().getString(KEY_USER_INFO_LASTLOGINTIME, ""));

			userInfo.setLoginTpye(getSharedPreference().getInt(KEY_USER_INFO_ACCOUNTTYPE, 0));
			userInfo.setLocation(getSharedPreference().getString(KEY_USER_INFO_LOCATION, ""));

			userInfo.setTel(getSharedPreference().getString(KEY_USER_INFO_TEL, ""));
			userInfo.setEmail(getSharedPreference().getString(KEY_USER_INFO_EMAIL, ""));
			userInfo.setImage(getSharedPreference().getString(KEY_USER_INFO_HEADER, ""));
			userInfo.setSex(getSharedPreference().getInt(KEY_USER_INFO_SEX, 0));

			userInfo.setAddress(getSharedPreference().getString(KEY_USER_INFO_ADDRESS, ""));

			userInfo.setBirthday(getSharedPreference().getString(KEY_USER_INFO_BIRTHDAY, ""));

			userInfo.setCanModifyBrith(getSharedPreference().getBoolean(KEY_USER_INFO_CAN_MODIFY_BIRTHDAY, false));

			userInfo.setMsn(getSharedPreference().getString(KEY_USER_INFO_MSN, ""));
			userInfo.setVip(getSharedPreference().getInt(KEY_USER_INFO_VIP, 0));
			userInfo.setStar(getSharedPreference().getString(KEY_USER_INFO_STAR, ""));

			userInfo.setAzmoney(getSharedPreference().getInt(KEY_USER_INFO_ANZHI_MONEY, 0));
			userInfo.setHasPayPwd(getSharedPreference().getBoolean(KEY_USER_INFO_HAS_PAY_PASS, false));
			userInfo.setPayPwdOpen(getSharedPreference().getBoolean(KEY_USER_INFO_OPEN_PAY_PASS, false));

			userInfo.setLoGinTpye(getSharedPreference().getInt(KEY_INFO_LOGINTIME_TYPE, 0));

			userInfo.setRegistTime(getSharedPreference().getLong(KEY_INFO_REGIST_TIME, 0));

			userInfo.setNickname(getSharedPreference().getString(KEY_NICK, ""));

			userInfo.setRealNameAuth(getSharedPreference().getBoolean(KEY_IS_REAL_NAME_AUTH, false));

			userInfo.setVipGrowthValue(getSharedPreference().getInt(KEY_VIP_GROWTH_VALUE, 0));

			userInfo.setAccount(getSharedPreference().getString(KEY_USER_INFO_AZ_ACCOUNT, ""));

			userInfo.setSessionId(getSharedPreference().getString(KEY_USER_INFO_AZ_SESSIONID, ""));

			userInfo.setSessionSign(getSharedPreference().getString(KEY_USER_INFO_AZ_SESSIONSIGN, ""));

			return userInfo;
		}
	}

	/**
	 * Overwrites the profile keys with blank values instead of removing them, all in one commit
	 * under mUserLock. Observers are not notified here even though the sid becomes empty.
	 */
	public boolean clearUserInfo() {
		synchronized (mUserLock) {
			LogUtils.e("清理数据------");
			final Editor edit = getSharedPreference().edit();
			edit.putString(KEY_USER_INFO_AZ_ACCOUNT, "");
			edit.putString(KEY_USER_INFO_SID, "");
			edit.putString(KEY_USER_INFO_UID, "");
			edit.putString(KEY_USER_INFO_PID, "");
			edit.putString(KEY_USER_INFO_AZ_ACCOUNT, "");
			edit.putString(KEY_USER_INFO_USERTOKEN, "");
			edit.putString(KEY_USER_INFO_LOGINNAME, "");
			edit.putString(KEY_USER_INFO_AZ_SESSIONID, "");
			edit.putString(KEY_USER_INFO_AZ_SESSIONSIGN, "");
			edit.putLong(KEY_USER_INFO_LOGINTIME, 0);
			// Reset to the string "0" rather than "", so getUserInfo returns "0" for the last
			// login time after a clear.
			edit.putString(KEY_USER_INFO_LASTLOGINTIME, "0");
			edit.putInt(KEY_USER_INFO_ACCOUNTTYPE, 0);

			edit.putString(KEY_USER_INFO_LOCATION, "");
			edit.putString(KEY_USER_INFO_TEL, "");
			edit.putString(KEY_USER_INFO_EMAIL, "");
			edit.putInt(KEY_USER_INFO_SEX, 0);
			edit.putString(KEY_USER_INFO_ADDRESS, "");
			edit.putString(KEY_USER_INFO_BIRTHDAY, "");
			edit.putString(KEY_USER_INFO_MSN, "");
			edit.putString(KEY_USER_INFO_STAR, "");
			edit.putInt(KEY_USER_INFO_ANZHI_MONEY, 0);
			edit.putString(KEY_USER_INFO_HEADER, "");
			edit.putBoolean(KEY_USER_INFO_HAS_PAY_PASS, false);
			edit.putBoolean(KEY_USER_INFO_OPEN_PAY_PASS, false);

			edit.putInt(KEY_INFO_LOGINTIME_TYPE, 0);

			edit.putString(KEY_NICK, "");

			// Reset to true, while getUserInfo defaults to false when the key was never written.
			edit.putBoolean(KEY_USER_INFO_CAN_MODIFY_BIRTHDAY, true);

			edit.putBoolean(KEY_IS_REAL_NAME_AUTH, true);

			edit.putBoolean(KEY_IS_REAL_NAME_AUTH, true);
			return edit.commit();
		}
	}

	/**
	 * Writes the sid alone, without mUserLock and without notifying observers, unlike setUserInfo.
	 */
	public void putSid(final String sid) {
		putString(KEY_USER_INFO_SID, sid);
	}

	/**
	 * Returns null when nothing is stored.
	 */
	public String getIconArry() {
		return getSharedPreference().getString(KEY_ICON_ARRY, null);
	}

	public void putIconArry(final String value) {
		getSharedPreference().edit().putString(KEY_ICON_ARRY, value).commit();
	}

	/**
	 * Returns the commit result, so callers can detect a failed write.
	 */
	public boolean setAC(final String ac) {
		final SharedPreferences preference = getSharedPreference();
		final Editor edit = preference.edit();
		edit.putString(KEY_AC, ac);
		return edit.commit();
	}

	public String getAC() {
		return getSharedPreference().getString(KEY_AC, null);
	}

	/**
	 * 设置checkSN的时间戳
	 * 
	 * @param timestamp
	 *            时间戳
	 * @return 是否设置成功
	 */
	public boolean setCheckSNTimestamp(final long timestamp) {
		return getEdit().putLong(KEY_CHECK_SN_TIMESTAMP, timestamp).commit();
	}

	/**
	 * 获取checkSN的时间戳
	 * 
	 * @return 时间戳
	 */
	public long getCheckSNTimestamp() {
		// Returns 0 when no timestamp has been stored.
		return getSharedPreference().getLong(KEY_CHECK_SN_TIMESTAMP, 0);
	}

	public boolean setAppUpdatePushSwitch(final int level) {
		final SharedPreferences preference = getSharedPreference();
		final Editor edit = preference.edit();
		edit.putInt(KEY_APP_UPDATE_PUSH_LEVEL, level);
		return edit.commit();
	}

	public int getAppUpdatePushSwitch() {
		// Defaults to level 3 when the server never sent one.
		return getSharedPreference().getInt(KEY_APP_UPDATE_PUSH_LEVEL, 3);
	}

	public boolean setAppUalSwitch(final int alive) {
		final SharedPreferences preference = getSharedPreference();
		final Editor edit = preference.edit();
		edit.putInt(KEY_APP_UAL_SWITCH, alive);
		return edit.commit();
	}

	public int getAppUalSwitch() {
		// Defaults to 1 when unset.
		return getSharedPreference().getInt(KEY_APP_UAL_SWITCH, 1);
	}

	/**
	 * Stores under the same key that getCurrentFailedAPIPush reads, so the two methods form a pair
	 * despite their differing names.
	 */
	public boolean setCurrentAPIPush(final String response) {
		final SharedPreferences preference = getSharedPreference();
		final Editor edit = preference.edit();
		edit.putString(KEY_CURRENT_API_PUSH_REQUEST, response);
		return edit.commit();
	}

	public String getCurrentFailedAPIPush() {
		// Returns the empty string when nothing is pending.
		return getSharedPreference().getString(KEY_CURRENT_API_PUSH_REQUEST, "");
	}

	/**
	 * Stored as one text value "timestamp,delay". For example, (1000, 60000) is stored as
	 * "1000,60000".
	 */
	public boolean setCurrentAPIPushDelay(final long timeStamp, final long delay) {
		final SharedPreferences preference = getSharedPreference();
		final Editor edit = preference.edit();
		edit.putString(KEY_CURRENT_API_PUSH_DELAY, timeStamp + "," + delay);
		return edit.commit();
	}

	/**
	 * Splits the stored text back into {timestamp, delay}. It returns {0, 0} when nothing is
	 * stored or when the text does not split into exactly two parts.
	 */
	public long[] getCurrentAPIPushDelay() {
		try {
			final String delayString = getSharedPreference().getString(KEY_CURRENT_API_PUSH_DELAY, "0,0");
			final String[] strings = delayString.split(",");
			if (strings != null && strings.length == 2) {
				return new long[] { Long.parseLong(strings[0]) /* 发送请求的时间 */, Long.parseLong(strings[1])
				/* 延迟的时间 */};
			}
		} catch (final Exception e) {
			// On a parse failure, for example "abc,5", both the delay and the stored push request
			// are reset, so later reads start clean.
			setCurrentAPIPushDelay(0, 0);
			setCurrentAPIPush("");
		}
		// A fresh long[2] is zero-filled, so the fallback result is {0, 0}.
		return new long[2];
	}

	/**
	 * Keeps a comma-separated set of ids. Empty or null input returns false and writes nothing.
	 */
	public boolean setNewServerId(final String serviceId) {
		boolean flag = false;

		if (!StringUtils.isEmpty(serviceId)) {
			final String oldId = getSharedPreference().getString(KEY_NEW_SERVER_ALARM_ID, "");
			final StringBuilder sb = new StringBuilder();
			if (StringUtils.isEmpty(oldId)) {
				sb.append(serviceId);
			} else {
				sb.append(oldId);
				// Wrapping both sides in commas makes the match whole-entry. With "3,15" stored,
				// adding "5" searches ",3,15," for ",5,", finds nothing and stores "3,15,5", while
				// adding "15" again leaves the value unchanged.
				if (("," + oldId + ",").indexOf("," + serviceId + ",") == -1) {
					sb.append(",").append(serviceId);
				}
			}
			final Editor edit = getEdit();
			edit.putString(KEY_NEW_SERVER_ALARM_ID, sb.toString());
			flag = edit.commit();
		}

		return flag;
	}

	/**
	 * Rebuilds the list without any entry equal to serverId. For example, "3,15,5" minus "15"
	 * becomes "3,5", and removing the only entry stores "". It returns false when nothing was
	 * stored.
	 */
	public boolean removeNewServerId(final String serverId) {
		boolean editFlag = false;
		final String oldId = getSharedPreference().getString(KEY_NEW_SERVER_ALARM_ID, "");
		if (!StringUtils.isEmpty(oldId)) {
			final String[] oldArrays = oldId.split(",");
			final ArrayList<String> newArray = new ArrayList<String>();
			for (int i = 0; i < oldArrays.length; i++) {
				final String serId = oldArrays[i];
				if (!serId.equals(serverId)) {
					newArray.add(oldArrays[i]);
				}
			}
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < newArray.size(); i++) {
				sb.append(newArray.get(i));
				if (i != newArray.size() - 1) {
					sb.append(",");
				}
			}
			final Editor edit = getEdit();
			edit.putString(KEY_NEW_SERVER_ALARM_ID, sb.toString());
			editFlag = edit.commit();
		}
		return editFlag;
	}

	/**
	 * The key is the prefix followed by uid, so each user has a separate value. A null uid gives
	 * the literal suffix "null".
	 */
	public void setMessageListMaxStartTime(final String uid, final String tms) {
		final Editor edit = getEdit();
		edit.putString(KEY_MESSAGE_MAX_START_TIME + uid, tms);
		edit.commit();
	}

	public String getMessageListMaxStartTime(final String uid) {
		return getSharedPreference().getString(KEY_MESSAGE_MAX_START_TIME + uid, "");
	}

	public boolean islimiteSub() {
		return getBoolean(KEY_LIM_SUB, false);
	}

	public void setlimiteSub(final boolean isLim) {
		getEdit().putBoolean(KEY_LIM_SUB, isLim).commit();
	}

	// 获取通知列表ids
	public String getNoticeIds() {
		// Returns null when no ids were stored.
		return getString(KEY_ONLINE_IDS);
	}

	public void putNoticeIds(final String noticedIds) {
		getEdit().putString(KEY_ONLINE_IDS, noticedIds).commit();
	}

	public void setPrePushUserPid(final String userpid) {
		getEdit().putString(KEY_PRE_PUSH_UID, userpid).commit();
	}

	public String getPrePushUserPid() {
		return getSharedPreference().getString(KEY_PRE_PUSH_UID, "");
	}

	public void setCleanMemSwitch(final boolean open) {

	}

	public boolean getCleanMemSwitch() {
		// Returns true while the key has never been stored.
		return getSharedPreference().getBoolean(KEY_CLEAN_MEM_SWITCH, true);
	}

	/**
	 * The caller passes the full key, so any number of counters can share these two methods.
	 */
	public int getLastshowDays(final String KEY) {
		return getSharedPreference().getInt(KEY, 0);
	}

	public void setLastshowDays(final String KEY, final int lastdays) {
		getEdit().putInt(KEY, lastdays).commit();
	}

	public boolean getBindisLoging() {

		return getSharedPreference().getBoolean(KEY_BIND_IS_LOGING, true);
	}

	public Long getLastGiftTime() {
		return getSharedPreference().getLong(KEY_TIP_GIFT, 0);
	}

	public void putLastGiftTime(final long time) {
		getEdit().putLong(KEY_TIP_GIFT, time).commit();
	}

	public Long getLastCerTime() {
		// The key is prefixed with the current account from getUserInfo, for example "u1" gives
		// "u1KEY_LAST_CERTIME". With no one logged in the prefix is "", so all logged-out calls
		// share one key.
		return getSharedPreference().getLong(getUserInfo().getAccount() + KEY_LAST_CERTIME, 0);
	}

	public void putLastCerTime(final long time) {
		getEdit().putLong(getUserInfo().getAccount() + KEY_LAST_CERTIME, time).commit();
	}

	public Long getLastUpdataDBTime() {
		return getSharedPreference().getLong(KEY_LAST_UPDATA_DB_TIME, 0);
	}

	public void putLastUpdataDBTime(final long time) {
		getEdit().putLong(KEY_LAST_UPDATA_DB_TIME, time).commit();
	}

	public void putCerNum(final int num) {
		getEdit().putInt(KEY_TIP_CER, num).commit();
	}

	public int getCerNum() {
		return getInt(KEY_TIP_CER, 0);
	}

	public void putKillProgressTimes(final int times) {
		getEdit().putInt(KEY_KILL_PROGRESS_TIMES, times).commit();
	}

	public int getKillProgressTimes() {
		// Defaults to 5000 when unset.
		return getInt(KEY_KILL_PROGRESS_TIMES, 5 * 1000);
	}

	public void setIsKILLProgress(final int time) {
		getEdit().putInt(KEY_KILL_PROGRESS, time).commit();
	}

	public int getIsKILLProgress() {
		return getInt(KEY_KILL_PROGRESS, 0);
	}

	/**
	 * The list is committed before the check, so it is already stored when KillBackgroundControl
	 * is started. If the service is already running, only the stored list changes.
	 */
	public void setMonitorList(final String list) {
		getEdit().putString(KEY_MONITOR_LIST, list).commit();

		if (!KillBackgroundControl.isRunning()) {
			KillBackgroundControl.startKillProgressServer(mContext);
		}
	}

	public String getMonitorList() {
		return getString(KEY_MONITOR_LIST);
	}

	public void putKeyMinVipValue(final int volume) {
		putInt(KEY_MIN_VIP_VALUE, volume);
	}

	public int getKeyMinVipValue() {
		// Defaults to 10 when unset.
		return getInt(KEY_MIN_VIP_VALUE, 10);
	}

	public String getBbsUrls() {
		// Falls back to RequestAddressUtil.getBbsUrls() until a value is stored, so the default
		// follows that utility rather than a constant here.
		return getSharedPreference().getString(KEY_CHECK_BBS_URLS, RequestAddressUtil.getBbsUrls());
	}

	/**
	 * Null is ignored, so the stored URLs cannot be cleared through this method.
	 */
	public void putUrls(final String bbs_url) {
		if (bbs_url != null) {
			putString(KEY_CHECK_BBS_URLS, bbs_url);
		}
	}

	public String getDeviceSN() {
		return getString(KEY_DEVICE_SN, "");
	}

	/**
	 * Null or empty input returns false and keeps the previous serial.
	 */
	public boolean setDeviceSN(final String sn) {
		if (StringUtils.isEmpty(sn)) {
			return false;
		}

		final Editor edit = getEdit();
		edit.putString(KEY_DEVICE_SN, sn);
		return edit.commit();
	}

	public String getTempDeviceSN() {
		// Returns null when unset, unlike getDeviceSN, which returns "".
		return getString(KEY_TEMP_DEVICE_SN);
	}

	public boolean setTempDeviceSN(final String tempString) {
		final Editor edit = getEdit();
		edit.putString(KEY_TEMP_DEVICE_SN, tempString);
		return edit.commit();
	}

	/**
	 * Only values from 5 to 300 inclusive are stored. For example, 4 or 301 return false and leave
	 * the old value, while 300 is stored.
	 */
	public boolean setHookMarketInterval(final int interval) {
		if (interval < 5 || interval > 300 /** 5分钟 **/
		) {
			return false;
		}

		final Editor edit = getEdit();
		edit.putInt(KEY_HOOK_MARKET_INTERVAL, interval);
		return edit.commit();
	}

	/**
	 * Defaults to 30, and anything below 5 is raised to 5, so callers always get at least 5.
	 */
	public int getHookMarketInterval() {
		final int interval = getSharedPreference().getInt(KEY_HOOK_MARKET_INTERVAL, 30);
		return interval < 5 ? 5 : interval;
	}

	/**
	 * The stored value, which may be null when never set, is passed through CheckManage.CheckUrl
	 * before it is returned. The URL getters below work the same way.
	 */
	public String getUserCenterUrl() {
		final String url = getString(KEY_SDK_USERCENTER_URL);
		return CheckManage.CheckUrl(url);
	}

	public String getUcLoginUrl() {
		final String url = getString(KEY_SDK_USERCENTER_LOGIN_URL);
		return CheckManage.CheckUrl(url);
	}

	public void setUcLoginUrl(final String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
			putString(KEY_SDK_USERCENTER_LOGIN_URL, url);
		}
	}

	/**
	 * Same acceptance rule as setUcLoginUrl, written as two branches.
	 */
	public void setUserCenterUrl(final String url) {
		if (TextUtils.isEmpty(url)) {
			putString(KEY_SDK_USERCENTER_URL, url);
		} else {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				putString(KEY_SDK_USERCENTER_URL, url);
			}
		}
	}

	public String getWebLoginUrl() {
		final String url = getString(KEY_SDK_WEB_LOGIN_URL);
		return CheckManage.CheckUrl(url);
	}

	/**
	 * Same acceptance rule: empty clears the value, http(s) is stored, anything else is ignored.
	 */
	public void setWebLoginUrl(final String url) {
		if (TextUtils.isEmpty(url)) {
			putString(KEY_SDK_WEB_LOGIN_URL, url);
		} else {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				putString(KEY_SDK_WEB_LOGIN_URL, url);
			}
		}
	}

	public String getPayUrl() {
		final String url = getString(KEY_SDK_PAY_URL);
		return CheckManage.CheckUrl(url);
	}

	public void setPayUrl(final String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
			putString(KEY_SDK_PAY_URL, url);
		}
	}

	public String getMessageUrl() {
		final String url = getString(KEY_SDK_MESSAGE_URL);
		return CheckManage.CheckUrl(url);
	}

	public void setMessageUrl(final String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
			putString(KEY_SDK_MESSAGE_URL, url);
		}
	}

	/**
	 * 获取UAL服务器请求路径
	 * 
	 * @return
	 */
	public String getUalUrl() {
		final String url = getString(KEY_SDK_UAL_URL);
		return CheckManage.CheckUrl(url);
	}

	/**
	 * 设置UAL服务器请求路径
	 * 
	 * @param url
	 */
	public void setUalUrl(final String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
			putString(KEY_SDK_UAL_URL, url);
		}
	}

	/**
	 * 设置外部游戏广告id
	 * 
	 * @param adId
	 */
	public void setOutGameAdId(final long adId) {
		getEdit().putLong(KEY_OUT_GAME_ID, adId).commit();
	}

	/**
	 * 获取外部游戏广告id
	 * 
	 * @return
	 */
	public long getOutGameAdId() {
		return getLong(KEY_OUT_GAME_ID, 0);
	}

	/**
	 * 设置外部游戏广告时间
	 * 
	 * @param time
	 */
	public void setOutGameTime(final long time) {
		getEdit().putLong(KEY_OUT_GAME_TIME, time).commit();
	}

	/**
	 * 获取外部游戏广告时间
	 * 
	 * @return
	 */
	public long getOutGameTime() {
		return getLong(KEY_OUT_GAME_TIME, 0);
	}

	public void setAppKey(final String appKey) {
		putString(KEY_APP_KEY, appKey);
	}

	public String getAppKey() {
		// Falls back to MainActivityProxy.sAppKey, read at call time, until a key has been stored
		// here.
		return getString(KEY_APP_KEY, MainActivityProxy.sAppKey);
	}

	public void setAppSecret(final String appSecret) {
		putString(KEY_APP_SECRET, appSecret);
	}

	public String getAppSecret() {
		// Falls back to MainActivityProxy.sAppSecret, read at call time, until a secret has been
		// stored.
		return getString(KEY_APP_SECRET, MainActivityProxy.sAppSecret);
	}

	/**
	 * 设置推送消息的唯一标识
	 * 
	 * @param flag
	 */
	public void setPushUniqueFlag(final long flag) {
		putLong(KEY_PUSH_UNIQUE_FLAG, flag);
	}

	/**
	 * 获取推送消息的唯一标识
	 * 
	 * @return
	 */
	public long getPushUniqueFlag() {
		return getLong(KEY_PUSH_UNIQUE_FLAG, 0);
	}

	public int getGiftBallShowTime() {
		// Value is in milliseconds and defaults to 5000. The setter takes seconds, so 8 is stored
		// as 8000.
		return getInt(KEY_GIFTBALL_SHOW_TIME, 5 * 1000);
	}

	public void setGiftBallShowTime(final int second) {
		putInt(KEY_GIFTBALL_SHOW_TIME, second * 1000);

	}

	public int getGiftBallLongShowSwitch() {
		return getInt(KEY_GIFTBALL_LONGSHOW_SWITCH, 0);
	}

	public boolean getMmIsCloose() {
		// Each account has its own flag through the account prefix, defaulting to true.
		return getBoolean(getUserInfo().getAccount() + KEY_MM_CLOOSE_STATE, true);
	}

	public void setMmCloose(final boolean is_cloose) {
		getEdit().putBoolean(getUserInfo().getAccount() + KEY_MM_CLOOSE_STATE, is_cloose).commit();

	}

	public void setGiftBallLongShowSwitch(final int time) {
		putInt(KEY_GIFTBALL_LONGSHOW_SWITCH, time);
	}

	public void setLoginDayShowNum(final int num) {
		putInt(KEY_LOGIN_DAY_SHOW_NUM, num);

	}

	public int getLoginDayShowNum() {
		// Defaults to 2 when unset.
		return getInt(KEY_LOGIN_DAY_SHOW_NUM, 2);
	}

	public void setScope(final int scope) {
		putInt(KEY_SCOPE, scope);
	}

	public int getScope() {
		return getInt(KEY_SCOPE, 1);
	}

	public void setPopTimeType(final int type) {
		putInt(KEY_POP_TIME_TYPE, type);
	}

	public int getPopTimeType() {
		return getInt(KEY_POP_TIME_TYPE, 1);
	}

	public void setPayDayShowNum(final int num) {
		putInt(KEY_PAY_DAY_SHOW_NUM, num);
	}

	public int getPayDayShowNum() {
		return getInt(KEY_PAY_DAY_SHOW_NUM, 2);
	}

	public int getLoginDayShowTimes(final String key) {
		// The caller's key, such as an account, is appended to the prefix, so each account keeps a
		// separate count that starts at 0.
		return getInt(KEY_LOGIN_DAY_SHOWTIMES + key, 0);
	}

	public void setLoginDayShowTimes(final String key, final int num) {
		putInt(KEY_LOGIN_DAY_SHOWTIMES + key, num);
	}

	public int getPayDayShowTimes(final String key) {
		return getInt(KEY_PAY_DAY_SHOWTIMES + key, 0);
	}

	public void setPayDayShowTimes(final String key, final int num) {
		putInt(KEY_PAY_DAY_SHOWTIMES + key, num);
	}

	public int getTotalPopNum() {
		// Defaults to 5 when unset.
		return getInt(KEY_TOTAL_POP_NUM, 5);
	}

	public void setTotalPopNum(final int num) {
		putInt(KEY_TOTAL_POP_NUM, num);
	}

	public long getConfigSystemTime() {
		return getLong(KEY_CONFIG_SYSTEM_TIME, 0);
	}

	public void setConfigSystemTime(final long time) {
		putLong(KEY_CONFIG_SYSTEM_TIME, time);
	}

	public long getCurrentSystemTime() {
		return getLong(KEY_CURRENT_SYSTEM_TIME, 0);
	}

	public void setCurrentSystemTime(final long time) {
		putLong(KEY_CURRENT_SYSTEM_TIME, time);
	}

	public long getPopEndTime() {
		return getLong(KEY_POP_END_TIME, 0);
	}

	public void setPopEndTime(final long time) {
		putLong(KEY_POP_END_TIME, time);
	}

	public long getPopStartTime() {
		return getLong(KEY_POP_START_TIME, 0);
	}

	public void setPopStartTime(final long time) {
		putLong(KEY_POP_START_TIME, time);
	}

	public int getTotalPopTimes(final String key) {
		return getInt(KEY_TOTAL_POP_TIMES + key, 0);
	}

	public void setTotalPopTimes(final String key, final int num) {
		putInt(KEY_TOTAL_POP_TIMES + key, num);
	}

	public String getIdentityVerificationDesc() {
		// Returns a built-in text containing font markup until a description is stored.
		return getString(KEY_IDENTITY_VERIFICATION_DESC,
				"您好，根据中华人民共和国文化部<font color=\"#ff3030\">《互联网文化管理暂行规定》</font>和<font color=\"#ff3030\">《网络游戏管理暂行办法》</font>对于移动网路游戏市场的相关规定及要求，游戏用户需要登记入下个人信息");
	}

	public void setIdentityVerificationDesc(final String desc) {
		putString(KEY_IDENTITY_VERIFICATION_DESC, desc);
	}

	public String gettopHeaderTips() {
		return getString(KEY_TOP_HEADER_TIPS, "尊敬的游戏用户：");
	}

	public void settopHeaderTips(final String desc) {

		putString(KEY_TOP_HEADER_TIPS, desc);
	}

	public void setbottomTips(final String desc) {
		putString(KEY_BOTTOM_TIPS, desc);

	}

	public String getbottomTips() {

		return getString(KEY_BOTTOM_TIPS, "此登录信息将用户文化部移动游戏实名登记,绝对不会对外泄露");
	}

	/**
	 * Resets both the login and the pay prompt counts of this account to 0 through their
	 * account-suffixed keys.
	 */
	public void clearRealNameAuth(final String account) {
		setLoginDayShowTimes(account, 0);
		setPayDayShowTimes(account, 0);

	}

	/**
	 * A setter despite its name. getNeedRealNameAuth reads the value back, defaulting to false.
	 */
	public void isNeedRealNameAuth(final boolean isNeed) {

		putBoolean(KEY_IS_NEED_REAL_NAME_AUTH, isNeed);

	}

	public boolean getNeedRealNameAuth() {
		return getBoolean(KEY_IS_NEED_REAL_NAME_AUTH, false);
	}

	/**
	 * Marks the current user as real-name registered (the flag getUserInfo reads back).
	 */
	public void setIsRealName() {
		// Takes mUserLock because setUserInfo and clearUserInfo also write this key inside their
		// locked commits.
		synchronized (mUserLock) {
			putBoolean(KEY_IS_REAL_NAME_AUTH, true);
		}
	}

	public void setAdulth(final boolean isAdult) {
		putBoolean(KEY_IS_ADULT, isAdult);
	}

	public String getRealNameAuthAccount() {
		return getString(KEY_REAL_NAME_AUTH_ACCOUNT, "");
	}

	/**
	 * Accumulates accounts joined by "::" without checking for duplicates. For example, "" then
	 * "a" gives "a", then "b" gives "a::b", and "a" again gives "a::b::a".
	 */
	public void setRealNameAuthAccount(final String account) {
		if (TextUtils.isEmpty(getRealNameAuthAccount())) {
			putString(KEY_REAL_NAME_AUTH_ACCOUNT, account);
		} else {
			putString(KEY_REAL_NAME_AUTH_ACCOUNT, getRealNameAuthAccount() + "::" + account);

		}
	}

	public int getVIP1MinGrowthValue() {
		return getInt(KEY_VIP1_MIN_GROWTH_VALUE, 10);
	}

	public void setVIP1MinGrowthValue(final int value) {
		putInt(KEY_VIP1_MIN_GROWTH_VALUE, value);

	}

	public int getVIP2MinGrowthValue() {
		return getInt(KEY_VIP2_MIN_GROWTH_VALUE, 50);
	}

	public void setVIP2MinGrowthValue(final int value) {
		putInt(KEY_VIP2_MIN_GROWTH_VALUE, value);

	}

	public int getVIP3MinGrowthValue() {
		return getInt(KEY_VIP3_MIN_GROWTH_VALUE, 100);
	}

	public void setVIP3MinGrowthValue(final int value) {
		putInt(KEY_VIP3_MIN_GROWTH_VALUE, value);

	}

	public int getVIP4MinGrowthValue() {
		return getInt(KEY_VIP4_MIN_GROWTH_VALUE, 1000);
	}

	public void setVIP4MinGrowthValue(final int value) {
		putInt(KEY_VIP4_MIN_GROWTH_VALUE, value);
	}

	public int getVIP5MinGrowthValue() {
		return getInt(KEY_VIP5_MIN_GROWTH_VALUE, 2000);
	}

	public void setVIP5MinGrowthValue(final int value) {
		putInt(KEY_VIP5_MIN_GROWTH_VALUE, value);

	}

	public boolean getIsUcOnline() {
		return getBoolean(KEY_IS_UCONLINE, false);
	}

	public void setUcOnline(final boolean check) {
		getEdit().putBoolean(KEY_IS_UCONLINE, check).commit();
	}

	public String getUcOnlineArry() {
		return getString(KEY_UCONLINE_ARRAY);
	}

	public void putUcOnlineArry(final String data) {
		getEdit().putString(KEY_UCONLINE_ARRAY, data).commit();
	}

	/**
	 * Reading has a side effect. The first call ever returns false and stores true, and every
	 * later call returns true.
	 */
	public boolean isOpenSDk() {
		final boolean isOpen = getBoolean(KEY_IS_FIRST_OPEN, false);

		if (!isOpen) {
			getEdit().putBoolean(KEY_IS_FIRST_OPEN, true).commit();
		}

		LogUtils.e("KEY_IS_FIRST_OPEN   " + isOpen);
		return isOpen;
	}

	public boolean isFirstUpdata() {
		// Returns true until setFirstUpdata stores false.
		return getSharedPreference().getBoolean(KEY_ISFRIST_UPDATA, true);
	}

	public void setFirstUpdata(final boolean isfrirst) {
		getEdit().putBoolean(KEY_ISFRIST_UPDATA, isfrirst).commit();
	}

	/**
	 * Called from notifyDataChange on the writing thread while locks are held. The old value can
	 * be null when no sid was stored before.
	 */
	public static interface OnDataChangeObserver {
		void onDataChange(String key, Object oldValue, Object newValue);
	}

}
