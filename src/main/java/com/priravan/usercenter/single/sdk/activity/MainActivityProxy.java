package com.priravan.usercenter.single.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;
import com.priravan.plugin.framework.PluginActivityProxy;
import com.priravan.plugin.framework.PluginPage;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.control.NotiManager;
import com.priravan.usercenter.single.sdk.control.TextLink;
import com.priravan.usercenter.single.sdk.item.H5GameInfo;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's main virtual activity. Every start of the host activity (AgencyActivity) makes
 * its own MainActivityProxy, which opens the page the host's intent names: with EXTRA_SWITCH=true
 * the page of the EXTRA_SWITCH_ACTIVITY token, otherwise the page named by the string extra PAGE
 * (simple class name in this package), by default AutoLoginActivity. The other extras of the
 * host's intent are passed on to that page.
 * <p>
 * What must outlive one host activity (login state, observers, the floating icon, gift ball and
 * text link, the header bitmap) is static, so every proxy shares it. Calls back to the host go by
 * reflection to getInvokeReceiver(), the host activity object.
 */
public class MainActivityProxy extends PluginActivityProxy {

	private static final String EXTRA_SWITCH = "EXTRA_SWITCH";
	private static final String EXTRA_SWITCH_ACTIVITY = "EXTRA_SWITCH_ACTIVITY";
	/** Simple class name (in this package) of the page the host opens without EXTRA_SWITCH. */
	private static final String EXTRA_PAGE = "PAGE";

	/** Read by OutGameAdPage: while false, back on the exit page leaves the game at once. */
	public static boolean isFirst = true;
	/** While true, login success opens neither the real-name page nor the online notice. */
	public static boolean isStartOtherActivity = false;
	/** Set by the host before the proxy is made; DataControl falls back to them. */
	public static String sAppKey;
	public static String sAppSecret;

	private static int sJarVersionCode;
	private static boolean sLoginState;
	private static boolean sIsSubed;
	private static Bitmap sHeaderBmp;
	private static final List<OnGameExitObserver> sGameExitObservers = new ArrayList<OnGameExitObserver>();
	private static final List<OnLoginStateObserver> sLoginStateObservers = new ArrayList<OnLoginStateObserver>();
	private static FloaticonMgr sFloaticonMgr;
	private static GiftBall sGiftBall;
	private static TextLink sTextLink;

	public interface OnGameExitObserver {
		void onGameExit();
	}

	public interface OnLoginStateObserver {
		void onLoginSuccess(int type);

		void onLogoutSuccess();
	}

	public MainActivityProxy(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sJarVersionCode = SysUtils.getJarVersion(getApplicationContext());
		Intent hostIntent = getActivity().getIntent();
		if (hostIntent == null) {
			hostIntent = new Intent();
		}
		Class<?> pageClass;
		if (hostIntent.getBooleanExtra(EXTRA_SWITCH, false)) {
			pageClass = getSwitchPage(hostIntent.getStringExtra(EXTRA_SWITCH_ACTIVITY));
		} else {
			pageClass = getNamedPage(hostIntent.getStringExtra(EXTRA_PAGE));
		}
		Intent pageIntent = new Intent();
		Bundle extras = hostIntent.getExtras();
		if (extras != null) {
			pageIntent.putExtras(extras);
		}
		if (pageClass == AppDetailPage.class && !pageIntent.hasExtra(AppDetailPage.EXTRA_APPINFO)) {
			// The download notifications name the app by EXTRA_APP_ID and EXTRA_APP_PACKAGENAME.
			AnzhiAppInfo app = new AnzhiAppInfo();
			app.setAid(hostIntent.getLongExtra("EXTRA_APP_ID", 0));
			app.setPackageName(hostIntent.getStringExtra("EXTRA_APP_PACKAGENAME"));
			pageIntent.putExtra(AppDetailPage.EXTRA_APPINFO, app);
		}
		// The notifications observe the downloads from the start (download progress, installed).
		NotiManager.getInstance(this);
		if (pageClass != null) {
			startPage(pageClass, pageIntent);
		}
		if (getPageStack().isEmpty() && !getActivity().isFinishing()) {
			getActivity().finish();
		}
	}

