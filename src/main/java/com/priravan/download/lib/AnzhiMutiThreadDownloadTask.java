/*
 * Runs a multi-range download of one app package. run() first takes a per-app-id lock in a static
 * map shared by every instance. It then picks a worker count from the network type, the device RAM
 * and the size, and splits the remaining bytes into ranges stored as thread rows; on a resume it
 * restarts the stored rows instead. Each worker reports back through the per-row callbacks, which
 * set the row state (1 running, 4 failed, 5 done, 0 stopped), persist it, and sum the row bytes
 * into the shared download info. When no row is still running, they report the overall result and
 * release the lock. A worker whose range finishes is reused through checkAndHelpOthers, which
 * gives it a queued row or half of the largest running range.
 */
package com.priravan.download.lib;

import android.content.Context;
import android.os.Process;

import com.priravan.common.async.BackgroundTask;
import com.priravan.common.net.ApnInfo;
import com.priravan.common.net.Connectivity;
import com.priravan.common.net.Connectivity.NetType;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.download.lib.model.AnzhiDownloadThreadInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * execute() runs the whole setup on the calling thread; the transfer itself then goes on in the
 * worker threads this task starts.
 */
public class AnzhiMutiThreadDownloadTask extends BackgroundTask<Void> {

    /**
     * With the 20 ms sleep between tries, lockDownloadId waits roughly 1000 × 20 ms = 20 seconds
     * before giving up.
     */
    private static final int LOCK_MAX_COUNT = 1000;

    /**
     * Maps each app id to the task that holds it, and is guarded by synchronizing on the map
     * itself. The initial capacity only reuses DOWNLOAD_THREAD_COUNT (5) for sizing.
     */
    private static Map<Long, AnzhiMutiThreadDownloadTask> sDownloadLocks = new HashMap<Long, AnzhiMutiThreadDownloadTask>(
            AnzhiMutiThreadDownloadTask.DOWNLOAD_THREAD_COUNT);

    private boolean isOverRange = false;

    /**
     * Holds every range row of this download, including a completed prefix row and any split rows.
     * Worker callbacks read and change the states under synchronized(mThreadInfos).
     */
    private List<AnzhiDownloadThreadInfo> mThreadInfos = new ArrayList<AnzhiDownloadThreadInfo>(
            DOWNLOAD_THREAD_COUNT);

    private Context mContext;

    private AnzhiDownloadInfo mDownloadInfo;

    private AnzhiAsyncCallback mCb;

    /**
     * Passed unchanged to every worker thread this task starts.
     */
    private boolean isSilentDownload = false;

    /**
     * 最大的线程数
     */
    private int mMaxThreadCnt = 0;

    /**
     * 正在执行中的线程数
     */
    private volatile int mCurThreadCnt = 0;

    /***
     * 线程阻塞队列
     */
    private LinkedBlockingQueue<AnzhiDownloadThreadInfo> mDownloadThreadQueue = new LinkedBlockingQueue<AnzhiDownloadThreadInfo>();
    /**
     * Read in onCanceled, where it makes the last stopping worker report failure instead of a
     * stopped progress state.
     */
    private boolean isForceDownloadFailed = false;

    /**
     * Only stores the inputs; nothing is locked or started until run().
     */
    public AnzhiMutiThreadDownloadTask(Context context,
                                       AnzhiDownloadInfo dInfo, boolean isSilent) {
        mContext = context;
        mDownloadInfo = dInfo;
        isSilentDownload = isSilent;

        LogUtils.i("Download thread " + this + " created, appId="
                + dInfo.getAid() + ", isSilent=" + isSilent);
    }

    public AnzhiMutiThreadDownloadTask(Context context, AnzhiDownloadInfo dInfo) {
        this(context, dInfo, false);
    }

    /**
     * The app id suffix appears only when the download info is set. The lock logs use this string
     * to tell competing tasks apart.
     */
    public String toString() {
        return new StringBuilder(getClass().getName()).append('@')
                .append(Integer.toHexString(hashCode()))
                .append(mDownloadInfo != null ? ",appId=" + mDownloadInfo.getAid() : "")
                .toString();
    }

    /**
     * get app's id
     *
     * @return long appId
     */
    public long getAppId() {
        return mDownloadInfo.getAid();
    }

    /**
     * All range splitting and completion checks compare against this total: the delta size in
     * delta mode, otherwise the full app size.
     */
    public long getDownloadSize() {
        return mDownloadInfo.isDeltaMode() ? mDownloadInfo.getDeltaSize() : mDownloadInfo.getAppSize();
    }

    /**
     * Starts from 3 on WAP or 5 otherwise and subtracts the device level. For example, Wi-Fi with
     * level 2 gives 5 - 2 = 3. WAP with level 4 gives -1, which is clamped to 1. Any size under
     * 600000 bytes forces 1. run() fills sDeviceLevel before calling this; the -1 default would
     * otherwise add a thread.
     */
    private int getDownloadThreadCount() {
        int cnt = isSplitPkg(Connectivity.getInstance(mContext)
                .getCurrentApnInfo()) ? WAP_DOWNLOAD_THREAD_COUNT
                : DOWNLOAD_THREAD_COUNT;

        cnt = cnt - sDeviceLevel;
        if (getDownloadSize() < 600000L) {
            cnt = 1;
        }

        if (cnt < 1) {
            cnt = 1;
        }

        return cnt;
    }

    public void setDownloadCallback(DownloadCallback cb) {
        this.mDownloadCallback = cb;
    }

