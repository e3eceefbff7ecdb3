/*
 * Checks and drives app downloads through the system DownloadManager, using the download URL as
 * the key. getInstance keeps a single shared instance and, on each later call, only swaps in the
 * page used for toasts. checkAndDown asks getdownloadstate, which queries completed, then running,
 * then pending downloads for an exact URI match. A finished download goes to doInstall, which
 * installs it or, if the saved file can't be read as a package, removes the entry and downloads
 * again. Anything not found starts a new download, by DownloadManager on API 9 and up or by a
 * browser intent below that.
 */
package com.priravan.usercenter.single.sdk.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.common.util.LogUtils;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;

public class UcdownLoadManage {
	/**
	 * getdownloadstate returns only SUCCESSFUL, RUNNING, WATTING or PAUSED, and PAUSED also stands
	 * for "no matching download found".
	 */
	public static final int DOWNLOAD_STATUS_RUNNING = 3;
	public static final int DOWNLOAD_STATUS_PENDING = 2;
	public static final int DOWNLOAD_STATUS_PAUSED = 1;
	public static final int DOWNLOAD_STATUS_SUCCESSFUL = 4;
	public static final int DOWNLOAD_STATUS_FAILED = 0;
	public static final int DOWNLOAD_STATUS_WATTING = 5;

	public static UcdownLoadManage manage = null;
	private Context mContext;
	private DownloadManager mDownloadManager;
	private ActionBarPage page;

	/**
	 * mContext comes from the first page only. Below API 9 mDownloadManager stays null, and the
	 * query methods then return false.
	 */
	private UcdownLoadManage(ActionBarPage page) {
		this.page = page;
		this.mContext = page.getApplicationContext();
		if (Build.VERSION.SDK_INT >= 9) {
			mDownloadManager = (DownloadManager) page.getActivity()
					.getSystemService(Context.DOWNLOAD_SERVICE);
		}
	}

	/**
	 * Later calls keep the first page's context and DownloadManager and only replace page.
	 */
	public static UcdownLoadManage getInstance(ActionBarPage page) {
		if (null == manage) {
			manage = new UcdownLoadManage(page);
		} else {
			manage.page = page;
		}

		return manage;
	}