	/**
	 * The page for an EXTRA_SWITCH_ACTIVITY token, or null for an unknown token.
	 */
	private Class<?> getSwitchPage(String token) {
		if ("ANZHI_UCENTER".equals(token)) {
			return getLoginState() ? UserCenterPage.class : LoginPage.class;
		} else if ("CERTIFICATELISTPAGE".equals(token)) {
			return CertificateListPage.class;
		} else if ("IDENTITY_VERIFICATION_PAGE".equals(token)) {
			return ReadNameWebPage.class;
		} else if ("ANZHI_JAVA_NOTICE".equals(token)) {
			return NoticePage.class;
		} else if ("GRANT_VIPTEL_WINDOW_ACTIVITY".equals(token)) {
			return GrantVipTelWindowPage.class;
		} else if ("ACCOUNT_SAFE_WINDOW_ACTIVITY".equals(token)) {
			return AccountSafeGuidePage.class;
		} else if ("UPDATE_GAME_ACTIVITY".equals(token)) {
			return GameUpdatePage.class;
		} else if ("H5_WEB_GAME_PAGE".equals(token)) {
			return WebH5GameActivity.class;
		} else if ("NOTICE_DEAIL".equals(token)) {
			return LoadUrlWebPage.class;
		} else if ("ACTION_ACTION".equals(token)) {
			return ActionWebViewPage.class;
		} else if ("AppDetailActivity".equals(token)) {
			return AppDetailPage.class;
		} else if ("VIPACTIVITY".equals(token)) {
			return VipPage.class;
		}
		LogUtils.e("unknown EXTRA_SWITCH_ACTIVITY: " + token);
		return null;
	}

	/**
	 * The page the host names by simple class name; AutoLoginActivity when none is named, null
	 * for a name that is not a page of this package.
	 */
	private Class<?> getNamedPage(String name) {
		if (TextUtils.isEmpty(name)) {
			return AutoLoginActivity.class;
		}
		try {
			Class<?> c = Class.forName(MainActivityProxy.class.getPackage().getName() + "." + name);
			if (PluginPage.class.isAssignableFrom(c)) {
				return c;
			}
		} catch (ClassNotFoundException e) {
			LogUtils.e(e);
		}
		LogUtils.e("unknown PAGE: " + name);
		return null;
	}

	@Override
	public ActionBarPage getCurrentPage() {
		PluginPage page = super.getCurrentPage();
		return page instanceof ActionBarPage ? (ActionBarPage) page : null;
	}

	public static int getJarVersionCode() {
		return sJarVersionCode;
	}

	// ---------------------------------------------------------------- login state

	public boolean getLoginState() {
		return sLoginState;
	}

	public void setLoginState(boolean login) {
		sLoginState = login;
	}

