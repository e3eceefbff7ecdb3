package com.priravan.plugin.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.priravan.common.util.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * The plug-in's "virtual activity": a plain object (not a Context) that wraps the host's Activity.
 * The host hands it every lifecycle call, key, result, new intent and configuration change; it
 * keeps the stack of PluginPages, forwards those calls to them, and shows the pages in the host
 * activity's content (one FrameLayout per page, in stack order, inside a FrameLayout container).
 * When the last page finishes, the host activity finishes.
 */
public class PluginActivityProxy {

	private final Activity mActivity;
	private final Stack<PluginPage> mPageStack = new Stack<PluginPage>();
	/** The frame that holds each page's root view, keyed by page identity. */
	private final Map<PluginPage, FrameLayout> mPageFrames = new IdentityHashMap<PluginPage, FrameLayout>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mUIThread;
	private FrameLayout mContainer;
	private boolean mResumed;
	private boolean mDestroyed;

	public PluginActivityProxy(Activity activity) {
		mActivity = activity;
		// Created by the host on its main thread; callers compare this with Process.myTid().
		mUIThread = android.os.Process.myTid();
	}

	// ---------------------------------------------------------------- host lifecycle

	public void onCreate(Bundle savedInstanceState) {
		getContainer();
	}

	public void onResume() {
		mResumed = true;
		updatePages();
	}

	public void onPause() {
		mResumed = false;
		PluginPage top = topPage();
		if (top != null) {
			pausePage(top);
		}
	}

