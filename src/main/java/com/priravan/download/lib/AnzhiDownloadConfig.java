/*
 * Holds static download settings and builds storage paths for the download library; the protected
 * getters hand back the stored domain, redirect and version values, and the public methods build
 * directory paths from the app's package name.
 */
package com.priravan.download.lib;

import android.content.Context;
import android.os.Environment;

import com.priravan.download.lib.model.AnzhiDownloadInfo;

public class AnzhiDownloadConfig {

	private static String sDownloadDir;
	private static String sBackupDownloadDir;

	private static String[] sDownloadDomains;
	private static String[] sDomains;
	private static int sRedirectType = 0;
	private static int sVersionCode = 0;
	private static int[] sRedirectCodes;
	private static int[] sReportHeaderCodes;

	protected static String[] getAllowedDownloadDomains() {
		return sDomains;
	}

	protected static int[] getRedirectCodes() {
		return sRedirectCodes;
	}

	protected static int[] getReportHeaderCodes() {
		return sReportHeaderCodes;
	}

	protected static int getRedirectOptType() {
		return sRedirectType;
	}

	protected static String[] getDownloadDomains() {
		return sDownloadDomains;
	}

	protected static int getVersionCode() {
		return sVersionCode;
	}

	// aid小于0时下载到应用私有的plugin目录
	public static String getDownloadDir(Context context, long aid, String pkgName) {
		String dirPath = null;
		// Negative aids go to the app's private plugin directory, which Android names with an app_
		// prefix; all others go to external storage under Download/ plus the package name.
		if (aid < 0) {
			dirPath = context.getDir("plugin", Context.MODE_PRIVATE)
					.getAbsolutePath();
		} else {
			dirPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Download/" + context.getPackageName();
		}
		return dirPath;
	}

	public static String getBackDownloadDir(Context context) {
		// Same layout as the external download path, but under Download1.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Download1/" + context.getPackageName();
	}

	public static String getImgCacheDir(AnzhiDownloadInfo dInfo) {
		String dirPath = null;
		dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Download";
		return dirPath;
	}

}