	/**
	 * Logs the user out: state off and message polling stopped; clearSession also empties the
	 * stored user info (sid included); the login-state observers get onLogoutSuccess; callbackHost
	 * tells the host (callback code 1).
	 */
	public void logout(boolean clearSession, boolean callbackHost) {
		setLoginState(false);
		DataControl control = DataControl.getInstance(getApplicationContext());
		control.setIsLogin(false);
		LoginSuccessManage.release();
		if (clearSession) {
			control.clearUserInfo();
		}
		// The observers change views, so they are told on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (OnLoginStateObserver ob : copyLoginStateObservers()) {
					ob.onLogoutSuccess();
				}
			}
		});
		if (callbackHost) {
			callbackSdk(JsonUtils.SDK_TYPE_LOGOUT, null);
		}
	}

	/**
	 * Called after a login: the floating icon, gift ball and text link are made on the game
	 * activity if they do not exist yet, then the login-state observers get onLoginSuccess.
	 */
	public void notifiLoginSuccess(final int type) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				createGameViews();
				for (OnLoginStateObserver ob : copyLoginStateObservers()) {
					ob.onLoginSuccess(type);
				}
			}
		});
	}

	private void createGameViews() {
		Activity game = getGameActivity();
		if (game == null || game.isFinishing()) {
			return;
		}
		if (sFloaticonMgr == null) {
			sFloaticonMgr = new FloaticonMgr(getApplicationContext(), this);
			sFloaticonMgr.createFloatView(game, getResources(), this);
		}
		if (sGiftBall == null) {
			sGiftBall = new GiftBall(this, game);
		}
		if (sTextLink == null) {
			sTextLink = new TextLink(this, game);
		}
	}

	public void registerLoginStateObserver(OnLoginStateObserver ob) {
		synchronized (sLoginStateObservers) {
			if (ob != null && !sLoginStateObservers.contains(ob)) {
				sLoginStateObservers.add(ob);
			}
		}
	}

	public void unregisterLoginStateObserver(OnLoginStateObserver ob) {
		synchronized (sLoginStateObservers) {
			sLoginStateObservers.remove(ob);
		}
	}

	public void registerGameExitObserver(OnGameExitObserver ob) {
		synchronized (sGameExitObservers) {
			if (ob != null && !sGameExitObservers.contains(ob)) {
				sGameExitObservers.add(ob);
			}
		}
	}

	private static List<OnLoginStateObserver> copyLoginStateObservers() {
		synchronized (sLoginStateObservers) {
			return new ArrayList<OnLoginStateObserver>(sLoginStateObservers);
		}
	}

	/**
	 * The game is leaving: every game-exit observer is told once (the floating icon, gift ball
	 * and text link remove their views) and they are dropped, so a later login makes new ones.
	 */
	public void notifyGameExit() {
		List<OnGameExitObserver> observers;
		synchronized (sGameExitObservers) {
			observers = new ArrayList<OnGameExitObserver>(sGameExitObservers);
			sGameExitObservers.clear();
		}
		for (OnGameExitObserver ob : observers) {
			ob.onGameExit();
		}
		sFloaticonMgr = null;
		sGiftBall = null;
		sTextLink = null;
	}

	/**
	 * Drops the work still queued on this proxy's handler (posts not yet run).
	 */
	public void releaseHandleMarket() {
		removeAllPosts();
	}

	// ---------------------------------------------------------------- game-side views

	public GiftBall getGiftBall() {
		return sGiftBall;
	}

	public TextLink getTextLink() {
		return sTextLink;
	}

	/**
	 * Refreshes the red tip of the floating icon.
	 */
	public void refreshPop() {
		if (sFloaticonMgr != null) {
			sFloaticonMgr.refreshTip();
		}
	}

	/**
	 * Loads the notice of that id into the text link and shows it (network: not on the UI
	 * thread).
	 */
	public void showLink(long contentId) {
		if (sTextLink != null) {
			sTextLink.getContent(contentId);
		}
	}

	// ---------------------------------------------------------------- host

	/**
	 * The object the plug-in calls back: the host activity.
	 */
	public Object getInvokeReceiver() {
		return getActivity();
	}

	/**
	 * The game's activity, which the host knows (its getGameActivity()); the host activity itself
	 * when the host names none.
	 */
	public Activity getGameActivity() {
		try {
			Object game = getInvokeReceiver().getClass().getMethod("getGameActivity").invoke(getInvokeReceiver());
			if (game instanceof Activity) {
				return (Activity) game;
			}
		} catch (Exception e) {
			LogUtils.e("no game activity from the host: " + e);
		}
		return getActivity();
	}

	/**
	 * Sends a result to the host: its public callbackSdk(int, String).
	 */
	public void callbackSdk(int code, String json) {
		LogUtils.i("callbackSdk " + code + " " + json);
		try {
			Object receiver = getInvokeReceiver();
			Method m = receiver.getClass().getMethod("callbackSdk", int.class, String.class);
			m.invoke(receiver, code, json);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Calls the host's public method name(types) with args, on the UI thread of the given
	 * activity.
	 */
	public void invoke(final String name, final Class[] types, final Object[] args,
			Activity activity) {
		Runnable call = new Runnable() {
			@Override
			public void run() {
				try {
					Object receiver = getInvokeReceiver();
					Method m = receiver.getClass().getMethod(name,
							types == null ? new Class[0] : types);
					m.invoke(receiver, args == null ? new Object[0] : args);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
		};
		if (activity != null) {
			activity.runOnUiThread(call);
		} else {
			runOnUiThread(call);
		}
	}

	/**
	 * The host activity's declared screenOrientation (ActivityInfo.SCREEN_ORIENTATION_*), or
	 * SCREEN_ORIENTATION_UNSPECIFIED when it cannot be read.
	 */
	public int getManifestOrientation() {
		try {
			ActivityInfo info = getActivity().getPackageManager().getActivityInfo(
					getActivity().getComponentName(), 0);
			return info.screenOrientation;
		} catch (Exception e) {
			LogUtils.e(e);
			return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		}
	}

	/**
	 * Opens the H5 game page with the game's address, open type, source and orientation (the
	 * extras the text link sends with H5_WEB_GAME_PAGE).
	 */
	public void startH5Game(H5GameInfo info) {
		Intent intent = new Intent();
		intent.putExtra("H5_URL", info.getGameUrl());
		intent.putExtra("H5_FROMTYPE", info.getOpenType());
		intent.putExtra("H5_PATH", info.getFromPath());
		intent.putExtra("H5_SCREENORIENTATION", info.getScreenOrientation());
		startPage(WebH5GameActivity.class, intent);
	}

	// ---------------------------------------------------------------- session data

	public void setHeaderBmp(Bitmap bmp) {
		sHeaderBmp = bmp;
	}

	public Bitmap getHeaderBmp() {
		return sHeaderBmp;
	}

	public void setisSubed(boolean subed) {
		sIsSubed = subed;
	}
}
