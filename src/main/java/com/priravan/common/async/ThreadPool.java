package com.priravan.common.async;

import com.priravan.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the tasks of registered work groups on worker threads. Each group keeps its own queue
 * (enqueueTask/dequeueTask) and runs at most maxWorkers() tasks at once. A worker is started when
 * a task is added and fewer than maxWorkers() workers are busy with the group; it takes tasks
 * from the group's queue until the queue is empty, then ends.
 */
public class ThreadPool {

    private static final List<Workgroup> sWorkgroups = new ArrayList<Workgroup>();

    /**
     * Threads shared by the groups whose isTaskShared() is true; the other groups get threads of
     * their own.
     */
    private static ExecutorService sSharedThreads;

    public static void registerWorkgroup(Workgroup group) {
        synchronized (sWorkgroups) {
            if (!sWorkgroups.contains(group)) {
                sWorkgroups.add(group);
            }
        }
    }

    static boolean isRegistered(Workgroup group) {
        synchronized (sWorkgroups) {
            return sWorkgroups.contains(group);
        }
    }

    private static final AtomicInteger sThreadCount = new AtomicInteger();

    /**
     * Worker threads are daemons: they never keep a (test) JVM alive.
     */
    private static Thread newWorkerThread(Runnable worker, String name) {
        Thread t = new Thread(worker, name + "-" + sThreadCount.incrementAndGet());
        t.setDaemon(true);
        return t;
    }

    static void startWorker(Workgroup group, Runnable worker) {
        if (group.isTaskShared()) {
            synchronized (ThreadPool.class) {
                if (sSharedThreads == null) {
                    sSharedThreads = Executors.newCachedThreadPool(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return newWorkerThread(r, "ThreadPool-shared");
                        }
                    });
                }
            }
            sSharedThreads.execute(worker);
        } else {
            newWorkerThread(worker, group.getClass().getSimpleName()).start();
        }
    }

    /**
     * A queue of background tasks with its own limit of parallel workers.
     */
    public static abstract class Workgroup {

        /**
         * Guards mWorkerCount; held while a task is put in or taken from the queue, so a worker
         * never ends while a task it should run is being added.
         */
        private final Object mWorkerLock = new Object();
        private int mWorkerCount;

        /**
         * Tasks that workers are running now.
         */
        private final List<BackgroundTask<?>> mExecutingTasks = new ArrayList<BackgroundTask<?>>();

        /**
         * Highest number of this group's tasks that run at the same time.
         */
        public abstract int maxWorkers();

        /**
         * True when the group's tasks may run on threads shared with other groups, false when the
         * group's workers are threads of its own.
         */
        public abstract boolean isTaskShared();

        /**
         * Puts a task in the queue; returns false when the group does not take it.
         */
        protected abstract boolean enqueueTask(BackgroundTask<?> task);

        /**
         * Takes the next task out of the queue, or returns null when none is waiting.
         */
        protected abstract BackgroundTask<?> dequeueTask();

        /**
         * Whether a task with this queue id is waiting or running.
         */
        public abstract boolean isInQueue(Object queueId);

        /**
         * Queues the task and starts a worker for it when the group has a free one. The group must
         * have been registered.
         */
        public void addTask(BackgroundTask<?> task) {
            if (!isRegistered(this)) {
                throw new IllegalStateException(getClass().getName()
                        + " must be registered with ThreadPool.registerWorkgroup first");
            }
            synchronized (mWorkerLock) {
                if (!enqueueTask(task)) {
                    LogUtils.w("Task " + task + " was not queued by " + getClass().getName());
                    return;
                }
                if (mWorkerCount < Math.max(1, maxWorkers())) {
                    mWorkerCount++;
                    startWorker(this, new Worker());
                }
            }
        }

        /**
         * Cancels running tasks whose match(matchParams) is true: every such task when
         * greedyMatch is true, otherwise the first one. Returns whether any was cancelled.
         */
        public boolean cancelExecutingTasks(boolean greedyMatch, Object... matchParams) {
            List<BackgroundTask<?>> matched = new ArrayList<BackgroundTask<?>>();
            synchronized (mExecutingTasks) {
                for (BackgroundTask<?> task : mExecutingTasks) {
                    if (task.match(matchParams)) {
                        matched.add(task);
                        if (!greedyMatch) {
                            break;
                        }
                    }
                }
            }
            for (BackgroundTask<?> task : matched) {
                task.cancel();
            }
            return !matched.isEmpty();
        }

        private BackgroundTask<?> nextTaskOrQuit() {
            synchronized (mWorkerLock) {
                BackgroundTask<?> task = dequeueTask();
                if (task == null) {
                    mWorkerCount--;
                }
                return task;
            }
        }

        private class Worker implements Runnable {
            @Override
            public void run() {
                BackgroundTask<?> task;
                while ((task = nextTaskOrQuit()) != null) {
                    synchronized (mExecutingTasks) {
                        mExecutingTasks.add(task);
                    }
                    try {
                        task.runOnWorker();
                    } catch (RuntimeException e) {
                        LogUtils.e("Task " + task + " failed", e);
                    } finally {
                        synchronized (mExecutingTasks) {
                            mExecutingTasks.remove(task);
                        }
                    }
                }
            }
        }
    }
}
