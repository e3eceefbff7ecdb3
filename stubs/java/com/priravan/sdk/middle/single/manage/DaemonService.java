/*
 * Stand-in for the game SDK's service com.priravan.sdk.middle.single.manage.DaemonService (outside
 * this project, not rebuilt). The plug-in starts it by that name: the download manager with
 * EXTRA_OPT=DOWNLOAD and EXTRA_DOWNLOAD_APP_ID to run a prepared download, the notifications with
 * START_FOREGROUND (EXTRA_NOTI_ID, EXTRA_NOTIFICATION) and STOP_FOREGROUND. It is the host's part
 * and no more: the download runs as the plug-in's own task on the plug-in's own queue, reporting to
 * the download manager.
 */
package com.priravan.sdk.middle.single.manage;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.AnzhiDownloadTaskExecutor;
import com.priravan.download.lib.AnzhiMutiThreadDownloadTask;
import com.priravan.download.lib.model.AnzhiDownloadInfo;

public class DaemonService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String opt = intent == null ? null : intent.getStringExtra("EXTRA_OPT");
		if ("DOWNLOAD".equals(opt)) {
			AnzhiDownloadManager manager = AnzhiDownloadManager.getInstance(getApplicationContext());
			AnzhiDownloadInfo info = manager.getDownloadInfo(intent.getLongExtra("EXTRA_DOWNLOAD_APP_ID", 0));
			if (info != null) {
				AnzhiMutiThreadDownloadTask task = new AnzhiMutiThreadDownloadTask(getApplicationContext(),
						info, info.isSilent());
				task.setDownloadCallback(manager);
				AnzhiDownloadTaskExecutor.execute(task);
			}
		} else if ("START_FOREGROUND".equals(opt)) {
			// The plug-in posts the same notification itself; Android takes no id 0 for the foreground.
			Notification notification = intent.getParcelableExtra("EXTRA_NOTIFICATION");
			int id = intent.getIntExtra("EXTRA_NOTI_ID", 0);
			if (notification != null && id != 0) {
				startForeground(id, notification);
			}
		} else if ("STOP_FOREGROUND".equals(opt)) {
			// The notification under that id now tells the download's end: it stays.
			stopForeground(false);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
