/*
 * Shows a password-reset web page and fills in SMS verification codes automatically. onPageCreate
 * keeps the launch intent and registers SmsContent on the SMS provider before the base page is
 * created, and onPageDestory unregisters it. getURL builds the reset address with a
 * comma-separated account list plus service, version, app key and channel parameters, and
 * postWebView loads it. When an unread message from a matching sender holds the marker text and a
 * six-digit code after one of two labels, the code is handed to the page's script, and
 * ResetJsCallJava receives the page's success calls.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.priravan.usercenter.single.sdk.db.TableAccount;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.util.JsonUtils;
import com.priravan.usercenter.single.sdk.util.RequestAddressUtil;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPwdwebPage extends BaseWebViewPage {

	/**
	 * Path segment placed between the web login base address and the resetpwd action.
	 */
	private final String INTERFACE = "mweb/account/1/password/";

	/**
	 * Sent as serviceId and serviceType in the page URL.
	 */
	protected final String webServiceID = "043";

	protected final String webServiceType = "0";

	private String currentAccount;

	private SmsContent smsContent;

	private Intent mBundle;

	@Override
	public void initIntent(Intent intent) {

	}

	@Override
	public void onPageCreate(Intent bundle) {
		// Kept because getURL later reads USERNAME from it.
		mBundle = bundle;
		smsContent = new SmsContent(getActivity(), new Handler());
		// The observer also watches descendant URIs, so inbox changes trigger onChange.
		getActivity().getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, smsContent);
		super.onPageCreate(bundle);
	}

	class ResetJsCallJava implements JsCallJavaInterface {
		@JavascriptInterface
		public void resetPasswordSuccess() {
			finishPage();
		}

		@JavascriptInterface
		public void resetPasswordSuccess(String name, String msg) {
			startPage(LoginPage.class, true);
			showToastSafe(msg, Toast.LENGTH_SHORT);
		}

		@JavascriptInterface
		public void removeLoginName(String name) {
		}

	}

	@Override
	protected int getOrientation() {
		int orientation;
		// Any manifest orientation other than portrait lets the sensor choose.
		int manOrientation = getMainActivityProxy().getManifestOrientation();
		if (manOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		else
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		return orientation;
	}

	@Override
	public String getURL() {
		TextUtils.isEmpty(currentAccount);
		StringBuilder accounts = new StringBuilder();
		if (mBundle != null) {
			String userName = mBundle.getStringExtra("USERNAME");
			accounts.append(userName + ",");
		}
		List<UserInfo> userInfos = TableAccount.getInstance(
				getApplicationContext()).getallUserinfo();
		if (userInfos != null && userInfos.size() > 0) {
			// Adds each stored login name unless its user name already appears in the list text, a
			// substring test on the whole string.
			for (UserInfo info : userInfos) {
				if (!TextUtils.isEmpty(info.getLoginName())) {
					boolean isContains = (accounts.toString().contains(info
							.getUserName()));
					if (!isContains) {
						accounts.append(info.getLoginName() + ",");
					}
				}
			}
			// Drops the trailing comma only when stored accounts exist. Example: USERNAME a with
			// stored b and c gives a,b,c.
			accounts.deleteCharAt(accounts.length() - 1);
		}
		return RequestAddressUtil.getWebLogin(getApplicationContext())
				+ getInterfaceName() + "resetpwd?serviceId=" + webServiceID
				+ "&serviceVersion="
				+ SysUtils.getVersion(getApplicationContext())
				+ "&serviceType=" + webServiceType + "&hideHeader="
				+ true + "&account=" + accounts.toString()
				+ "&appkey=" + getAppkey() + "&appchannel="
				+ SysUtils.getc(getApplicationContext());
	}

	public String getInterfaceName() {
		return INTERFACE;
	}

	@Override
	public boolean closeIv() {
		// Reports a cancelled login through callBack with code 7 and status -1.
		callBack(7,
				JsonUtils.creatCallJsonForlogin(null, -1, "取消登录", null));
		return false;
	}

	@Override
	public void onPageDestory() {
		// Unregisters only when onPageCreate ran and created the observer.
		if (smsContent != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					smsContent);
		}

		super.onPageDestory();
	}

	@Override
	public String getTitle() {
		return "找回密码";
	}

	@Override
	public ResetJsCallJava getJsCallJavaInterface() {
		return new ResetJsCallJava();
	}

	public class SmsContent extends ContentObserver {

		public static final String SMS_URI_INBOX = "content://sms/inbox";
		private Activity activity = null;

		public SmsContent(Activity activity, Handler handler) {
			super(handler);
			this.activity = activity;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Unread inbox messages from senders whose address starts with a fixed prefix, newest
			// first; only the first row is examined.
			Cursor cursor = activity.managedQuery(
					Uri.parse(SMS_URI_INBOX),
					new String[] { "_id", "address", "body", "read" },
					"address like '106%' and read=?", new String[] { "0" },
					"date desc"); // 按date排序
			if (cursor != null) {

				cursor.moveToFirst();

				if (cursor.moveToFirst()) {

					String smsbody = cursor.getString(cursor
							.getColumnIndex("body"));

					if (!smsbody.contains("安智"))
						return;

					// Each label is matched followed by six digits, then a second search pulls
					// just the digits out of that match; the first label that matches wins.
					String words[][] = {
							{ "验证码是：", "\\d{6}" },
							{ "验证码为:", "\\d{6}" } };
					for (int i = 0; i < words.length; i++) {
						Pattern p = Pattern.compile(words[i][0] + words[i][1]);// 正则表达式，取六个数字
						Matcher m = p.matcher(smsbody);
						if (m.find()) {
							String x = m.group();
							p = Pattern.compile(words[i][1]);
							m = p.matcher(x);
							if (m.find()) {
								String checkcode = m.group();

								// Passes the code to the page's autoValidCode function in the AZ
								// object.
								mWebView.loadUrl("javascript:AZ.autoValidCode('"
										+ checkcode + "')");

								break;
							}
						}
					}
				}
			}
			// managedQuery cursors are managed by the activity; this one is closed here only below
			// API level 14.
			if (cursor != null && Build.VERSION.SDK_INT < 14) {
				cursor.close();
			}
		}
	}

	@Override
	public String getJsInterfaceName() {
		// Name under which ResetJsCallJava is exposed to the page's script.
		return "AnzhiActivitys";
	}

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@SuppressLint("NewApi")
	@Override
	protected void postWebView() {
		String url = getURL();
		mWebView.loadUrl(url);

	}
}
