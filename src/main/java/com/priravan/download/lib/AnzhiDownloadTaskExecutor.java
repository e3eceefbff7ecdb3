/*
 * Runs multi-thread download tasks one at a time through the thread pool. Queued tasks wait in
 * mTaskQueue; dequeueTask moves each one into mRunningTaskQueue, where it stays until a later
 * execute call purges cancelled or finished tasks. Both lists are guarded by the mTaskQueue
 * monitor, and cancellation and isInQueue look at both lists, matching on the app id.
 */
package com.priravan.download.lib;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.async.ThreadPool;
import com.priravan.common.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedList;

public class AnzhiDownloadTaskExecutor extends ThreadPool.Workgroup {

	private static AnzhiDownloadTaskExecutor sInstance;

	private LinkedList<AnzhiMutiThreadDownloadTask> mTaskQueue;
	/**
	 * Tasks handed to a worker; they stay here after ending until releaseUnusedTask runs, so
	 * isInQueue can still report them.
	 */
	private LinkedList<AnzhiMutiThreadDownloadTask> mRunningTaskQueue;

	private AnzhiDownloadTaskExecutor() {
		mTaskQueue = new LinkedList<AnzhiMutiThreadDownloadTask>();
		mRunningTaskQueue = new LinkedList<AnzhiMutiThreadDownloadTask>();
		ThreadPool.registerWorkgroup(this);
	}

	public static synchronized AnzhiDownloadTaskExecutor getInstance() {
		if (sInstance == null) {
			sInstance = new AnzhiDownloadTaskExecutor();
		}

		return sInstance;
	}

	public synchronized static void execute(AnzhiMutiThreadDownloadTask task) {
		getInstance().addTask(task);
		getInstance().releaseUnusedTask();
	}

	public synchronized static boolean cancel(long aid) {
		return getInstance().cancelInner(aid);
	}

	private boolean cancelInner(long aid) {

		synchronized (mTaskQueue) {

			boolean canceled = false;
			Iterator<AnzhiMutiThreadDownloadTask> iterator = mTaskQueue.iterator();
			while (iterator.hasNext()) {
				AnzhiMutiThreadDownloadTask task = iterator.next();

				if (task.getAppId() == aid) {
					mTaskQueue.remove(task);
					LogUtils.e("remove task from TaskQueue");
					canceled = true;
					// 删除后重新遍历，移除同一应用的所有排队任务
					iterator = mTaskQueue.iterator();
				}
			}

			// The executing-task cancel is evaluated first, so it runs even when queued tasks were
			// already removed; greedy mode cancels every running task that matches the aid.
			return cancelExecutingTasks(true, aid) || canceled;
		}

	}

	@Override
	public int maxWorkers() {
		return 1;
	}

	@Override
	public boolean isTaskShared() {
		return false;
	}

	@Override
	protected boolean enqueueTask(BackgroundTask<?> task) {
		boolean enqueued = false;
		if (task instanceof AnzhiMutiThreadDownloadTask) {
			synchronized (mTaskQueue) {
				enqueued = mTaskQueue
						.add((AnzhiMutiThreadDownloadTask) (task));
			}
		}
		return enqueued;
	}

	@Override
	public BackgroundTask<?> dequeueTask() {

		synchronized (mTaskQueue) {

			// poll returns null on an empty queue, and null is never added to the running list.
			AnzhiMutiThreadDownloadTask task = mTaskQueue.poll();
			if (task != null) {
				mRunningTaskQueue.add(task);
			}

			return task;
		}

	}

	@Override
	public boolean cancelExecutingTasks(boolean greedyMatch,
			Object... matchParams) {

		synchronized (mTaskQueue) {

			boolean res = false;

			Iterator<AnzhiMutiThreadDownloadTask> iterator = mRunningTaskQueue.iterator();
			while (iterator.hasNext()) {
				AnzhiMutiThreadDownloadTask task = iterator.next();

				if (task.match(matchParams)) {
					task.cancel();
					// Removing through the iterator keeps it valid, so a greedy match can go on
					// to the remaining tasks.
					iterator.remove();
					res = true;
					if (!greedyMatch) {
						break;
					}
				}
			}

			return res;
		}
	}

	private void releaseUnusedTask() {
		synchronized (mTaskQueue) {
			Iterator<AnzhiMutiThreadDownloadTask> iterator = mRunningTaskQueue.iterator();
			while (iterator.hasNext()) {
				AnzhiMutiThreadDownloadTask task = iterator.next();

				// Example: with running tasks A (FINISHED) and B still active, A is force-released
				// and removed, the scan restarts, and B stays.
				if (task.mStatus == BackgroundTask.Status.CANCELLED
						|| task.mStatus == BackgroundTask.Status.FINISHED) {
					task.forceRelease();
					mRunningTaskQueue.remove(task);
					// Restarting is needed because removing through the list invalidates the old
					// iterator.
					iterator = mRunningTaskQueue.iterator();
				}
			}
		}
	}

	@Override
	public boolean isInQueue(Object id) {
		synchronized (mTaskQueue) {
			if (mRunningTaskQueue != null) {
				for (AnzhiMutiThreadDownloadTask task : mRunningTaskQueue) {
					// Ids that are not Long never match, so an Integer id returns false.
					if (id instanceof Long && task.getAppId() == (Long) id) {
						return true;
					}
				}
			}
			if (mTaskQueue != null) {
				for (AnzhiMutiThreadDownloadTask task : mTaskQueue) {
					if (id instanceof Long && task.getAppId() == (Long) id) {
						return true;
					}
				}
			}
			return false;
		}
	}

}
