package com.priravan.common.async;

import android.os.Process;

import java.util.LinkedList;

/**
 * Executor for low-priority work (statistics, reports): runnables run in the order given, at
 * most MAX_WORKERS at a time, on threads of its own at background priority.
 */
public class UnimportantTaskExecutor extends ThreadPool.Workgroup {

    private static final int MAX_WORKERS = 2;

    private static UnimportantTaskExecutor sInstance;

    private final LinkedList<BackgroundTask<?>> mTaskQueue = new LinkedList<BackgroundTask<?>>();

    private UnimportantTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
    }

    private static synchronized UnimportantTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new UnimportantTaskExecutor();
        }
        return sInstance;
    }

    public static void execute(Runnable runnable) {
        getInstance().addTask(new CommonTaskExecutor.RunnableTask(runnable,
                Process.THREAD_PRIORITY_BACKGROUND));
    }

    @Override
    public int maxWorkers() {
        return MAX_WORKERS;
    }

    @Override
    public boolean isTaskShared() {
        return false;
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