	/*
	 * 如果是等待中,正在下载，就提示下载中。如果下载好了就安装。如果是初始状态就开始下载
	 */
	public boolean checkAndDown(String url, ActionBarPage page) {
		// Returns true only when this call starts a download. It returns false while a download is
		// running or pending, and also on the install path, even when doInstall starts a fresh
		// download.
		int code = getdownloadstate(url);
		boolean isDownModeChose = false;
		if (code == DOWNLOAD_STATUS_RUNNING || code == DOWNLOAD_STATUS_WATTING) {
			page.showToastSafe("\u8f6f\u4ef6\u6b63\u5728\u4e0b\u8f7d", Toast.LENGTH_SHORT);
		} else if (code == DOWNLOAD_STATUS_SUCCESSFUL) {
			doInstall(url);
		} else {
			// SDK_INT > 8 matches the constructor's >= 9 check, so downloadAppBySys runs only when
			// mDownloadManager was obtained.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				page.showToastSafe("\u5f00\u59cb\u4e0b\u8f7d...", Toast.LENGTH_SHORT);
				downloadAppBySys(url);
			} else {
				page.showToastSafe("\u5f00\u59cb\u4e0b\u8f7d...", Toast.LENGTH_SHORT);
				downloadAppByIE(url);
			}
			isDownModeChose = true;
		}
		return isDownModeChose;
	}

	/**
	 * 通过浏览器下载app
	 * 
	 * @param url
	 */
	public void downloadAppByIE(String url) {
		try {
			// 浏览器下载
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// NEW_TASK is needed because mContext is an application context. A URL not starting
			// with "http" opens nothing and shows no toast.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (url.startsWith("http")) {
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				mContext.startActivity(intent);
			}

		} catch (Exception e) {
			page.showToastSafe("\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 通过系统提供的downloadManager进行下载apk
	 * 
	 * @param st
	 * @return
	 */
	@TargetApi(9)
	@SuppressLint("NewApi")
	public long downloadAppBySys(String st) {
		// Returns the enqueue id, or -1 if anything throws.
		long downloadId = -1;
		try {
			// 下载
			Uri uri = Uri.parse(st);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 设置通知状态栏的标准和下载界面的标准
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// 设置mimeType类型
			request.setMimeType("application/vnd.android.package-archive");
			String url = st;
			// The file name is the URL's hashCode in decimal, so the same URL always maps to the
			// same file name, and a negative hash gives a name such as "-123.apk".
			String dest = String.valueOf(url.hashCode());
			// 设置下载保存位置
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dest + ".apk");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			downloadId = mDownloadManager.enqueue(request);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return downloadId;
	}

	/**
	 * 获取当前url指向的应用的下载状态
	 */
	public int getdownloadstate(String url) {
		// Success is checked first, so a finished copy is installed even if another entry for the
		// same URL is still pending.
		boolean isSuccess = getdownload_SUCCESS(url);
		if (isSuccess) {
			return DOWNLOAD_STATUS_SUCCESSFUL;
		} else {
			boolean isRunning = getdownload_RUNNING(url);
			if (isRunning) {
				return DOWNLOAD_STATUS_RUNNING;
			} else {
				boolean isWaiting = getdownload_watting(url);
				if (isWaiting) {
					return DOWNLOAD_STATUS_WATTING;
				}
			}
		}
		return DOWNLOAD_STATUS_PAUSED;

	}

	/**
	 * 查询URL是否已下载完成
	 * 
	 * @param url
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean getdownload_SUCCESS(String url) {
		if (TextUtils.isEmpty(url) || null == mDownloadManager) {
			return false;
		}
		Cursor pausedDownloads = null;
		try {
			// 获取已经下载的文件
			DownloadManager.Query pausedDownloadQuery = new DownloadManager.Query();
			pausedDownloadQuery
					.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

			pausedDownloads = mDownloadManager.query(pausedDownloadQuery);
			final int uriPosition = pausedDownloads
					.getColumnIndex(DownloadManager.COLUMN_URI);
			while (pausedDownloads.moveToNext()) {
				LogUtils.d("\u5df2\u5b8c\u6210\u7684\u4e0b\u8f7d\u5730\u5740\uff1a" + pausedDownloads.getString(uriPosition));
				// The match is exact string equality with COLUMN_URI, the URL given to enqueue, so
				// a URL that differs only in query order is not found.
				if (url.equals(pausedDownloads.getString(uriPosition))) {
					return true;
				}
			}
			pausedDownloads.close();
			return false;
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			if (pausedDownloads != null) {
				pausedDownloads.close();
			}

		}

		return false;
	}

	/**
	 * 查询URL是否在下载中
	 * 
	 * @param url
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean getdownload_RUNNING(String url) {
		if (TextUtils.isEmpty(url) || null == mDownloadManager) {
			return false;
		}
		Cursor pausedDownloads = null;
		try {
			// 获取正在下载的文件
			DownloadManager.Query pausedDownloadQuery = new DownloadManager.Query();
			pausedDownloadQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING);
			pausedDownloads = mDownloadManager.query(pausedDownloadQuery);
			final int uriPosition = pausedDownloads.getColumnIndex(DownloadManager.COLUMN_URI);
			while (pausedDownloads.moveToNext()) {
				if (url.equals(pausedDownloads.getString(uriPosition))) {
					pausedDownloads.close();
					return true;
				}
			}

		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			if (pausedDownloads != null) {
				pausedDownloads.close();
			}
		}

		return false;
	}

	/**
	 * 查询url是否在等待中
	 * 
	 * @param url
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean getdownload_watting(String url) {
		if (TextUtils.isEmpty(url) || null == mDownloadManager) {
			return false;
		}
		Cursor pausedDownloads = null;
		try {
			// 获取等待下载的文件
			DownloadManager.Query pausedDownloadQuery = new DownloadManager.Query();
			pausedDownloadQuery.setFilterByStatus(DownloadManager.STATUS_PENDING);

			pausedDownloads = mDownloadManager.query(pausedDownloadQuery);
			final int uriPosition = pausedDownloads
					.getColumnIndex(DownloadManager.COLUMN_URI);
			while (pausedDownloads.moveToNext()) {
				if (url.equals(pausedDownloads.getString(uriPosition))) {
					pausedDownloads.close();
					return true;
				}
			}

		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			if (pausedDownloads != null) {
				pausedDownloads.close();
			}
		}

		return false;
	}

	/**
	 * 如果已经有指定应用下载成功的文件，则直接进行安装操作
	 * 
	 * @param url
	 * @return
	 */
	@SuppressLint("NewApi")
	public boolean doInstall(String url) {
		if (TextUtils.isEmpty(url) || null == mDownloadManager) {
			return false;
		}
		Cursor pausedDownloads = null;
		try {
			// 获取已经下载的文件
			DownloadManager.Query pausedDownloadQuery = new DownloadManager.Query();
			pausedDownloadQuery
					.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
			pausedDownloads = mDownloadManager.query(pausedDownloadQuery);
			if (pausedDownloads == null) {
				return false;
			}
			final int uriPosition = pausedDownloads
					.getColumnIndex(DownloadManager.COLUMN_URI);
			final int filePosition = pausedDownloads
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			final int idPostion = pausedDownloads
					.getColumnIndex(DownloadManager.COLUMN_ID);
			while (pausedDownloads.moveToNext()) {
				// Only the first completed entry with this URL is used, because both branches
				// below return.
				if (url.equals(pausedDownloads.getString(uriPosition))) {
					String newPath = pausedDownloads.getString(filePosition)
							.substring(
									7,
									pausedDownloads.getString(filePosition)
											.length());
					//如果文件不存在则重新下载
					if (mContext.getPackageManager().getPackageArchiveInfo(newPath, 0) == null) {
						long id = pausedDownloads.getLong(idPostion);
						mDownloadManager.remove(id);
						if (android.os.Build.VERSION.SDK_INT > 8) {
							page.showToastSafe("\u5f00\u59cb\u4e0b\u8f7d...", Toast.LENGTH_SHORT);
							downloadAppBySys(url);
						} else {
							page.showToastSafe("\u5f00\u59cb\u4e0b\u8f7d...", Toast.LENGTH_SHORT);
							downloadAppByIE(url);
						}
						return false;
					} else {
						// The prefix is added back to form a file URI, and NEW_TASK is set because
						// the install is started from the application context.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + newPath),
								"application/vnd.android.package-archive");

						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						return true;
					}

				}
			}

		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			if (pausedDownloads != null) {
				pausedDownloads.close();
			}
		}
		return false;
	}
}