	public void onDestroy() {
		mResumed = false;
		mDestroyed = true;
		List<PluginPage> pages = snapshot();
		for (int i = pages.size() - 1; i >= 0; i--) {
			PluginPage page = pages.get(i);
			pausePage(page);
			page.setFinished();
			synchronized (mPageStack) {
				mPageStack.remove(page);
			}
			mPageFrames.remove(page);
			try {
				page.onPageDestory();
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	public void onNewIntent(Intent intent) {
		PluginPage top = topPage();
		if (top != null) {
			top.onPageNewIntent(intent);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginPage top = topPage();
		if (top != null) {
			top.onPageResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The back key is consumed here and acted on in onKeyUp.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		PluginPage top = topPage();
		if (top == null) {
			return false;
		}
		if (top.onKeyDown(keyCode, event)) {
			return true;
		}
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	/**
	 * The page gets the key first; an unhandled back key finishes the page when canFinish()
	 * allows it (and is consumed either way).
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PluginPage top = topPage();
		if (top == null) {
			return false;
		}
		if (top.onKeyUp(keyCode, event)) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (top.canFinish()) {
				finishPage(top);
			}
			return true;
		}
		return false;
	}

	/**
	 * A back press that did not come as key events (e.g. Activity.onBackPressed()). Returns false
	 * when there is no page, so the host handles it itself.
	 */
	public boolean onBackPressed() {
		return onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_BACK));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		for (PluginPage page : snapshot()) {
			page.onConfigurationChanged(newConfig);
		}
	}

	// ---------------------------------------------------------------- page stack

	public Stack<PluginPage> getPageStack() {
		return mPageStack;
	}

	public PluginPage getCurrentPage() {
		return topPage();
	}

	private PluginPage topPage() {
		synchronized (mPageStack) {
			return mPageStack.isEmpty() ? null : mPageStack.peek();
		}
	}

	private List<PluginPage> snapshot() {
		synchronized (mPageStack) {
			return new ArrayList<PluginPage>(mPageStack);
		}
	}

	public void startPage(Class<?> pageClass) {
		startPage(pageClass, null, false, -1, topPage());
	}

	public void startPage(Class<?> pageClass, Intent intent) {
		startPage(pageClass, intent, false, -1, topPage());
	}

	/**
	 * finishCurrent true closes the current page once the new one is on the stack.
	 */
	public void startPage(Class<?> pageClass, boolean finishCurrent) {
		startPage(pageClass, null, finishCurrent, -1, topPage());
	}

	public void startPage(Class<?> pageClass, Intent intent, boolean finishCurrent) {
		startPage(pageClass, intent, finishCurrent, -1, topPage());
	}

	public void startPageForResult(Class<?> pageClass, int requestCode) {
		startPage(pageClass, null, false, requestCode, topPage());
	}

	public void startPageForResult(Class<?> pageClass, Intent intent, int requestCode) {
		startPage(pageClass, intent, false, requestCode, topPage());
	}

	/**
	 * Runs on the UI thread (posted there from other threads). A page whose getLaunchMode() is 1
	 * and that is already on the stack is brought to the top and gets onPageNewIntent; otherwise a
	 * new page is made with its no-arg constructor, attached and created. finishCaller closes the
	 * caller afterwards; a requestCode >= 0 makes the caller receive onPageResult when the new
	 * page finishes.
	 */
	void startPage(final Class<?> pageClass, final Intent intent, final boolean finishCaller,
			final int requestCode, final PluginPage caller) {
		if (!isUiThread()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					startPage(pageClass, intent, finishCaller, requestCode, caller);
				}
			});
			return;
		}
		if (mDestroyed || pageClass == null) {
			LogUtils.w("startPage ignored: " + pageClass);
			return;
		}
		// A page started without an intent gets none (pages test for null, e.g. ForgetPwdwebPage).
		Intent pageIntent = intent;
		PluginPage oldTop = topPage();
		PluginPage existing = null;
		for (PluginPage p : snapshot()) {
			if (p.getClass() == pageClass && p.getLaunchMode() == 1) {
				existing = p;
			}
		}
		PluginPage page;
		if (existing != null) {
			page = existing;
			if (oldTop != null && oldTop != page) {
				pausePage(oldTop);
			}
			synchronized (mPageStack) {
				mPageStack.remove(page);
				mPageStack.push(page);
			}
			FrameLayout frame = mPageFrames.get(page);
			if (frame != null) {
				frame.bringToFront();
			}
			page.onPageNewIntent(pageIntent);
		} else {
			try {
				page = (PluginPage) pageClass.newInstance();
			} catch (Exception e) {
				LogUtils.e("cannot create page " + pageClass, e);
				return;
			}
			page.attach(this, pageIntent, requestCode, requestCode >= 0 ? caller : null);
			if (oldTop != null) {
				pausePage(oldTop);
			}
			FrameLayout frame = new FrameLayout(mActivity);
			frame.setBackgroundColor(page.getPageDefaultBackgroundColor());
			mPageFrames.put(page, frame);
			getContainer().addView(frame, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			synchronized (mPageStack) {
				mPageStack.push(page);
			}
			page.onPageCreate(pageIntent);
		}
		if (finishCaller && caller != null && caller != page) {
			removePage(caller, true);
		}
		updatePages();
	}

	/**
	 * Closes the page (whatever its canFinish()). Its result goes to the page that started it for
	 * a result. When no page is left the host activity finishes.
	 */
	public void finishPage(final PluginPage page) {
		if (!isUiThread()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					finishPage(page);
				}
			});
			return;
		}
		if (page == null) {
			return;
		}
		removePage(page, true);
		updatePages();
	}

	/**
	 * Closes every page whose canFinish() is true.
	 */
	public void finishAllPage() {
		finishAllPage(false);
	}

	/**
	 * force true closes every page, also those whose canFinish() is false.
	 */
	public void finishAllPage(final boolean force) {
		if (!isUiThread()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					finishAllPage(force);
				}
			});
			return;
		}
		List<PluginPage> pages = snapshot();
		for (int i = pages.size() - 1; i >= 0; i--) {
			PluginPage page = pages.get(i);
			if (force || page.canFinish()) {
				removePage(page, false);
			}
		}
		updatePages();
	}

	private void removePage(PluginPage page, boolean deliverResult) {
		synchronized (mPageStack) {
			if (page.isFinished() || !mPageStack.contains(page)) {
				return;
			}
			page.setFinished();
			mPageStack.remove(page);
		}
		pausePage(page);
		FrameLayout frame = mPageFrames.remove(page);
		if (frame != null && mContainer != null) {
			mContainer.removeView(frame);
		}
		if (deliverResult && page.getRequestCode() >= 0) {
			PluginPage target = page.getResultTarget();
			if (target != null && !target.isFinished() && mPageStack.contains(target)) {
				target.onPageResult(page.getRequestCode(), page.getResultCode(),
						page.getResultData());
			}
		}
		try {
			page.onPageDestory();
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	private void pausePage(PluginPage page) {
		if (!page.isPauseState()) {
			page.setPauseState(true);
			page.onPagePause();
		}
	}

	/**
	 * Shows the top page, and below it every page as long as the one above does not hide the
	 * last page; resumes the top page while the host is resumed; finishes the host activity when
	 * the stack is empty.
	 */
	private void updatePages() {
		if (mDestroyed) {
			return;
		}
		List<PluginPage> pages = snapshot();
		boolean visible = true;
		for (int i = pages.size() - 1; i >= 0; i--) {
			PluginPage page = pages.get(i);
			FrameLayout frame = mPageFrames.get(page);
			if (frame != null) {
				frame.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
			if (page.hideLastPage()) {
				visible = false;
			}
		}
		if (pages.isEmpty()) {
			if (!mActivity.isFinishing()) {
				mActivity.finish();
			}
			return;
		}
		PluginPage top = pages.get(pages.size() - 1);
		if (mResumed && top.isPauseState()) {
			top.setPauseState(false);
			top.onPageResume();
		}
	}

	/**
	 * Puts the page's (new) root view into its frame.
	 */
	void onPageContentChanged(PluginPage page) {
		FrameLayout frame = mPageFrames.get(page);
		if (frame == null) {
			return;
		}
		frame.removeAllViews();
		View root = page.getRootView();
		if (root != null) {
			if (root.getParent() instanceof ViewGroup) {
				((ViewGroup) root.getParent()).removeView(root);
			}
			frame.addView(root, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private FrameLayout getContainer() {
		if (mContainer == null) {
			mContainer = new FrameLayout(mActivity);
			mActivity.setContentView(mContainer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return mContainer;
	}

	// ---------------------------------------------------------------- host access and resources

	public Activity getActivity() {
		return mActivity;
	}

	public Context getApplicationContext() {
		return mActivity.getApplicationContext();
	}

	/**
	 * In this build the plug-in's resources are the host's own.
	 */
	public Resources getResources() {
		return mActivity.getResources();
	}

	public View inflate(int layoutId) {
		return mActivity.getLayoutInflater().inflate(layoutId, null);
	}

	public Drawable getDrawable(int resId) {
		return getResources().getDrawable(resId);
	}

	public String getString(int resId) {
		return getResources().getString(resId);
	}

	public String getString(int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	public ColorStateList getColorStateList(int resId) {
		return getResources().getColorStateList(resId);
	}

	public InputStream getRaw(int resId) {
		return getResources().openRawResource(resId);
	}

	public int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// ---------------------------------------------------------------- UI thread

	/**
	 * The UI thread's tid (android.os.Process.myTid() when the proxy was made).
	 */
	public int getUIThread() {
		return mUIThread;
	}

	public void post(Runnable r) {
		mHandler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		mHandler.postDelayed(r, delayMillis);
	}

	/**
	 * Runs at once on the UI thread, else posts to it.
	 */
	protected void runOnUiThread(Runnable r) {
		if (isUiThread()) {
			r.run();
		} else {
			mHandler.post(r);
		}
	}

	/**
	 * Drops every runnable posted through this proxy that has not run yet.
	 */
	protected void removeAllPosts() {
		mHandler.removeCallbacksAndMessages(null);
	}

	private static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public void showToastSafe(String text) {
		showToastSafe(text, Toast.LENGTH_SHORT);
	}

	public void showToastSafe(final String text, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, duration).show();
			}
		});
	}

	/**
	 * A toast whose content is the given view.
	 */
	public void showToastSafe(final View view, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				toast.setDuration(duration);
				toast.show();
			}
		});
	}

	/**
	 * Hides the soft keyboard of the host activity.
	 */
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		View focus = mActivity.getCurrentFocus();
		IBinder token = focus != null ? focus.getWindowToken()
				: mActivity.getWindow().getDecorView().getWindowToken();
		if (token != null) {
			imm.hideSoftInputFromWindow(token, 0);
		}
	}
}
