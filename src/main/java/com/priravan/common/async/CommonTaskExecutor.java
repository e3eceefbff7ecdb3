package com.priravan.common.async;

import android.os.Process;

import java.util.LinkedList;

/**
 * General background executor: runnables run in the order given, up to MAX_WORKERS at a time, on
 * the pool's shared threads at default priority.
 */
public class CommonTaskExecutor extends ThreadPool.Workgroup {

    private static final int MAX_WORKERS = 6;

    private static CommonTaskExecutor sInstance;

    private final LinkedList<BackgroundTask<?>> mTaskQueue = new LinkedList<BackgroundTask<?>>();
    private final int mMaxWorkers;
    private final boolean mTaskShared;

    /**
     * Runs a Runnable as a task, setting the worker thread's priority first.
     */
    static class RunnableTask extends BackgroundTask<Void> {
        private final Runnable mRunnable;
        private final int mPriority;

        RunnableTask(Runnable runnable, int priority) {
            mRunnable = runnable;
            mPriority = priority;
        }

        @Override
        protected Void doInBackground() {
            Process.setThreadPriority(mPriority);
            mRunnable.run();
            return null;
        }
    }

    private CommonTaskExecutor() {
        this(MAX_WORKERS, true);
        ThreadPool.registerWorkgroup(this);
    }

    /**
     * A queue of its own: tasks run in the order given, at most maxWorkers at a time.
     */
    CommonTaskExecutor(int maxWorkers, boolean taskShared) {
        mMaxWorkers = maxWorkers;
        mTaskShared = taskShared;
    }

    private static synchronized CommonTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new CommonTaskExecutor();
        }
        return sInstance;
    }

    public static void execute(Runnable runnable) {
        getInstance().addTask(new RunnableTask(runnable, Process.THREAD_PRIORITY_DEFAULT));
    }

    @Override
    public int maxWorkers() {
        return mMaxWorkers;
    }

    @Override
    public boolean isTaskShared() {
        return mTaskShared;
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> task) {
        synchronized (mTaskQueue) {
            return mTaskQueue.add(task);
        }
    }

    @Override
    protected BackgroundTask<?> dequeueTask() {
        synchronized (mTaskQueue) {
            return mTaskQueue.poll();
        }
    }

    @Override
    public boolean isInQueue(Object queueId) {
        return false;
    }
}
