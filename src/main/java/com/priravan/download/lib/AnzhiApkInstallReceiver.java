package com.priravan.download.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;

/**
 * Handles package add and remove broadcasts. It tells the download manager's package observers,
 * and forwards fresh installs, and removals that are part of a replacement, to the download manager.
 */
public class AnzhiApkInstallReceiver extends BroadcastReceiver {
	// 用于过滤onReceive()对同一应用的重复回调
	private static String sPrePackageAddAction = "";
	private static String sPrePackageRemoveAction = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		LogUtils.i("Receive action: " + action);
		
		String packageName = getPackageName(intent.getDataString());
		boolean replacePackage = intent.getBooleanExtra(Intent.EXTRA_REPLACING,
				false);
		// pkgInfo stays null when the lookup fails, for example for a package that is already
		// removed. The handler still gets the null.
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (Exception e) {
			LogUtils.e(e);
		}

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

			// Clears the remove record so that a later removal of this package is handled again.
			if (packageName.equals(sPrePackageRemoveAction)) {
				sPrePackageRemoveAction = "";
			}

			// A repeated ADDED for the same package is skipped unless it is a replacement.
			if (!(packageName.equals(sPrePackageAddAction) && !replacePackage)) {

				sPrePackageAddAction = packageName;
				// The package observers are told while the download record still exists.
				AnzhiDownloadManager.getInstance(context).notifyPackageAdd(packageName, replacePackage);

				if (!replacePackage) {
					// 处理安装完成事件
					AnzhiDownloadManager.getInstance(context)
							.handleDownloadInfo(packageName, pkgInfo);
				}
			}

		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {

			// Clears the add record so that a later reinstall of this package is handled again.
			if (packageName.equals(sPrePackageAddAction)) {
				sPrePackageAddAction = "";
			}

			// 处理卸载完成事件
			if (!packageName.equals(sPrePackageRemoveAction)) {

				sPrePackageRemoveAction = packageName;
				AnzhiDownloadManager.getInstance(context).notifyPackageRemoved(packageName, replacePackage);
				if (replacePackage) {

					AnzhiDownloadManager.getInstance(context)
							.handleDownloadInfo(packageName, pkgInfo);
				}
			} else {
				// A second REMOVED in a row for the same package is ignored and resets the record,
				// so removals alternate.
				sPrePackageRemoveAction = "";
			}
		}

	}

	/**
	 * Strips the "package:" prefix, so "package:com.x" becomes "com.x". Returns null when the
	 * prefix is absent, and the input unchanged when nothing follows the prefix.
	 */
	private String getPackageName(String strPackage) {
		if (!StringUtils.isEmpty(strPackage)) {
			String prefix = "package:";
			int prefixLen = prefix.length();
			int index = strPackage.indexOf(prefix);
			if (index != -1) {
				index += prefixLen;
				if (index >= prefixLen && index < strPackage.length()) {
					strPackage = strPackage.substring(index);
				}
			} else {
				strPackage = null;
			}
		}
		return strPackage;
	}
}
