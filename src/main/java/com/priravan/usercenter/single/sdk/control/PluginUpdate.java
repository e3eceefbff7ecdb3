/*
 * Downloads a new build of the plugin APK through the download manager and swaps it in for the
 * copy kept in the app's private plugin directory. The constructor registers the object as a
 * download observer. download() queues either a patch or a full package under the negated version
 * code. onDownloadStateChanged handles the finished file: a patch goes through bspatchSafe, the
 * result is checked against the expected MD5, and on a match the old APK and cached dex are
 * removed and the new file is renamed into place. Events are forwarded by reflection to an
 * optional invoke object or to a listener. A preferences file records a version that must skip
 * patching and the last installed version.
 */
package com.priravan.usercenter.single.sdk.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.priravan.common.async.UnimportantTaskExecutor;
import com.priravan.common.net.Connectivity;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.MD5;
import com.priravan.common.util.StringUtils;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.market.util.BSDiff;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.usercenter.single.sdk.item.UpdateInfo;
import com.priravan.usercenter.single.sdk.market.protocol.SubmitPluginCheckStateProtocol;
import com.priravan.usercenter.single.sdk.util.AzSDKParameter;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class PluginUpdate implements AnzhiDownloadManager.DownloadObserver {

	/** 用户中心插件的包名 */
	public static final String PLUGIN_PACKAGE_NAME = "com.priravan.usercenter.plugin";

	/** 插件的文件名称 */
	public static final String PLUGIN_FILE_NAME = "com.priravan.usercenter.single.plugin.apk";

	/** 插件的dex文件名称 */
	public static final String PLUGIN_DEX_FILE_NAME = "com.priravan.usercenter.single.plugin.dex";

	/** 上下文 */
	private Context mContext;

	/** 回调对象，插件更新状态回调 */
	private OnPluginUpdateListener mListener;

	/**
	 * When not null, events for this update's download are passed to it through invokeMethod and
	 * the listener is skipped for them. Created, progress and deleted events for other aids still
	 * go to the listener, while state changes for other aids are dropped.
	 */
	private Object mInvokeObj;

	/** 升级信息 */
	private UpdateInfo mUpdateInfo;

	/**
	 * 插件升级状态回调对象
	 */
	public interface OnPluginUpdateListener {

		/**
		 * 状态改变时回调
		 * 
		 * @param downloadInfo
		 *            下载信息
		 * @param state
		 *            新状态
		 */
		public void onPluginChangeState(AnzhiDownloadInfo downloadInfo, int state);

		/**
		 * 下载进度改变时回调
		 * 
		 * @param downloadInfo
		 *            下载信息
		 * @param downloadSize
		 *            当前大小，单位bytes
		 * @param totalSize
		 *            总大小，单位bytes
		 */
		public void onPluginDownProgress(AnzhiDownloadInfo downloadInfo, long downloadSize, long totalSize);

		/**
		 * 下载被删除时回调
		 * 
		 * @param downloadInfo
		 *            下载信息
		 */
		public void onPluginDeleted(AnzhiDownloadInfo downloadInfo);

		/**
		 * Called for a newly created download when it is not delivered to the invoke object, which
		 * includes downloads with other aids.
		 */
		public void onPluginCreated(AnzhiDownloadInfo downloadInfo);
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param info
	 *            升级信息
	 * @param invokeObj
	 *            通过反射接收下载回调的对象，可为空
	 */
	public PluginUpdate(Context context, UpdateInfo info, Object invokeObj) {
		this.mContext = context;
		this.mInvokeObj = invokeObj;
		this.mUpdateInfo = info;
		// Registration happens on construction, so the instance receives download events until
		// unregisterObserver is called.
		AnzhiDownloadManager.getInstance(mContext).registerDownloadObserver(this);
	}

	/**
	 * 设置状态回调对象
	 * 
	 * @param listener
	 *            状态回调对象
	 */
	public void setOnPluginDownListener(OnPluginUpdateListener listener) {
		this.mListener = listener;
	}

	/**
	 * 启动更新下载
	 */
	public void download() {

		AnzhiAppInfo appInfo = new AnzhiAppInfo();
		// The download is keyed by the negated version code, e.g. version 12 becomes aid -12.
		// Every callback and the pause in unregisterObserver match against this same value.
		appInfo.setAid(-mUpdateInfo.getVersionCode());
		appInfo.setAppName("游戏用户中心");
		appInfo.setPackageName(mUpdateInfo.getPkgName());
		appInfo.setAnalysisPath("10000001");

		boolean bsdiffEnable = false;
		// Patching needs native BSDiff support, and this aid must not be the refused one read from
		// preferences. For version 12, a stored -12 forces the full package.
		if (BSDiff.getInstance(mContext).isNativeEnabled() && this.getRefuseDeltaUpdateAid() != appInfo.getAid()) {
			bsdiffEnable = true;
		}
		// 调用增量更新
		if (bsdiffEnable && mUpdateInfo.isDeltaUpdate()) {
			// Delta mode takes the patch size and URL from the update info; the full size, version
			// and silent flag below are set in both modes.
			appInfo.setDeltaMode(true);
			appInfo.setDeltaSize(mUpdateInfo.getDeltasize());
			appInfo.setGameDownloadUrl(mUpdateInfo.getDeltaurl());

			LogUtils.i("start download delta update plugin");
		} else {
			appInfo.setDeltaMode(false);
			appInfo.setDeltaSize(0);
			appInfo.setGameDownloadUrl(mUpdateInfo.getDownUrl());

			LogUtils.i("start download integer update plugin");
		}
		appInfo.setAppSize(mUpdateInfo.getSize());
		appInfo.setAppVersionCode(mUpdateInfo.getVersionCode());
		appInfo.setAppVersionName(mUpdateInfo.getVersionName());
		appInfo.setSilentDownload(mUpdateInfo.isSilent());

		AnzhiDownloadManager.getInstance(mContext).download(appInfo);

	}

	@Override
	public void onDownloadCreated(AnzhiDownloadInfo downloadInfo) {
		// A null info is ignored. Otherwise the event goes to the invoke object only when the aid
		// matches and one is set, and to the listener in every other case.
		if (downloadInfo == null) {
			return;
		}
		if (downloadInfo.getAid() == -this.mUpdateInfo.getVersionCode() && this.mInvokeObj != null) {
			this.invokeMethod("onDownloadCreated", new Class[] { long.class }, new Object[] { downloadInfo.getAid() });
		} else {
			if (mListener != null) {
				mListener.onPluginCreated(downloadInfo);
			}
		}
	}

	@Override
	public void onDownloadStateChanged(AnzhiDownloadInfo downloadInfo, int newState) {

		// Unlike the other callbacks, state changes for other downloads are dropped here and never
		// reach the listener.
		if (downloadInfo == null || downloadInfo.getAid() != -this.mUpdateInfo.getVersionCode())
			return;

		LogUtils.d("Plugin onDownloadStateChanged " + newState);
		// 5: 下载完成
		if (newState == 5) {

			try {
				File curDownFile = new File(downloadInfo.getApkPath());
				LogUtils.i("plugin download completed isDeltaMode= " + downloadInfo.isDeltaMode()
						+ ", deltaFile exists=" + curDownFile.exists());
				// 增量更新完成
				if (downloadInfo.isDeltaMode()) {

					// The installed plugin in the app-private plugin directory is passed as the
					// first path to bspatchSafe.
					File oldApkFile = new File(this.mContext.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath()
							+ "/" + PLUGIN_FILE_NAME);
					// The output path for bspatchSafe is the downloaded file's path plus .tmp; any
					// leftover file there is deleted first.
					File newApkTmpFile = new File(downloadInfo.getApkPath() + ".tmp");

					if (newApkTmpFile.exists()) {
						newApkTmpFile.delete();
					}

					try {
						BSDiff.getInstance(mContext).bspatchSafe(oldApkFile.getAbsolutePath(),
								newApkTmpFile.getAbsolutePath(), curDownFile.getAbsolutePath());
						// The downloaded patch is deleted once bspatchSafe returns without
						// throwing, and only the .tmp result is checked and moved into place.
						curDownFile.delete();
						boolean updateOK = replaceNewPluginToOldPlugin(newApkTmpFile, true);
						// A failed MD5 check or rename reports state 4 and returns early, skipping
						// the SD copy, the version record and the normal forwarding of the new
						// state.
						if (!updateOK) {
							if (mInvokeObj != null) {
								invokeMethod("onDownloadStateChanged", new Class[] { long.class, int.class },
										new Object[] { downloadInfo.getAid(), 4 });
							} else if (mListener != null) {
								mListener.onPluginChangeState(downloadInfo, 4);
							}
							return;
						}
					} catch (Throwable thr) {
						// Any throwable from patching or replacing deletes the patch and reports
						// the failure with error type 7. It also stores this aid, so the next
						// download() of the same version fetches the full package.
						curDownFile.delete();
						downloadInfo.setErrorType(7);
						downloadInfo
								.setErrorInfo(thr.getMessage(), Connectivity.getInstance(mContext).getCurrentApnInfo());
						AnzhiDownloadManager.getInstance(mContext).submitDownloadFailed(downloadInfo.clone());
						// 标记Aid
						this.setRefuseDeltaUpdateAid(downloadInfo.getAid());

						if (mInvokeObj != null) {
							invokeMethod("onDownloadStateChanged", new Class[] { long.class, int.class },
									new Object[] { downloadInfo.getAid(), 4 });
						} else if (mListener != null) {
							mListener.onPluginChangeState(downloadInfo, 4);
						}
						return;
					}
				} else {
					// 整包
					boolean updateOK = replaceNewPluginToOldPlugin(curDownFile, false);
					if (!updateOK) {
						if (mInvokeObj != null) {
							invokeMethod("onDownloadStateChanged", new Class[] { long.class, int.class },
									new Object[] { downloadInfo.getAid(), 4 });
						} else if (mListener != null) {
							mListener.onPluginChangeState(downloadInfo, 4);
						}
						return;
					}
				}
			} catch (Exception e) {
				// Other exceptions are only logged, and execution falls through to the copy, the
				// version record and the state forwarding below.
				LogUtils.e(e);
			}

			// Runs after a successful replace or a logged exception, copying whatever file is now
			// in the plugin directory.
			this.copyPluginToSD(downloadInfo.getAppVersionCode());

			// Stores the version from the update info, while the copy above is named with the
			// version from the download info.
			this.setPluginUpdatedVer(mUpdateInfo.getVersionCode());

		}
		// Every other state, and state 5 after a successful replace, is forwarded unchanged.
		if (mInvokeObj != null) {
			invokeMethod("onDownloadStateChanged", new Class[] { long.class, int.class }, new Object[] {
					downloadInfo.getAid(), newState });
		} else if (mListener != null) {
			mListener.onPluginChangeState(downloadInfo, newState);
		}
	}

	/**
	 * Runs on the background executor and reports an MD5 mismatch. It sends the installed plugin's
	 * version code and MD5 (-1 and null when the archive cannot be parsed), the SDK version, the
	 * expected version and MD5, and the MD5 of the rejected file. AzSDKParameter.sPluginMd5 is
	 * used when not empty; otherwise the installed file is hashed.
	 */
	private void submitPluginState(final String finalMd5) {

		UnimportantTaskExecutor.execute(new Runnable() {

			@Override
			public void run() {
				PackageManager p = mContext.getPackageManager();
				PackageInfo pinfo = p.getPackageArchiveInfo(
						PluginManager.getInstance(mContext).getPluginPath(AzSDKParameter.PLUGIN_PKG), 0);
				int versionCode = -1;
				String md5 = null;
				if (pinfo != null) {
					versionCode = pinfo.versionCode;
					md5 = AzSDKParameter.sPluginMd5;
					if (StringUtils.isEmpty(md5)) {

						md5 = MD5.encodeToString(new File(PluginManager.getInstance(mContext).getPluginPath(
								AzSDKParameter.PLUGIN_PKG)));
					}
				}

				new SubmitPluginCheckStateProtocol(mContext, SysUtils.getVersion(mContext), versionCode, md5,
						mUpdateInfo.getVersionCode(), mUpdateInfo.getMD5(), finalMd5, -3).request();
			}

		});

	}

	/**
	 * Copies the plugin now in the private plugin directory to
	 * Download/azuc_single_plugin_<version> on external storage, replacing any file with that
	 * name. Any failure, including a missing source, is only logged.
	 */
	private void copyPluginToSD(int versionCode) {
		try {
			File extFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
			if (!extFile.exists()) {
				extFile.mkdirs();
			}

			File utilFile = new File(extFile.getAbsolutePath() + "/azuc_single_plugin_" + versionCode);
			if (utilFile.exists()) {
				utilFile.delete();
			}

			FileOutputStream fos = null;
			FileInputStream fis = null;
			try {
				fos = new FileOutputStream(utilFile);
				fis = new FileInputStream(new File(this.mContext.getDir("plugin", Context.MODE_PRIVATE)
						.getAbsolutePath() + "/" + PLUGIN_FILE_NAME));

				// Streams in 4096-byte chunks until read returns -1.
				final byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = fis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ignored) {
					}
				}
				if (fos != null) {
					fos.close();
				}
			}
			LogUtils.i("copy plugin to sd ok!");
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Returns true only when the file's MD5 equals the expected MD5 and the rename succeeds. On a
	 * mismatch the file is deleted, the mismatch is reported and the old plugin is left as it is.
	 * On a match the old APK and the cached dex file are deleted, then the file is renamed onto
	 * the old APK's path.
	 */
	private boolean replaceNewPluginToOldPlugin(File f, boolean bsdiffUpdate) {
		boolean result = false;

		try {
			File file = new File(f.getAbsolutePath());
			String md5 = MD5.encodeToString(file);
			LogUtils.e("Downloaded plugin md5=" + md5 + ", plugin update protocol md5=" + mUpdateInfo.getMD5());

			// getMD5 is dereferenced here, so a null expected MD5 throws, the exception is logged,
			// and false is returned.
			if (!mUpdateInfo.getMD5().equals(md5)) {
				this.submitPluginState(md5);
				file.delete();

				LogUtils.w("Plugin MD5 not match!!");
			} else {

				// 得到旧版本插件
				File pluginFile = new File(this.mContext.getDir("plugin", Context.MODE_PRIVATE).getAbsolutePath() + "/"
						+ PLUGIN_FILE_NAME);
				LogUtils.e("plugin File: " + pluginFile.getAbsolutePath());

				// 删除旧版本插件
				if (pluginFile.exists()) {
					boolean delOK = pluginFile.delete();
					LogUtils.d("del old plugin: " + delOK);
				}

				// 检查dex缓存文件
				File dexFile = new File(this.mContext.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath() + "/"
						+ PLUGIN_DEX_FILE_NAME);
				LogUtils.e("dexFile File: " + dexFile.getAbsolutePath());

				if (dexFile.exists()) {
					boolean delOK = dexFile.delete();
					LogUtils.d("del old dex: " + delOK);
				}

				// 将下载文件替换成旧版本插件
				File tmpFile = new File(file.getAbsolutePath());
				boolean ok = tmpFile.renameTo(pluginFile);
				LogUtils.i("replace old plugin to new plugin " + ok);

				result = ok;

			}
		} catch (Exception e) {
			LogUtils.e(e);
		}

		return result;
	}

	@Override
	public void onDownloadProgressed(AnzhiDownloadInfo downloadInfo, long downloadSize, long totalSize) {
		if (downloadInfo != null) {
			// Same routing as onDownloadCreated: reflection only for this update's aid with an
			// invoke object set.
			if (downloadInfo.getAid() == -this.mUpdateInfo.getVersionCode() && this.mInvokeObj != null) {
				this.invokeMethod("onDownloadProgressed", new Class[] { long.class, long.class, long.class },
						new Object[] { downloadInfo.getAid(), downloadSize, totalSize });
			} else {
				if (mListener != null) {
					mListener.onPluginDownProgress(downloadInfo, downloadSize, totalSize);
				}
			}
		}
	}

	@Override
	public void onDownloadDeleted(AnzhiDownloadInfo downloadInfo) {

		if (downloadInfo != null) {
			if (downloadInfo.getAid() == -this.mUpdateInfo.getVersionCode() && this.mInvokeObj != null) {
				this.invokeMethod("onDownloadDeleted", new Class[] { long.class },
						new Object[] { downloadInfo.getAid() });
			} else {
				if (mListener != null) {
					mListener.onPluginDeleted(downloadInfo);
				}
			}
		}
	}

	/**
	 * Looks up a public method with exactly these parameter types on the invoke object's class, so
	 * the target must declare primitive long and int parameters; boxed arguments are unboxed by
	 * reflection. Lookup or call failures are logged and null is returned, as it is when no invoke
	 * object is set.
	 */
	private <T> T invokeMethod(String method, Class[] classes, Object[] objects) {
		Object object = null;

		try {
			if (this.mInvokeObj != null) {
				Class t = this.mInvokeObj.getClass();

				Method clkMethod = t.getMethod(method, classes);

				if (clkMethod != null) {
					object = clkMethod.invoke(this.mInvokeObj, objects);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}

		return (T) object;
	}

	/**
	 * 设置针对某个版本做完整更新
	 */
	private void setRefuseDeltaUpdateAid(long aid) {

		LogUtils.w("setRefuseDeltaUpdate: " + aid);

		SharedPreferences sp = mContext.getSharedPreferences("azuc_config.xml", Context.MODE_PRIVATE);

		// commit writes synchronously, so the refused aid is stored before state 4 is reported to
		// callers.
		sp.edit().putLong("refuse_plugin_delta_update", aid).commit();
	}

	/**
	 * 获取被标记为做完整更新的版本Aid
	 */
	public long getRefuseDeltaUpdateAid() {

		SharedPreferences sp = mContext.getSharedPreferences("azuc_config.xml", Context.MODE_PRIVATE);

		// Returns 0 when no aid has been stored.
		return sp.getLong("refuse_plugin_delta_update", 0);
	}

	private void setPluginUpdatedVer(int newVer) {
		SharedPreferences sp = mContext.getSharedPreferences("azuc_config.xml", Context.MODE_PRIVATE);
		// Records the installed version under plugin_update_ver in the same preferences file as
		// the refused aid.
		sp.edit().putInt("plugin_update_ver", newVer).commit();
	}
	
	
	/**
	 * 取消注册升级通知并暂停下载
	 */
	public void unregisterObserver(){
		// Pauses the download for this update's aid before removing the observer, after which no
		// callbacks reach this instance.
		AnzhiDownloadManager.getInstance(mContext).pauseDownload(-mUpdateInfo.getVersionCode());
		AnzhiDownloadManager.getInstance(mContext).unregisterDownloadObserver(this);
	}
}
