/*
 * Runs control work on a single background worker in submission order. Each call wraps a Runnable
 * in a CommonTask whose queue id is the app id, and aids other than 0 are recorded in mCacheAid
 * until the task's onDoneInBackground removes them; isInQueue answers from that list. The static
 * entry points lock the class, while the pending queue has its own lock, so the cancel paths hold
 * both.
 */
package com.priravan.download.lib;

import android.os.Process;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AnzhiDownloadControlTaskExecutor extends ThreadPool.Workgroup {

	private static AnzhiDownloadControlTaskExecutor sInstance;
	private LinkedList<CommonTask> mTaskQueue;
	/**
	 * Aids with submitted work not yet finished or cancelled; read and changed under the class
	 * lock.
	 */
	private List<Long> mCacheAid;

	public static class CommonTask extends BackgroundTask<Void> {
		private Runnable mRunnable;
		private AnzhiAsyncCallback mCb;

		public CommonTask(Runnable runnable) {
			this(runnable, null, 0);
		}

		public CommonTask(Runnable runnable, AnzhiAsyncCallback cb, long aid) {
			mRunnable = runnable;
			mCb = cb;
			mQueueId = aid;
		}

		@Override
		protected Void doInBackground() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			mRunnable.run();
			return null;
		}

		@Override
		protected void onDoneInBackground(Void result) {
			// Locks the class like execute does, so an aid is removed only after the execute call
			// that recorded it has returned, even if the task finishes at once.
			synchronized (AnzhiDownloadControlTaskExecutor.class) {
				AnzhiDownloadControlTaskExecutor.getInstance().mCacheAid
						.remove(mQueueId);
			}

			if (mCb != null) {
				mCb.onDoneInBackground();
			}
		}

		@Override
		protected boolean match(Object... params) {
			if (params != null && params.length > 0
					&& params[0] instanceof Runnable) {
				// Identity comparison: cancelling needs the very same Runnable instance that was
				// submitted.
				return (Runnable) params[0] == mRunnable;
			}
			return false;
		}
	}

	private AnzhiDownloadControlTaskExecutor() {
		mCacheAid = new ArrayList<Long>();
		mTaskQueue = new LinkedList<CommonTask>();
		ThreadPool.registerWorkgroup(this);
	}

	private static synchronized AnzhiDownloadControlTaskExecutor getInstance() {
		if (sInstance == null) {
			sInstance = new AnzhiDownloadControlTaskExecutor();
		}

		return sInstance;
	}

	public synchronized static void execute(Runnable runnable) {
		execute(runnable, 0, null);
	}

	public synchronized static void execute(Runnable runnable, long aid) {
		execute(runnable, aid, null);

	}

	public synchronized static void execute(Runnable runnable, List<Long> aids) {

	}

	public synchronized static void execute(Runnable runnable,
			AnzhiAsyncCallback cb) {
		execute(runnable, 0, cb);
	}

	public synchronized static void execute(Runnable runnable, long aid,
			AnzhiAsyncCallback cb) {
		getInstance().addTask(new CommonTask(runnable, cb, aid));

		// Aid 0 is the default for calls without an app id and is not recorded; the contains check
		// keeps one entry per aid.
		if (!getInstance().mCacheAid.contains(aid) && aid != 0) {
			getInstance().mCacheAid.add(aid);
		}
	}

	@Override
	public int maxWorkers() {
		// A single worker keeps control tasks from overlapping; add and poll on the LinkedList
		// give FIFO order.
		return 1;
	}

	@Override
	public boolean isTaskShared() {
		return false;
	}

	@Override
	protected boolean enqueueTask(BackgroundTask<?> task) {
		boolean enqueued = false;
		if (task instanceof CommonTask) {
			synchronized (mTaskQueue) {
				enqueued = mTaskQueue.add((CommonTask) task);
			}
		}
		return enqueued;
	}

	@Override
	public BackgroundTask<?> dequeueTask() {
		synchronized (mTaskQueue) {
			return mTaskQueue.poll();
		}
	}

	public synchronized static boolean cancel(Runnable runnable) {
		return getInstance().cancelInner(runnable);
	}

	private boolean cancelInner(Runnable runnable) {
		synchronized (mTaskQueue) {
			for (CommonTask task : mTaskQueue) {
				if (task.match(runnable)) {
					mTaskQueue.remove(task);
					getInstance().mCacheAid.remove(task.mQueueId);
					// Returning right after the removal keeps the for-each iterator from stepping
					// over the modified list; only the first queued match is removed.
					return true;
				}
			}

			// 取消正执行的任务
			if (cancelExecutingTasks(false, runnable)) {
				return true;
			}
		}

		return false;
	}

	public synchronized static boolean cancel(long aid) {
		return getInstance().cancelInner(aid);
	}

	private boolean cancelInner(long aid) {
		synchronized (mTaskQueue) {

			for (CommonTask task : mTaskQueue) {
				if ((Long) task.mQueueId == aid) {
					mTaskQueue.remove(task);
					getInstance().mCacheAid.remove(task.mQueueId);
					return true;
				}
			}

			// 取消正执行的任务
			if (cancelExecutingTasks(false, (Runnable) null)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isInQueue(Object queueId) {
		synchronized (AnzhiDownloadControlTaskExecutor.class) {
			return this.mCacheAid.contains(queueId);
		}
	}

}