    /**
     * Static cache where -1 means not yet computed. run() fills it once per process.
     */
    private static int sDeviceLevel = -1;

    /**
     * Turns the value from SystemUtils.getRAM into the number of threads to drop. Above 1024 drops
     * none, above 512 drops 2, above 256 drops 3, and anything else drops 4.
     */
    private static int getDeviceLevel() {
        int level = 0;
        int ram = SystemUtils.getRAM();
        if (ram > 1024)
            level = 0;
        else if (ram > 512)
            level = 2;
        else if (ram > 256)
            level = 3;
        else
            level = 4;

        return level;
    }

    /**
     * set the async callback
     *
     * @param callback
     */
    public void setAsyncCallback(AnzhiAsyncCallback callback) {
        this.mCb = callback;
    }

    /**
     * returns true on a wap network (CMWAP, CTWAP, UNIWAP)
     */
    public boolean isSplitPkg(ApnInfo apnObj) {
        // A null APN gives false. A mobile APN with an empty name is re-queried from the current
        // connection before its type is checked.
        ApnInfo apn = apnObj;
        boolean ret = false;
        if (apn != null) {
            if (apn.getNetType() != NetType.WIFI
                    && apn.getNetType() != NetType.OTHER
                    && apn.getNetType() != NetType.NONE && (apn.getApn() == null || apn.getApn().equals(""))) {
                apn = Connectivity.getInstance(mContext).getCurrentApnInfo();
            }

            if (apn != null) {
                if (apn.getNetType() == NetType.CMWAP
                        || apn.getNetType() == NetType.CTWAP
                        || apn.getNetType() == NetType.UNIWAP) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    public String appendHttpGetParam(String url) {
        String wap = Connectivity.getInstance(mContext).getCurrentNetType()
                .name();

        if (!StringUtils.isEmpty(wap)) {
            try {
                wap = URLEncoder.encode(wap, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(e);
                wap = URLEncoder.encode(wap);
            }

            StringBuilder appendUrl = new StringBuilder();
            appendUrl.append(url);

            char separator = url.indexOf('?') != -1 ? '&' : '?';
            appendUrl.append(separator).append("vcode=")
                    .append(AnzhiDownloadConfig.getVersionCode());
            appendUrl.append("&nettype=").append(wap);
            appendUrl.append("&wap=").append(Connectivity.getInstance(mContext).getCurrentNetTypeName());

            // The space removal runs over the whole result, so any spaces in the caller's original
            // URL are also dropped.
            url = appendUrl.toString().replace(" ", "");
        }

        return url;
    }

    /**
     * Polls the shared map until no entry holds this id, then claims it for this task and returns
     * true. It returns false after LOCK_MAX_COUNT tries. An interrupt during the sleep is logged
     * and the loop carries on.
     */
    private boolean lockDownloadId(long downloadId) {
        int retryCnt = 0;
        boolean waitLock = false;
        while (retryCnt++ < LOCK_MAX_COUNT) {
            waitLock = false;

            synchronized (sDownloadLocks) {
                Set<Long> keys = sDownloadLocks.keySet();
                for (Long id : keys) {
                    // Unboxes the Long key, so ids are compared by value rather than by object
                    // identity.
                    if (id == downloadId) {
                        waitLock = true;
                        break;
                    }
                }

                if (!waitLock) {
                    LogUtils.i("Put lock aid " + mDownloadInfo.getAid() + " "
                            + this);
                    sDownloadLocks.put(downloadId, this);
                    return true;
                }
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                LogUtils.e(e);
            }
        }

        return false;
    }

    /**
     * Removes the map entry only when this task owns it, so a late call cannot free a lock another
     * task holds. The base cancel() runs in every case, so each path that releases the lock also
     * cancels this task.
     */
    private void unlockDownloadId(long downloadId) {
        synchronized (sDownloadLocks) {
            AnzhiMutiThreadDownloadTask dt = sDownloadLocks.get(downloadId);
            if (dt == this) {
                sDownloadLocks.remove(downloadId);
                LogUtils.i(" sDownloadLocks.remove " + dt + ", me " + this
                        + " " + mDownloadInfo.getAid());
            } else if (dt != null) {
                LogUtils.w("Ignored unlockDownloadId ! diff obj " + dt
                        + ", me " + this + " " + mDownloadInfo.getAid());
            }
        }

        synchronized (this) {
            super.cancel();
        }
    }

    /**
     * Lets outside code drop this task's lock and cancel it without going through a worker
     * callback.
     */
    public void forceRelease() {
        unlockDownloadId(mDownloadInfo.getAid());
    }

    /**
     * trigger Download
     */
    public void run() {
        // Nothing has been locked yet at this point, so this early return needs no unlock.
        if (mDownloadInfo == null || mContext == null) {
            return;
        }

        // Lowers the priority of whichever thread calls run(), which is the caller's thread when
        // started through execute().
        android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Blocks up to about 20 seconds while another task downloads the same app id.
        if (!lockDownloadId(getAppId())) {
            LogUtils.e("Locked timeout,returned! " + this);
            return;
        }

        // The log text calls states 2 and 5 waiting and downloaded. The lock taken just above must
        // be released before leaving.
        if (mDownloadInfo.getDownloadState() == 2
                || mDownloadInfo.getDownloadState() == 5) {
            LogUtils.e("Download state is waiting or downloaded,returned! "
                    + this);
            unlockDownloadId(getAppId());
            return;
        }

        // Must be filled before getDownloadThreadCount() below subtracts it.
        if (sDeviceLevel == -1) {
            sDeviceLevel = getDeviceLevel();
        }

        mDownloadInfo.resetTrackingSpeed();

        mDownloadInfo.setDownloadState(1);
        // mDownloadCallback is used here without a null check, so setDownloadCallback must be
        // called before run().
        mDownloadCallback.onDownloadStart(mDownloadInfo);
        mMaxThreadCnt = getDownloadThreadCount();
        LogUtils.i("mMaxThreadCnt " + mMaxThreadCnt);
        /**
         * 本地已下载的
         */
        long currentBytes = mDownloadInfo.getCurrentBytes();
        /**
         * 剩余还没完成下载的
         */
        long expectedBytes = getDownloadSize() - currentBytes;
        LogUtils.i("currentBytes: " + currentBytes + ", expectedBytes: "
                + expectedBytes);
        // Nothing remains, so completion is reported at once unless cancelled, and no thread rows
        // are read or written.
        if (expectedBytes == 0) {
            if (mDownloadCallback != null) {
                if (!shouldCancel()) {
                    mDownloadCallback.onDownloadComplete(mDownloadInfo);
                } else {
                    LogUtils.i(Process.myTid() + " completed but canceled");
                }
            }
            unlockDownloadId(getAppId());
            return;
        } else if (expectedBytes > 0) {
            // 获取线程下载对象
            List<AnzhiDownloadThreadInfo> threadInfos = AnzhiTableDownloadThread.getInstance(mContext).find("aid=" + mDownloadInfo.getAid(), null, null, null);
            LogUtils.e("threadInfos " + threadInfos);
            // 如果下载线程数据库记录为空，说明是新下载
            if (threadInfos == null || threadInfos.size() == 0) {
                // Bytes already on disk without rows get a finished pseudo-row with thread id -1
                // covering 0..currentBytes-1. That way syncDownloadedBytes still counts them in
                // the total.
                if (currentBytes > 0) {
                    AnzhiDownloadThreadInfo curThreadInfo = new AnzhiDownloadThreadInfo();
                    curThreadInfo.setAid(this.mDownloadInfo.getAid());
                    curThreadInfo.setThreadId(-1);
                    curThreadInfo.setCurrentBytes(currentBytes);
                    curThreadInfo.setRangeFrom(0L);
                    curThreadInfo.setRangeTo(currentBytes - 1);
                    curThreadInfo.setThreadSize(currentBytes);
                    curThreadInfo.setState(5);

                    AnzhiTableDownloadThread.getInstance(mContext).add(curThreadInfo);
                    mThreadInfos.add(curThreadInfo);
                }

                // At or below 512 KiB remaining, one worker takes the whole rest. Otherwise the
                // remainder is divided by the worker count, dropping any fraction.
                long perThreadSize = expectedBytes;
                // 不足最小下载限制，默认只用一个线程下载
                if (expectedBytes > MUTI_DOWNLOAD_THRESHOLD) {
                    perThreadSize = expectedBytes / mMaxThreadCnt;
                } else {
                    mMaxThreadCnt = 1;
                }

                // 添加下载线程数据库，并监听
                for (int threadId = 0; threadId < mMaxThreadCnt; threadId++) {
                    AnzhiDownloadThreadInfo cur = new AnzhiDownloadThreadInfo();
                    cur.setAid(mDownloadInfo.getAid());
                    cur.setThreadId(threadId);
                    cur.setCurrentBytes(0);
                    // Ranges are inclusive and start perThreadSize + 1 apart. For example, size
                    // 3,000,000 with 3 workers gives 0..1,000,000, then 1,000,001..2,000,001, then
                    // 2,000,002..2,999,999 after the last end is clamped. Since n × (per + 1) - 1
                    // is at least the remainder, the last range always reaches the end.
                    cur.setRangeFrom((threadId * (1 + perThreadSize)) + currentBytes);
                    cur.setRangeTo(Math.min(getDownloadSize() - 1, cur.getRangeFrom() + perThreadSize));
                    cur.setThreadSize(cur.getRangeTo() - cur.getRangeFrom() + 1);
                    AnzhiTableDownloadThread.getInstance(mContext).add(cur);
                    mThreadInfos.add(cur);
                    // Each worker starts right after its row is stored, so it can find its row in
                    // both the database and the list.
                    checkAndStartThread(cur);
                }
            } else {// 已经下载了
                // Resume path. Unfinished rows start until mMaxThreadCnt is reached, and the rest
                // wait in the queue for a free worker.
                boolean hasToDownload = false;
                for (AnzhiDownloadThreadInfo threadInfo : threadInfos) {
                    // 找一个可下载线程
                    LogUtils.i("find exist threadinfo " + threadInfo);
                    mThreadInfos.add(threadInfo);
                    LogUtils.e("threadInfo.getState() " + threadInfo.getState());
                    if (threadInfo.getState() != 5) {
                        hasToDownload = true;
                        // 如果满载了，则加入等待队列
                        if (mMaxThreadCnt <= mCurThreadCnt) {
                            mDownloadThreadQueue.offer(threadInfo);
                            LogUtils.i(threadInfo + " over maxthreadcount, add to Queue!");
                        } else {
                            threadInfo.setState(1);
                            // 启动线程下载
                            checkAndStartThread(threadInfo);
                        }
                    }
                }
                LogUtils.e("hasToDownload " + hasToDownload);
                // Every stored row is done, yet bytes remain. The rows are deleted and run()
                // starts over. The lock entry is removed directly rather than through
                // unlockDownloadId, which would also cancel this task. The recursive run() then
                // takes the lock again.
                if (!hasToDownload) { // 如果不需要下载，已经都下载完成了,先移除之前的数据库记录，再重新下载
                    // 先删除之前下载的痕迹
                    AnzhiTableDownloadThread.getInstance(mContext).removeByAid(
                            mDownloadInfo.getAid());
                    // 释放当前执行任务
                    synchronized (sDownloadLocks) {
                        if (sDownloadLocks.get(mDownloadInfo.getAid()) == this) {
                            sDownloadLocks.remove(mDownloadInfo.getAid());
                        }
                    }
                    // The dropped rows must not count in the restarted download's sum.
                    synchronized (mThreadInfos) {
                        mThreadInfos.clear();
                    }
                    // 重新执行
                    this.run();
                } else {
                    // 同步之前已经下载的容量
                    synchronized (mThreadInfos) {
                        // Sets the overall byte count from the stored rows before any helper range
                        // is carved off.
                        syncDownloadedBytes();
                    }
                    // 如果有已经下载过或下载不完整或失败等的情况，则在等待队列中取出任务进行执行，如果队列中也没有再从其他在正在执行的取出，刚分离一半执行
                    if (mMaxThreadCnt > mCurThreadCnt) {// 如果未达到最大执行数，则进行帮助其他正在下载中的线程
                        LogUtils.i("Do not reach maxthreadcount, start to help others!");
                        // 帮助其他对应的线程，也就是之前等待或失败的线程，分离一半尺寸进行下载
                        for (int j = 0; j < mMaxThreadCnt - mCurThreadCnt; j++) {
                            // 分离一半尺寸预下载
                            checkAndHelpOthers(null);
                        }
                    }
                }
            }
        } else {// unknown error
            // A negative remainder means more bytes are recorded than the download holds. This is
            // reported as error type 3, with the path and on-disk size in the message.
            String path = mDownloadInfo.getApkPath();
            mDownloadInfo.setErrorType(3);
            mDownloadInfo.setErrorInfo(
                    "The download bytes is incorrect when start download! CurrentBytes:"
                            + mDownloadInfo.getCurrentBytes() + "\tTotalbytes:"
                            + getDownloadSize() + ", Dir:" + path + ", Len:"
                            + FileUtils.getSize(path),
                    Connectivity.getInstance(mContext).getCurrentApnInfo());
            mDownloadCallback.onDownloadFailed(mDownloadInfo);
            unlockDownloadId(getAppId());
            return;

        }

        LogUtils.d("start download DownloadInfo  "
                + mDownloadInfo.getAid() + "/"
                + mDownloadInfo.getCurrentBytes() + "/"
                + mDownloadInfo.getDownloadState() + "/"
                + mDownloadInfo.getAppSize() + "/"
                + mDownloadInfo.getDeltaSize());

    }

    /**
     * A running range is split for a helper only when its rangeTo minus rangeFrom is more than
     * 524,288 bytes.
     */
    public static final long HELP_OTHERS_THRESHOLD = 512 * 1024;

    /**
     * 同步当前已经下载的内容
     */
    private void syncDownloadedBytes() {
        // Callers wrap this in synchronized(mThreadInfos) because it iterates the list without its
        // own lock. For example, rows of 200,000, 150,000 and 90,000 bytes set the total to
        // 440,000.
        AnzhiDownloadThreadInfo threadInfo = null;
        long totoalCurBytes = 0;
        for (Iterator<AnzhiDownloadThreadInfo> iterator = mThreadInfos
                .iterator(); iterator.hasNext(); ) {
            threadInfo = iterator.next();
            totoalCurBytes += threadInfo.getCurrentBytes();
        }
        mDownloadInfo.setCurrentBytes(totoalCurBytes);
    }

    /**
     * 启动单独下载线程
     */
    private boolean checkAndStartThread(AnzhiDownloadThreadInfo threadInfo) {
        // Starts one new worker for the row and counts it. The result is always true.
        new AnzhiDownloadThread(mContext, threadInfo, mDownloadInfo, this,
                isSilentDownload).start();

        addCurrentThreadCount();

        return true;
    }


    /**
     * Synchronized because ++ on a volatile field is not atomic when several workers report at
     * once.
     */
    private synchronized void addCurrentThreadCount() {
        this.mCurThreadCnt++;
    }

    private synchronized void minusCurrentThreadCount() {
        this.mCurThreadCnt--;
    }

    /**
     * Returns true only when the summed bytes equal the download size. On a mismatch it logs the
     * file size and reports failure with error type 3, if a callback is set.
     */
    private boolean checkSize() {
        String path = mDownloadInfo.getApkPath();
        boolean ret = false;
        if (isOverRange) {
            ret = isOverRange;
        } else if (mDownloadInfo.getCurrentBytes() != getDownloadSize()) {
            LogUtils.e("the download bytes is incorrect! "
                    + mDownloadInfo.getCurrentBytes() + "/"
                    + getDownloadSize() + "/" + FileUtils.getSize(path));

            if (mDownloadCallback != null) {
                mDownloadInfo.setErrorType(3);
                mDownloadCallback.onDownloadFailed(mDownloadInfo);
            }

            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Time of the last overall progress report; reachRefresh throttles reports to one per
     * MIN_PROGRESS_TIME (1500 ms).
     */
    private volatile long notifyTime;
    public static final long MIN_PROGRESS_TIME = 1500;

    /**
     * First re-sums the rows. An overrun cancels the task and lets checkSize report failure.
     * Otherwise it returns true when done or more than 1500 ms have passed: with the last report
     * at 10,000 ms, a call at 11,000 gives false and one at 11,600 gives true.
     */
    private boolean reachRefresh() {
        boolean ret = false;
        synchronized (mThreadInfos) {
            syncDownloadedBytes();
        }

        if (this.mDownloadInfo.getCurrentBytes() > getDownloadSize()) {
            cancel();
            checkSize();
        } else if (this.mDownloadInfo.getCurrentBytes() == getDownloadSize()
                || System.currentTimeMillis() - this.notifyTime > MIN_PROGRESS_TIME) {
            ret = true;
        }

        return ret;
    }

    /**
     * execute the AnzhiAsyncTask Interface
     */
    public boolean execute() {
        // The status is read and moved from PENDING to RUNNING under the lock, so only one caller
        // proceeds. Only that PENDING path returns true; a cancelled task just runs the done
        // callback.
        boolean res = false;
        final Status status;
        synchronized (this) {
            status = mStatus;
            if (status == Status.PENDING) {
                mStatus = Status.RUNNING;
            }
        }
        switch (status) {
            case PENDING:
                doInBackground();
                res = true;
                break;
            case RUNNING:
                LogUtils.e("Cannot execute task: the task is already running.");
                break;
            case FINISHED:
                LogUtils.e("Cannot execute task: the task has already been executed "
                        + "(a task can be executed only once)");
                break;
            case CANCELLED:
                onCancelledInBackground();
                break;
        }

        return res;
    }

    /**
     * do in background run it
     */
    @Override
    protected Void doInBackground() {
        run();
        return null;
    }

    @Override
    protected void onDoneInBackground(Void result) {
        // Forwards to the async callback only when one was set.
        if (mCb != null) {
            mCb.onDoneInBackground();
        }
    }

    protected void onCancelledInBackground() {
        onDoneInBackground(null);
    }

    public boolean match(Object... mParams) {
        // Needs a Long as the first argument. For app id 42, match(42L) is true, while an Integer
        // 42 fails the instanceof check.
        return mParams != null && mParams.length > 0
                && mParams[0] instanceof Long
                && ((Long) mParams[0]).longValue() == mDownloadInfo.getAid();
    }

    public void cancel() {
        // Marks the base task cancelled first, then releases the lock. A failure while unlocking
        // is logged rather than thrown.
        synchronized (this) {
            super.cancel();
        }

        try {
            if (mDownloadInfo != null) {
                unlockDownloadId(mDownloadInfo.getAid());
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public boolean shouldCancel() {
        // Uses the same monitor as cancel(), so a cancel made on another thread is seen here.
        synchronized (this) {
            boolean ret = false;
            if (this.mStatus == Status.CANCELLED) {
                ret = true;
                LogUtils.w(mDownloadInfo.getAid() + "shouldCancel mStatus "
                        + this.mStatus);
            }

            return ret;
        }
    }

    /**
     * start tracking the download speed
     */
    public void startTrackingSpeed() {
        // Several workers may call this at once. Locking the info lets only the first one start
        // the timers.
        synchronized (mDownloadInfo) {
            if (!mDownloadInfo.isTrackingSpeed()) {
                mDownloadInfo.startDownload();
                mDownloadInfo.startCurrentDownload();
            }
        }
    }

    /**
     * thread download start callback
     *
     * @param dInfo
     */
    public void onDownloadStart(AnzhiDownloadThreadInfo dInfo) {
        // Marks the row running in memory and in the thread table.
        synchronized (this.mThreadInfos) {
            dInfo.setState(1);
        }

        AnzhiTableDownloadThread.getInstance(mContext).updateState(dInfo);
    }

    /**
     * thread download progressed callback
     *
     * @param dInfo
     */
    public void onDownloadProgressed(AnzhiDownloadThreadInfo dInfo) {
        // The database write and the overall progress report happen only when reachRefresh allows,
        // so table updates are throttled too. A download state of 2 on the shared info cancels the
        // whole task.
        dInfo.setState(1);

        if (reachRefresh()) {
            if (AnzhiTableDownloadThread.getInstance(mContext).updateProgress(dInfo,
                    false) < 1) {
                LogUtils.w(" thread table update process failed! " + dInfo);
            }
            notifyTime = System.currentTimeMillis();

            mDownloadCallback.onDownloadProgressed(mDownloadInfo);
        }

        if (mDownloadInfo.getDownloadState() == 2) {
            LogUtils.e("download state is waiting,canceled! " + this);
            cancel();
        }
    }

    /**
     * if thread download complete now,so will check and help others download
     */
    public boolean checkAndHelpOthers(AnzhiDownloadThread threadTask) {
        // Chooses the next range for a free worker. The queue head comes first. Otherwise it scans
        // the rows, restarting or queueing failed rows (state 4) and picking the running row with
        // the largest rangeTo minus rangeFrom to split. It returns true when a range was started.
        long reqDownloadBytes = 0;
        AnzhiDownloadThreadInfo tohelpThread = null;
        AnzhiDownloadThreadInfo threadInfo = null;
        AnzhiDownloadThreadInfo cur = null;
        boolean isQueueThread = false;

        // Serializes selection between workers finishing at the same time, using the same monitor
        // as addCurrentThreadCount.
        synchronized (this) {
            if ((tohelpThread = mDownloadThreadQueue.poll()) == null) {//将节点"移除",并返回此双端队列的头，如果此双端队列为空，则返回 null
                for (Iterator<AnzhiDownloadThreadInfo> iterator = mThreadInfos
                        .iterator(); iterator.hasNext(); ) {
                    cur = iterator.next();
                    if (cur.getState() == 1) {
                        // 找正在下载中数据最多的下线程进行分摊
                        LogUtils.d(cur + " require download "
                                + (cur.getRangeTo() - cur.getRangeFrom())
                                + ", totoal " + cur.getThreadSize());
                        if (reqDownloadBytes < (cur.getRangeTo() - cur
                                .getRangeFrom())) {
                            reqDownloadBytes = cur.getRangeTo()
                                    - cur.getRangeFrom();
                            tohelpThread = cur;
                        }
                    } else if (cur.getState() == 4) {// 找到下载失败的线程操作
                        if (mMaxThreadCnt > mCurThreadCnt) {// 如果未达到最大执行数，则先执行
                            cur.setState(1);
                            checkAndStartThread(cur);
                        } else {
                            mDownloadThreadQueue.offer(cur);
                        }
                    }
                }
            } else {
                isQueueThread = true;
                LogUtils.d("Get the threadinfo [" + tohelpThread
                        + "] from queue, start to download!");
            }

            // The second poll picks up failed rows that the scan above has just queued when no
            // running row was found.
            if (tohelpThread == null) {
                if ((tohelpThread = mDownloadThreadQueue.poll()) != null) {
                    isQueueThread = true;
                    LogUtils.d("Get the failed threadinfo ["
                            + tohelpThread + "] from queue, start to download!");
                }
            } else {
                LogUtils.d("Prepare help the downloading threadinfo [" + tohelpThread
                        + "] !");
            }

            if (tohelpThread != null) {
                boolean isHelpDownloading = false;
                if (!isQueueThread) {
                    // For example, a helped row from 1,000,000 to 2,000,000 has 1,000,000 left.
                    // The new row then takes 1,500,000..2,000,000 (500,001 bytes), and the helped
                    // row is asked to end at 1,499,999.
                    reqDownloadBytes = tohelpThread.getRangeTo()
                            - tohelpThread.getRangeFrom();// 还剩了多少
                    if (tohelpThread.getState() == 1
                            && reqDownloadBytes > HELP_OTHERS_THRESHOLD) {
                        // 取一半储存到新threadinfo中，继续下载，两的size之和不变
                        isHelpDownloading = true;
                        threadInfo = new AnzhiDownloadThreadInfo();
                        threadInfo.setAid(this.mDownloadInfo.getAid());
                        // The new row is numbered by the current list size.
                        threadInfo.setThreadId(mThreadInfos.size());
                        threadInfo.setCurrentBytes(0);

                        threadInfo.setRangeFrom(tohelpThread.getRangeTo()
                                - (reqDownloadBytes / 2));
                        threadInfo.setRangeTo(tohelpThread.getRangeTo());
                        threadInfo.setThreadSize(threadInfo.getRangeTo()
                                - threadInfo.getRangeFrom() + 1);

                        // The row joins the in-memory list only when the database insert reports a
                        // positive result.
                        if (AnzhiTableDownloadThread.getInstance(mContext).add(threadInfo) > 0) {
                            synchronized (mThreadInfos) {
                                mThreadInfos.add(threadInfo);
                            }
                        } else {
                            threadInfo = null;
                            LogUtils.e("Add help thread info failed!");
                        }
                    }
                } else {
                    threadInfo = tohelpThread;
                }

                if (threadInfo != null) {
                    if (isHelpDownloading) {// 把正在下载的range 重新赋值
                        synchronized (mThreadInfos) {
                            // When the helped row refuses to shrink, the new row is dropped so the
                            // two ranges do not overlap.
                            if (tohelpThread.updateRangeInfoForHelped(threadInfo
                                    .getRangeFrom() - 1, threadInfo.getThreadSize())) {
                                // 更新数据库
                                AnzhiTableDownloadThread.getInstance(mContext)
                                        .updateProgress(tohelpThread, false);
                            } else {
                                mThreadInfos.remove(threadInfo);
                                threadInfo = null;
                            }
                        }

                        LogUtils.d(" tohelpThread [" + tohelpThread
                                + "] setRangeToChanged true!");
                    }
                } else {
                    LogUtils.e("Do not reach help-thread-threshold("
                            + reqDownloadBytes + "), end!");
                }
            }
        }

        // The worker starts outside the synchronized(this) block, so the monitor is not held while
        // it runs.
        if (threadInfo != null) {
            LogUtils.d("Start help-thread with threadinfo [" + threadInfo
                    + "]!");
            threadInfo.setState(1);
            // From run() the argument is null, so a new worker is started and counted. Otherwise
            // the finishing worker is reused on its own thread, its slot stays counted, and
            // onDownloadComplete skips the decrement.
            if (threadTask == null) {
                checkAndStartThread(threadInfo);
            } else {
                threadTask.updateThreadInfo(threadInfo);
                threadTask.run();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * a single thread finished downloading
     */
    public void onDownloadComplete(AnzhiDownloadThreadInfo dInfo, AnzhiDownloadThread downloadThread) {
        // Marks the row done and persists it, then tries to reuse the worker. If no range is
        // found, it decrements the count and returns while any row is still running. The last
        // finisher verifies the total size, records speed and network info, reports completion
        // unless cancelled, and releases the lock.
        synchronized (this.mThreadInfos) {
            dInfo.setState(5);
        }

        AnzhiTableDownloadThread.getInstance(mContext).updateProgress(dInfo, true);
        LogUtils.e(dInfo.getThreadId() + " download Completed!");
        if (!checkAndHelpOthers(downloadThread)) {// do not help others,so must minus 1
            minusCurrentThreadCount();

            synchronized (mThreadInfos) {
                for (Iterator<AnzhiDownloadThreadInfo> iterator = mThreadInfos
                        .iterator(); iterator.hasNext(); ) {
                    AnzhiDownloadThreadInfo cur = iterator.next();
                    if (cur.getState() == 1) {
                        // 还有线程正在下载中
                        return;
                    }
                }
            }
            // if all threads download complete ,so download complete
            if (!checkSize()) {
                // checkSize has already reported the failure, so only the lock is released here.
                unlockDownloadId(getAppId());
            } else {
                mDownloadInfo.endDownload();
                String speed = mDownloadInfo.getSpeed();
                mDownloadInfo.setConInfo(Connectivity.getInstance(mContext)
                        .getCurrentNetTypeName(), speed, Connectivity
                        .getInstance(mContext)
                        .getCurrentApnInfo());
                LogUtils.e(mDownloadInfo.getAppName() + " download speed:"
                        + speed);
                if (mDownloadCallback != null) {
                    if (!shouldCancel()) {
                        mDownloadCallback.onDownloadComplete(mDownloadInfo);
                    } else {
                        LogUtils.e(Process.myTid() + " completed but canceled");
                    }
                }
                unlockDownloadId(getAppId());
            }
        }
    }

    /**
     * a single thread download failed callback
     */
    public void onDownloadFailed(AnzhiDownloadThreadInfo dInfo, boolean force) {
        // Marks the row failed and returns while any row is still running. This leaves the overall
        // failure report to the last worker to stop, which ends the timing, notifies the callback
        // and releases the lock.
        minusCurrentThreadCount();
        boolean hasDownloading = false;

        synchronized (this.mThreadInfos) {
            dInfo.setState(4);

            for (Iterator<AnzhiDownloadThreadInfo> iterator = mThreadInfos
                    .iterator(); iterator.hasNext(); ) {
                AnzhiDownloadThreadInfo cur = iterator.next();
                if (cur.getState() == 1) {
                    return;
                }
            }
        }

        if (force) {
            if (hasDownloading) {
                isForceDownloadFailed = true;
                cancel();
            }
        } else if (hasDownloading) {
            return;
        }

        mDownloadInfo.endDownload();
        mDownloadCallback.onDownloadFailed(mDownloadInfo);
        unlockDownloadId(getAppId());
    }

    /**
     * only a thread download suspended,the return callback
     *
     * @param dInfo
     */
    public void onDownloadSuspended(AnzhiDownloadThreadInfo dInfo) {
        // Decrements the count, persists progress and marks the row stopped. The last worker to
        // stop ends the timing, re-sums the bytes, sends a progress update and then the suspended
        // event, and releases the lock.
        minusCurrentThreadCount();
        AnzhiTableDownloadThread.getInstance(mContext).updateProgress(dInfo, false);

        synchronized (this.mThreadInfos) {
            dInfo.setState(0);

            for (Iterator<AnzhiDownloadThreadInfo> iterator = mThreadInfos
                    .iterator(); iterator.hasNext(); ) {
                AnzhiDownloadThreadInfo cur = iterator.next();
                if (cur.getState() == 1) {
                    return;
                }
            }
        }

        mDownloadInfo.endDownload();
        synchronized (mThreadInfos) {
            syncDownloadedBytes();
        }
        // 更新下载状态回调
        mDownloadCallback.onDownloadProgressed(mDownloadInfo);
        mDownloadCallback.onDownloadSuspended(mDownloadInfo);
        unlockDownloadId(getAppId());

    }

    public void onCanceled(AnzhiDownloadThreadInfo dInfo) {
        // Persists the stopped row while holding the list lock. The last worker to stop reports
        // failure when isForceDownloadFailed is set. Otherwise it sends progress on a clone with
        // download state 3, leaving the shared info's own state untouched.
        minusCurrentThreadCount();
        synchronized (this.mThreadInfos) {
            LogUtils.w("caceled thread "
                    + dInfo);

            dInfo.setState(0);

            AnzhiTableDownloadThread.getInstance(mContext).updateProgress(dInfo, true);

            for (Iterator<AnzhiDownloadThreadInfo> iterator = mThreadInfos
                    .iterator(); iterator.hasNext(); ) {
                AnzhiDownloadThreadInfo cur = iterator.next();
                if (cur.getState() == 1) {
                    LogUtils.w("unCanceled thread "
                            + cur
                            + " state " + cur.getState());
                    return;
                }
            }

            syncDownloadedBytes();
        }

        mDownloadInfo.endDownload();
        if (isForceDownloadFailed) {
            mDownloadCallback.onDownloadFailed(mDownloadInfo);
        } else {
            AnzhiDownloadInfo tmp = mDownloadInfo.clone();
            tmp.setDownloadState(3);
            mDownloadCallback.onDownloadProgressed(tmp);
        }

        unlockDownloadId(dInfo.getAid());

        LogUtils.i("canceled download DownloadInfo  "
                + mDownloadInfo.getAid() + "/"
                + mDownloadInfo.getCurrentBytes() + "/"
                + mDownloadInfo.getDownloadState() + "/"
                + mDownloadInfo.getAppSize() + "/"
                + mDownloadInfo.getDeltaSize() + "/"
                + isForceDownloadFailed);
    }

    /**
     * run() and the final-report paths call this without a null check, so it must be set before
     * the task runs.
     */
    private DownloadCallback mDownloadCallback;

    /**
     * Overall events for the whole download. Each receives the shared info object, except the
     * cancel progress, which gets a clone.
     */
    public static interface DownloadCallback {

        public void onDownloadStart(AnzhiDownloadInfo dInfo);

        public void onDownloadProgressed(AnzhiDownloadInfo dInfo);

        public void onDownloadSuspended(AnzhiDownloadInfo dInfo);

        public void onDownloadComplete(AnzhiDownloadInfo dInfo);

        public void onDownloadFailed(AnzhiDownloadInfo dInfo);

    }

    // 备用下载域名列表，用于替换下载地址的域名
    static class BackUpUrl {
        /**
         * Domains from the download config. May be null, which nextUrl treats as no backups.
         */
        String[] mData;
        /**
         * Starts at -1 so that the first nextUrl call uses index 0.
         */
        int mCurrentIndex = -1;

        BackUpUrl(Context context) {
            mData = AnzhiDownloadConfig.getDownloadDomains();
        }

        /**
         * Cycles through the domains in order. With three domains, successive calls use indexes 0,
         * 1, 2, 0 and so on. A null list returns the URL unchanged.
         */
        String nextUrl(String downloadUrl) {
            if (mData != null) {
                if (mCurrentIndex < mData.length - 1) {
                    mCurrentIndex += 1;
                } else {
                    mCurrentIndex = 0;
                }

                String curDomain = mData[mCurrentIndex];
                // exchange the domain
                downloadUrl = replaceDomain(downloadUrl, curDomain);
            }

            return downloadUrl;
        }

        public String getHttpsUrl(String downloadUrl) {
            String httpsDomain = null;
            for (String domain : mData) {
                if (domain != null && domain.startsWith("https://")) {
                    httpsDomain = domain;
                    break;
                }
            }

            if (httpsDomain != null) {
                downloadUrl = replaceDomain(downloadUrl, httpsDomain);
            } else {
                downloadUrl = "";
            }

            return downloadUrl;
        }

        String replaceDomain(String sourUrl, String newDomain) {
            if (!StringUtils.isEmpty(sourUrl) && !StringUtils.isEmpty(newDomain)
                    && newDomain.indexOf('.') >= 0) {
                int startIndex = sourUrl.indexOf("://");
                startIndex += 3;
                int secondIndex = sourUrl.indexOf('/', startIndex);

                if (startIndex >= 0 && secondIndex >= 0) {
                    sourUrl = newDomain + sourUrl.substring(secondIndex);
                }
            }

            return sourUrl;
        }
    }

    /**
     * Unchecked, so it passes through code without throws clauses. The status code stays 0 with
     * the message-only constructor.
     */
    static class BadStatusCodeException extends RuntimeException {
        int code;

        BadStatusCodeException(String msg) {
            super(msg);
        }

        BadStatusCodeException(String msg, int code) {
            super(msg);
            this.code = code;
        }

    }

    /**
     * Writes one range of the target file, starting at a given byte offset.
     */
    static class NewTempFile {
        private RandomAccessFile fos = null;

        /**
         * Creates the file if it is absent, opens it read-write and seeks to the range start.
         * Seeking past the current end is allowed, and the first write there extends the file.
         */
        void openTemp(long start, String apkPath) throws IOException {
            this.fos = getRandomAccessFile(apkPath);
            if (fos == null) {
                throw new IOException();
            } else {
                this.fos.seek(start);
            }
        }

        /**
         * An IOException is only logged and null is returned, which openTemp turns into its own
         * IOException.
         */
        private RandomAccessFile getRandomAccessFile(String filePath) {
            RandomAccessFile randomFile = null;
            File f = new File(filePath);
            try {
                f.createNewFile();
                randomFile = new RandomAccessFile(f, "rw");
            } catch (IOException e1) {
                LogUtils.e(e1);
            }
            return randomFile;
        }

        /**
         * openTemp must have succeeded first. It writes the first bytesRead bytes of the buffer at
         * the current position, which then moves forward.
         */
        void write2Tmp(byte[] buffer, int bytesRead) throws IOException {
            this.fos.write(buffer, 0, bytesRead);
        }

        /**
         * Closes the file and clears the field, so a second call does nothing.
         */
        void writeDone() throws IOException {
            if (this.fos != null) {
                this.fos.close();
                this.fos = null;
            }
        }
    }

    /**
     * Base worker count before the device level is subtracted. The WAP count below replaces it on
     * WAP networks.
     */
    public static final int DOWNLOAD_THREAD_COUNT = 5;

    public static final int WAP_DOWNLOAD_THREAD_COUNT = 3;


    /**
     * A remainder at or below 524,288 bytes is downloaded as a single range.
     */
    public static final long MUTI_DOWNLOAD_THRESHOLD = 512 * 1024;

    public static final int TIMEOUT_RETRIED_TIMES = 1000;

    public static final int RETRIED_TIME = 10;

    public static final String DOWNLOAD_CREATE_FOLDER_ERROR = "CFE";

    public static final int BUFFER_SIZE = 1024 * 6;
}
