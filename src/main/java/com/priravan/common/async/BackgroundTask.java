package com.priravan.common.async;

import com.priravan.common.util.LogUtils;

/**
 * A unit of work run by a {@link ThreadPool.Workgroup} on one of its worker threads. A task runs
 * once: PENDING, then RUNNING on a worker, then FINISHED. cancel() marks it CANCELLED at any
 * time; a task that is still pending when a worker takes it is not run, and a running task is
 * expected to poll shouldCancel() and stop early.
 *
 * @param <T> result of doInBackground
 */
public abstract class BackgroundTask<T> {

    public enum Status {
        PENDING, RUNNING, CANCELLED, FINISHED
    }

    public volatile Status mStatus = Status.PENDING;

    /**
     * Id the work group keys the task by in its queue (for instance an app id); 0 means none.
     */
    public long mQueueId;

    /**
     * The work itself, called on a worker thread.
     */
    protected abstract T doInBackground();

    /**
     * Called on the worker thread after doInBackground returned, also when the task was cancelled
     * while it ran, so that a task can always release what it holds.
     */
    protected void onDoneInBackground(T result) {
    }

    /**
     * Called on the worker thread instead of doInBackground when the task was cancelled before a
     * worker started it.
     */
    protected void onCancelledInBackground() {
    }

    /**
     * Whether this task is the one that the parameters describe; used by
     * {@link ThreadPool.Workgroup#cancelExecutingTasks(boolean, Object...)}. None matches by
     * default.
     */
    protected boolean match(Object... params) {
        return false;
    }

    public synchronized void cancel() {
        mStatus = Status.CANCELLED;
    }

    public boolean shouldCancel() {
        return mStatus == Status.CANCELLED;
    }

    /**
     * Runs the task on the calling worker thread; see the class comment for the status flow.
     */
    final void runOnWorker() {
        final Status status;
        synchronized (this) {
            status = mStatus;
            if (status == Status.PENDING) {
                mStatus = Status.RUNNING;
            }
        }
        if (status == Status.CANCELLED) {
            onCancelledInBackground();
            return;
        }
        if (status != Status.PENDING) {
            LogUtils.w("Task " + this + " not run, its status is " + status);
            return;
        }
        T result = null;
        try {
            result = doInBackground();
        } catch (RuntimeException e) {
            LogUtils.e("Task " + this + " failed", e);
        } finally {
            if (mStatus == Status.RUNNING) {
                mStatus = Status.FINISHED;
            }
        }
        onDoneInBackground(result);
    }
}
