package com.priravan.plugin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;

import com.priravan.common.util.LogUtils;
import com.priravan.common.widget.SDKdialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base of every page of the plug-in. A page is not an Activity: the PluginActivityProxy that
 * wraps the host's Activity creates it by reflection (no-arg constructor), attaches itself and
 * the start intent, and then drives the hooks below (create, resume, pause, destroy, results,
 * new intents, keys). Pages reach the Activity, resources and the page stack through the helpers.
 */
public abstract class PluginPage {

	private PluginActivityProxy mProxy;
	private Intent mIntent;
	/** -1 when the page was not started for a result. */
	private int mRequestCode = -1;
	/** The page that started this one for a result; it receives onPageResult on finish. */
	private PluginPage mResultTarget;
	private int mResultCode = Activity.RESULT_CANCELED;
	private Intent mResultData;
	private View mRootView;
	private boolean mPauseState = true;
	private boolean mFinished;

	// ---------------------------------------------------------------- wiring (proxy only)

	final void attach(PluginActivityProxy proxy, Intent intent, int requestCode,
			PluginPage resultTarget) {
		mProxy = proxy;
		mIntent = intent;
		mRequestCode = requestCode;
		mResultTarget = resultTarget;
	}

	final PluginPage getResultTarget() {
		return mResultTarget;
	}

	final int getResultCode() {
		return mResultCode;
	}

	final Intent getResultData() {
		return mResultData;
	}

	final void setPauseState(boolean pause) {
		mPauseState = pause;
	}

	final boolean isFinished() {
		return mFinished;
	}

	final void setFinished() {
		mFinished = true;
	}

	// ---------------------------------------------------------------- hooks

	public void onPageCreate(Intent intent) {
	}

	public void onPageResume() {
	}

	public void onPagePause() {
	}

	public void onPageDestory() {
	}

	public void onPageNewIntent(Intent intent) {
	}

	public void onPageResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Returning false leaves the key to the proxy, which finishes the page on back when
	 * canFinish() allows it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Whether back and finishAllPage() may close this page. finishPage() always closes it.
	 */
	public boolean canFinish() {
		return true;
	}

	/**
	 * 0: every start makes a new page; 1: a single instance on the stack, brought back to the
	 * top (with onPageNewIntent) when it is started again.
	 */
	public int getLaunchMode() {
		return 0;
	}

	/**
	 * false keeps the page below visible under this one (dialog-like pages).
	 */
	public boolean hideLastPage() {
		return true;
	}

	public int getPageDefaultBackgroundColor() {
		return Color.WHITE;
	}

	// ---------------------------------------------------------------- helpers

	public PluginActivityProxy getMainPluginVirtualActivity() {
		return mProxy;
	}

	public Activity getActivity() {
		return mProxy.getActivity();
	}

	public Context getApplicationContext() {
		return mProxy.getApplicationContext();
	}

	public Intent getIntent() {
		return mIntent;
	}

	public View inflate(int layoutId) {
		return mProxy.inflate(layoutId);
	}

	public Drawable getDrawable(int resId) {
		return mProxy.getDrawable(resId);
	}

	public String getString(int resId) {
		return mProxy.getString(resId);
	}

	public String getString(int resId, Object... formatArgs) {
		return mProxy.getString(resId, formatArgs);
	}

	public ColorStateList getColorStateList(int resId) {
		return mProxy.getColorStateList(resId);
	}

	public InputStream getRaw(int resId) {
		return mProxy.getRaw(resId);
	}

	public int dip2px(float dpValue) {
		return mProxy.dip2px(dpValue);
	}

	public void post(Runnable r) {
		mProxy.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		mProxy.postDelayed(r, delayMillis);
	}

	public void showToastSafe(String text) {
		mProxy.showToastSafe(text);
	}

	public void showToastSafe(String text, int duration) {
		mProxy.showToastSafe(text, duration);
	}

	/**
	 * Shows a toast whose content is the given view.
	 */
	public void showToastSafe(View view, int duration) {
		mProxy.showToastSafe(view, duration);
	}

	/**
	 * Shows the dialog on the UI thread, unless the host activity is already finishing.
	 */
	public void showDialogSafe(final SDKdialog dialog) {
		if (dialog == null) {
			return;
		}
		mProxy.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!getActivity().isFinishing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * Hides the soft keyboard of the host activity.
	 */
	public void closeInput() {
		mProxy.closeInput();
	}

	public void setPageContentView(View view) {
		mRootView = view;
		mProxy.onPageContentChanged(this);
	}

	public void setPageContentView(int layoutId) {
		setPageContentView(inflate(layoutId));
	}

	public View getRootView() {
		return mRootView;
	}

	public void startPage(Class<?> pageClass) {
		mProxy.startPage(pageClass, null, false, -1, this);
	}

	public void startPage(Class<?> pageClass, Intent intent) {
		mProxy.startPage(pageClass, intent, false, -1, this);
	}

	/**
	 * finishSelf true closes this page once the new one is on the stack (a replacement).
	 */
	public void startPage(Class<?> pageClass, boolean finishSelf) {
		mProxy.startPage(pageClass, null, finishSelf, -1, this);
	}

	public void startPage(Class<?> pageClass, Intent intent, boolean finishSelf) {
		mProxy.startPage(pageClass, intent, finishSelf, -1, this);
	}

	public void startPageForResult(Class<?> pageClass, int requestCode) {
		mProxy.startPage(pageClass, null, false, requestCode, this);
	}

	public void startPageForResult(Class<?> pageClass, Intent intent, int requestCode) {
		mProxy.startPage(pageClass, intent, false, requestCode, this);
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public void setResultCode(int resultCode) {
		mResultCode = resultCode;
	}

	public void setResultCode(int resultCode, Intent data) {
		mResultCode = resultCode;
		mResultData = data;
	}

	public void setResultData(Intent data) {
		mResultData = data;
	}

	public void finishPage() {
		mProxy.finishPage(this);
	}

	public void finishAllPage() {
		mProxy.finishAllPage();
	}

	/**
	 * force true also closes pages whose canFinish() is false.
	 */
	public void finishAllPage(boolean force) {
		mProxy.finishAllPage(force);
	}

	/**
	 * True while the page is not the resumed top page.
	 */
	public boolean isPauseState() {
		return mPauseState;
	}

	/**
	 * Returns the parcelable as an instance of the given class. A parcelable of another class
	 * (e.g. from another class loader) is copied through a Parcel with the class's CREATOR.
	 */
	public Object createParceableItem(Class<?> itemClass, Parcelable item) {
		if (item == null || itemClass.isInstance(item)) {
			return item;
		}
		Parcel parcel = Parcel.obtain();
		try {
			item.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Field field = itemClass.getField("CREATOR");
			Parcelable.Creator<?> creator = (Parcelable.Creator<?>) field.get(null);
			return creator.createFromParcel(parcel);
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		} finally {
			parcel.recycle();
		}
	}

	/**
	 * Calls the public method of the receiver by reflection. paramTypes is a Class[] (null for no
	 * parameters) and args an Object[] (null for none). Returns the method's result, or null when
	 * the receiver or method is missing or the call fails.
	 */
	public Object invoke(Object receiver, String method, Object paramTypes, Object args) {
		if (receiver == null || method == null) {
			return null;
		}
		try {
			Class<?>[] types = paramTypes == null ? new Class<?>[0] : (Class<?>[]) paramTypes;
			Object[] values = args == null ? new Object[0] : (Object[]) args;
			Method m = receiver.getClass().getMethod(method, types);
			return m.invoke(receiver, values);
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		}
	}
}
