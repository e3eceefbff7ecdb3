/*
 * Installs an APK through the root shell: SuExecProcess.exec sends the command built by onCommand
 * and passes the shell output to onResult. onResult records success, or the failure line, in
 * fields that isApkInstalled and getInstallFailedInfo read afterwards. Set the location before
 * exec, since onCommand reads it only then.
 */
package com.priravan.common.util;

import java.io.DataInputStream;
import java.io.IOException;

public class AutoInstaller extends SuExecProcess {
	
	/**
	 * 1.存储参数ApkUtil.LOCATION_DEFAULT表示安装在默认路径（默认为Nand或者sdcard）
	 */
	public static final int LOCATION_DEFAULT = 0;
	/**
	 * 1.存储参数ApkUtil.LOCATION_SD_CARD表示想要将其安装在sdcard上
	 */
	public static final int LOCATION_SD_CARD = 1;
	/**
	 * 1.存储参数ApkUtil.LOCATION_INTERNAL表示想要将其安装在内置存储上（即Nand）
	 */
	public static final int LOCATION_INTERNAL = 2;
	
	private int		default_install_location = LOCATION_DEFAULT;
	private String	mApkPath,mInstallFail;
	private boolean	mInstalled;
	
	/**
	 * 构造AutoInstaller
	 * @param apkpath：安装路径apk
	 */
	public AutoInstaller(String apkpath){
		mInstalled=false;
		mInstallFail="";
		mApkPath=apkpath;
	}
	/**
	 *得到安装失败的信息
	 */
	public String getInstallFailedInfo(){
		return mInstallFail;
	}
	/**
	 *设置安装位置
	 */
	public void setDefaultInstallLocation(int location) {
		this.default_install_location = location;
	}
	/**
	 * 进行判断安装是否成功
	 */
	public boolean isApkInstalled(){
		return mInstalled;
	}
	/**
	 * 用于系统脚本的执行命令
	 */
	@Override
	public String onCommand() {
		// Example: LOCATION_SD_CARD with path /a/b.apk gives pm install -r -s '/a/b.apk'; any
		// value but 1 or 2 adds no flag.
		String commond = "pm install -r ";
		// 判断存储安装方式
		switch (default_install_location) {
		case LOCATION_SD_CARD:
			commond += "-s ";
			break;
		case LOCATION_INTERNAL:
			commond += "-f ";
			break;
		default:
			break;
		}

		// 用单引号包裹路径，使shell不解释其中的任何特殊字符
		return commond + "'" + mApkPath.replace("'", "'\\''") + "'";
	}
	/**
	 * 执行完脚本后对系统的处理
	 */
	@Override
	public void onResult(DataInputStream dis) {
		try {
			// Only the first output line is checked; with nothing available, mInstalled stays
			// false and mInstallFail empty.
			if (dis.available() > 0) {
				String strLine = dis.readLine();

				if ("Success".equals(strLine)) {
					mInstalled = true;
					LogUtils.i("AutoInstall succeeded!");
				} else {
					LogUtils.e("AutoInstall failed: " + strLine);
					mInstallFail = strLine;
				}
			} else {
				LogUtils.e("AutoInstall failed, dis length is 0");
			}
		} catch (IOException e) {
		}
	}

}
