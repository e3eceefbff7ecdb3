package com.priravan.common.async;

import android.os.Process;

/**
 * Executor for low-priority work (statistics, reports): runnables run in the order given, at
 * most MAX_WORKERS at a time, on threads of its own at background priority.
 */
public class UnimportantTaskExecutor extends CommonTaskExecutor {

    private static final int MAX_WORKERS = 2;

    private static UnimportantTaskExecutor sInstance;

    private UnimportantTaskExecutor() {
        super(MAX_WORKERS, false);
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
}
