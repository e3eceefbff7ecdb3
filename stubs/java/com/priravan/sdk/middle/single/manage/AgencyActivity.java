/*
 * Stand-in for the game SDK's host activity com.priravan.sdk.middle.single.manage.AgencyActivity
 * (outside this project, not rebuilt). A plain host: it hands the app key/secret to the plug-in,
 * creates the plug-in's MainActivityProxy, passes it every lifecycle call, and is the receiver of
 * what the plug-in sends to the host (callbackSdk and the invoke names), which it records in
 * RECEIVED and prints; its pay channel answers every payment unpaid. It is the host's part and no
 * more.
 */
package com.priravan.sdk.middle.single.manage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.priravan.usercenter.single.sdk.activity.ActionBarPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AgencyActivity extends Activity {

	public static final String APP_KEY = "uc_demo_key";
	public static final String APP_SECRET = "uc_demo_secret_2026";

	/**
	 * Every call the plug-in made to the host, in order, e.g. "callbackSdk 0 {...}",
	 * "invoke pay 3 {...}", "invoke clearAllNextDialog".
	 */
	public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

	/** The game's own activity, which the SDK was started from; null when there is none. */
	public static Activity sGameActivity;

	private MainActivityProxy mProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivityProxy.sAppKey = APP_KEY;
		MainActivityProxy.sAppSecret = APP_SECRET;
		mProxy = new MainActivityProxy(this);
		mProxy.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mProxy.onResume();
	}

	@Override
	protected void onPause() {
		mProxy.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mProxy.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mProxy.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mProxy.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mProxy.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mProxy.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mProxy.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		if (!mProxy.onBackPressed()) {
			super.onBackPressed();
		}
	}

	// ------------------------------------------------ what the plug-in sends to the host

	public Activity getGameActivity() {
		return sGameActivity;
	}

	public void callbackSdk(int code, String json) {
		record("callbackSdk " + code + " " + json);
	}

	/**
	 * The plug-in hands a payment to the host's pay channel. This host records the call and
	 * answers unpaid, as a user who cancelled: channels 1 and 8 with the Alipay result string of
	 * status 6001, channel 6 with RESULT_CODE 3; the other channels give no answer.
	 */
	public void pay(int channel, String pluginMsg) {
		record("invoke pay " + channel + " " + pluginMsg);
		if (channel == 1 || channel == 8) {
			answerPay(channel, "resultStatus={6001};memo={用户取消};result={}");
		} else if (channel == 6) {
			answerPay(channel, "{\"RESULT_CODE\":3,\"RESULT_DESC\":\"用户取消\"}");
		}
	}

	/**
	 * Hands the pay channel's answer to the page on top, later on the UI thread. A paid answer
	 * comes only from a test's own call.
	 */
	public void answerPay(final int channel, final String result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ActionBarPage page = mProxy.getCurrentPage();
				if (page != null) {
					page.payResult(channel, result);
				}
			}
		});
	}

	public void clearAllNextDialog() {
		record("invoke clearAllNextDialog");
	}

	public void startNextDialog() {
		record("invoke startNextDialog");
	}

	private static void record(String entry) {
		RECEIVED.add(entry);
		System.out.println("AgencyActivity " + entry);
	}
}
