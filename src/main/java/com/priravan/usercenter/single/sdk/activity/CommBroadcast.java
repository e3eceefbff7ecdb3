/*
 * Handles a DownloadManager completion broadcast. It queries the finished download by its id,
 * reads the remote and local URIs from the first row if there is one, then closes the cursor.
 */
package com.priravan.usercenter.single.sdk.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

public class CommBroadcast {

	public static void onReceive(Context context, Intent intent) {
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			// A missing id extra defaults to 0, and the query then filters on 0.
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			// The cursor is closed even when it has no rows.
			Cursor c = dm.query(query);

			int colUri = c.getColumnIndex(DownloadManager.COLUMN_URI);
			int colFileUri = c
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			int colID = c.getColumnIndex(DownloadManager.COLUMN_ID);
			if (c.moveToFirst()) {

				String strUri = c.getString(colUri);
				String strPath = c.getString(colFileUri);
			}
			c.close();
		}

	}

}
