/*
 * Posts the download protocol for each download in the background, one job per aid at a time.
 * addTask records the info in a singleton map keyed by aid and starts a WorkThread, whose runnable
 * on CommonTaskExecutor retries the post, then removes the entry.
 */
package com.priravan.common.async;

import android.content.Context;

import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.model.AnzhiDownloadInfo;

import java.util.HashMap;
import java.util.Map;

public class SendProtocolTaskExecutor {
	private static final int RETRY_COUNT = 3;

	private Map<Long, AnzhiDownloadInfo> mCache;
	private static SendProtocolTaskExecutor sInstance;
	private int mCount;
	private Context mContext;

	private SendProtocolTaskExecutor(Context context) {
		mCache = new HashMap<Long, AnzhiDownloadInfo>();
		mCount = 0;
		mContext = context;
	}

	/**
	 * Later calls reuse the first context and ignore their argument.
	 */
	public synchronized static SendProtocolTaskExecutor getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SendProtocolTaskExecutor(context);
		}
		return sInstance;
	}

	public void addTask(AnzhiDownloadInfo dInfo) {
		synchronized (mCache) {
			// A duplicate aid is ignored until its running job removes it.
			if (!mCache.containsKey(dInfo.getAid())) {
				mCache.put(dInfo.getAid(), dInfo);
				WorkThread thread = new WorkThread(mContext, dInfo);
				thread.process();
			}
		}
	}

	public void removeTask(long aid) {
		synchronized (mCache) {
			mCache.remove(aid);
		}
	}

	public AnzhiDownloadInfo getTask(long aid) {
		return mCache.get(aid);
	}

	class WorkThread {
		private AnzhiDownloadInfo mDInfo;
		private Context mContext;
		/**
		 * Each WorkThread has its own counter, so every job gets its own three attempts.
		 */
		private int mRetryCount = RETRY_COUNT;

		WorkThread(Context context, AnzhiDownloadInfo dInfo) {
			mDInfo = dInfo;
			mContext = context;
		}

		public void process() {
			CommonTaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Starting from RETRY_COUNT, this loop posts up to that many times; a status
					// of 200 ends it.
					while (mRetryCount > 0) {
						int statusCode = AnzhiDownloadManager.getInstance(mContext).postDownloadProtocol(mDInfo);
						if (statusCode == 200) {
							break;
						}
						mRetryCount--;
					}
					// Runs after success or after all retries fail, letting the aid be added
					// again.
					removeTask(mDInfo.getAid());
				}
			});
		}

	}

}
