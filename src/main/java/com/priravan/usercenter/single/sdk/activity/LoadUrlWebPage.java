/*
 * Shows a web page, either by loading a URL or by rendering an HTML string, both taken from the
 * launching Intent. onPageCreate reads every extra before calling super.onPageCreate, so any of
 * the getters below already sees them during the base setup. No JavaScript bridge is exposed,
 * since both bridge getters return null. Orientation can be forced to follow the manifest or left
 * to the base class.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.priravan.common.util.LogUtils;

public class LoadUrlWebPage extends BaseWebViewPage {

	public static String ORIENTATION = "orientation";

	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_DEFAULT = 2;

	public static String LOAD_URL = "notice";
	public static String WEB_TITLE = "anzhi_title";
	public static String LOAD_TYPE = "LOAD_TYPE";
	private String noticeContent;
	private String title;
	private int loadType;

	private int orientation;

	@Override
	public void onPageCreate(Intent bundle) {
		// The LOAD_URL extra holds either a URL or raw HTML, depending on LOAD_TYPE.
		noticeContent = bundle.getStringExtra(LOAD_URL);
		title = bundle.getStringExtra(WEB_TITLE);
		// LOAD_TYPE defaults to 0, which means load as a URL; any other value treats the extra as
		// HTML.
		loadType = bundle.getIntExtra(LOAD_TYPE, 0);
		// A missing extra gives ORIENTATION_DEFAULT, which makes getOrientation follow the
		// manifest orientation.
		orientation = bundle.getIntExtra(ORIENTATION, ORIENTATION_DEFAULT);
		super.onPageCreate(bundle);
	}

	@Override
	public void initIntent(Intent bundle) {

	}

	@Override
	protected void loadWebView() {
		LogUtils.e("loadWebView data: " + noticeContent + ", loadType " + loadType);
		WebView webView = getWebView();
		// Load errors are logged and swallowed, so a failing load does not propagate out of
		// loadWebView.
		try {
			if (loadType == 0) {// 使用url请求
				webView.loadUrl(noticeContent);
			} else {// 使用内容请求
				// The charset is named both in the MIME type and in the encoding argument, so
				// UTF-8 text in the HTML is decoded as UTF-8.
				webView.loadData(noticeContent, "text/html; charset=UTF-8", "UTF-8");
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public String getURL() {
		return noticeContent;
	}

	@Override
	public Object getJsCallJavaInterface() {
		return null;
	}

	@Override
	public String getJsInterfaceName() {
		return null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/** 获得屏幕方向 **/
	@Override
	protected int getOrientation() {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// With ORIENTATION_DEFAULT (2), a portrait manifest gives SCREEN_ORIENTATION_PORTRAIT and
		// anything else gives SENSOR; ORIENTATION_PORTRAIT (1) or any other value defers to the
		// base class.
		if (this.orientation == ORIENTATION_DEFAULT) {
			int manifestOrigin = getMainActivityProxy().getManifestOrientation();
			if (manifestOrigin == Configuration.ORIENTATION_PORTRAIT) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			}
		} else {
			orientation = super.getOrientation();
		}

		return orientation;
	}
}
