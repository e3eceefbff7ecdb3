/*
 * Coordinates APK downloads for apps, the host package and a plugin (negative ids) as a
 * process-wide singleton. It keeps an in-memory cache of records, mirrored by a database table,
 * and moves each record through numeric states. Entry points such as download, pause, resume and
 * delete pre-update the cache, then queue a runnable keyed by aid on the control executor; that
 * runnable writes the table, confirms the cache and notifies observers. prepareDownload creates
 * the file, fetches a URL when none is stored and starts a service. The running download reports
 * back through the callback methods, which finish, patch, install or fail the record and start the
 * next waiting one.
 */
package com.priravan.download.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.priravan.common.async.SendProtocolTaskExecutor;
import com.priravan.common.async.UnimportantTaskExecutor;
import com.priravan.common.net.Connectivity;
import com.priravan.common.util.FileUtils;
import com.priravan.common.util.LogUtils;
import com.priravan.common.util.MD5;
import com.priravan.common.util.StringUtils;
import com.priravan.common.util.SystemUtils;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.market.util.BSDiff;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.usercenter.single.sdk.market.protocol.AppUpdateProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.PluginUpdateProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.PostAppDownloadStateProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.ReqDownloadProtocol;
import com.priravan.usercenter.single.sdk.market.protocol.ReqMultipartProtocol;
import com.priravan.usercenter.single.sdk.util.AzSDKParameter;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Receives the results of running downloads through the DownloadCallback methods near the end of
 * the class. Those callbacks are where a record leaves the active state and where the next waiting
 * record is started.
 */
public class AnzhiDownloadManager implements AnzhiMutiThreadDownloadTask.DownloadCallback {

    /**
     * Named results that match the literals used elsewhere: addDownloadingId returns 0 for an aid
     * already active, -1 when both active slots are taken and 1 when added, and
     * removeDownloadingId returns 0 or 1. The methods compare against the literals, not these
     * constants.
     */
    private static final int ADD_DUPLICATED = 0;
    private static final int ADD_FULL = -1;
    private static final int ADD_OK = 1;
    private static final int REMOVE_NOT_EXIST = 0;
    private static final int REMOVE_OK = 1;

    /**
     * Single shared instance created lazily by getInstance. The constructor is also public, so a
     * manager constructed directly would have its own cache, slot list and looper thread.
     */
    private static AnzhiDownloadManager sInstance;

    /**
     * Context used for the package manager, the cache directory, toasts, starting the download
     * service and launching the installer. doInstallApk adds FLAG_ACTIVITY_NEW_TASK when this
     * context is not an Activity.
     */
    private Context mContext;

    /**
     * Handler bound to the looper thread started in the constructor. It stays null until that
     * thread has run, and showToast drops messages while it is null.
     */
    private Handler mHandler;

    /**
     * Listener for record lifecycle changes. The notify methods copy the observer list, then call
     * the listener synchronously on the caller's thread, for example inside a control-executor
     * runnable or a download callback. An observer that touches the UI must therefore post that
     * work itself.
     */
    public interface DownloadObserver {
        public void onDownloadCreated(AnzhiDownloadInfo info);

        public void onDownloadStateChanged(AnzhiDownloadInfo info, int newState);

        public void onDownloadProgressed(AnzhiDownloadInfo dInfo,
                                         long currentBytes, long totalBytes);

        public void onDownloadDeleted(AnzhiDownloadInfo dInfo);
    }

    public interface DownloadCheckListener {
        public void onChecked(long appId);
    }

    /**
     * Listener for installs and removals of packages. notifyPackageAdd and notifyPackageRemoved
     * call it while holding the observer list's monitor.
     */
    public interface PackageObserver {
        public void onPackageAdd(PackageInfo pkgInfo, boolean isUpdate);

        public void onPackageRemoved(String pkgName, boolean isUpdate);
    }

    /**
     * Lazy creation is synchronized, so concurrent first callers share one instance. The context
     * passed on the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized AnzhiDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnzhiDownloadManager(context);
        }
        return sInstance;
    }

    /**
     * Whether the cache has been loaded from the table. initDownloadsCache reads and writes it
     * under mDownloadsCacheInitedLock, and clearDownloadsCacheInner clears it.
     */
    private Boolean mDownloadsCacheInited;

    /**
     * 线程锁,默认是没有线程锁的
     */
    private AtomicBoolean isCheckDownLocked = new AtomicBoolean(false);

    /**
     * Creates empty cache structures and starts the toast looper thread. Nothing is read from the
     * table here; the first getDownloadInfo or getAllDownloadInfos call loads it.
     */
    public AnzhiDownloadManager(Context context) {
        this.mContext = context;
        mDownloadsCacheInited = false;
        // The list and the two maps are synchronized per operation. Multi-step changes to them are
        // additionally guarded by mDownloadsCacheInitedLock in the add, remove and update helpers.
        mDownloadInfos = new Vector<AnzhiDownloadInfo>();
        mMapAid2DownloadInfo = new Hashtable<Long, AnzhiDownloadInfo>();
        mMapPkg2DownloadInfo = new Hashtable<String, AnzhiDownloadInfo>();
        mAsyncAddedDownloads = new HashSet<AnzhiDownloadInfo>();
        mAsyncUpdatedDownloads = new HashSet<AnzhiDownloadInfo>();
        mAsyncDeletedDownloads = new HashSet<AnzhiDownloadInfo>();
        mDownloadObs = new LinkedList<AnzhiDownloadManager.DownloadObserver>();
        mDownloadingTasks = new ArrayList<Long>();
        mFutureDownloadTasks = new ArrayList<Long>();
        mPackageObs = new ArrayList<AnzhiDownloadManager.PackageObserver>();
        // Because the looper thread is started here, mHandler is assigned asynchronously, shortly
        // after construction.
        new MyThreadHandler().start();
    }

    /**
     * Returns the live list rather than a copy. pauseDownloadInner appends aids whose running task
     * did not cancel at once, and callers that read or clear it share that list without its own
     * locking.
     */
    public List<Long> getFutureDownloadTasks() {
        return mFutureDownloadTasks;
    }

    /**
     * Entry point for a user request. It rejects incomplete app data, then chooses a new download,
     * a resume, a retry or a plugin re-check according to the cached state of the same aid. States
     * with no branch below, such as 1, 2 or 5 for a positive aid, leave the request without
     * effect.
     */
    public void download(AnzhiAppInfo app) {
        if (app == null) {
            return;
        }

        // Rejects only when a URL is present, the aid is positive and some other required field is
        // missing. For example, aid 42 with a URL but versionCode 0 is rejected, while an app
        // without a URL or with a negative aid skips this check.
        if (!StringUtils.isEmpty(app.getGameDownloadUrl())
                && app.getAid() > 0
                && (StringUtils.isEmpty(app.getGameIcon())
                || StringUtils.isEmpty(app.getPackageName())
                || app.getAppSize() == 0 || app.getAppVersionCode() == 0)) {
            LogUtils.e("down url " + app.getGameDownloadUrl()
                    + "icon url " + app.getGameIcon() + "page " +
                    app.getPackageName() + "size  " + app.getAppSize()
                    + "version  " + app.getAppVersionCode());
            LogUtils.e(new Exception("缺少下载所需参数"));
            return;
        }

        // Built from the app only to obtain the aid for the cache lookup; newDownload creates the
        // record that is actually stored.
        AnzhiDownloadInfo dInfo = AnzhiDownloadInfo.from(app);

        AnzhiDownloadInfo checkAndDownload = getDownloadInfo(dInfo.getAid());
        LogUtils.i("checkAndDownload " + checkAndDownload);

        // A missing cache entry is represented as a null state, so the comparisons below never
        // unbox a null Integer.
        Integer downloadState = null;
        if (checkAndDownload == null) {
            downloadState = null;
        } else {
            downloadState = checkAndDownload.getDownloadState();
        }
        LogUtils.i("downloadState " + downloadState);
        // A null state means no record exists, so a new download is checked against the full app
        // size and then created.
        if (downloadState == null) { // 执行新的下载
            checkAndNewDownload(app);
        } else if (3 == downloadState) {
            // State 3 is resumed, states 4 and 10 are retried, and state 5 for a negative aid is
            // re-checked. The resume and retry paths run a storage check against the bytes still
            // left before acting.
            checkAndResumeDownload(app.getAid());
        } else if (4 == downloadState
                || 10 == downloadState) {
            checkAndRetryDownload(app.getAid());
        } else if (5 == downloadState
                && app.getAid() < 0) {
            // 特殊逻辑检测插件是否存在
            if (FileUtils.exists(checkAndDownload.getApkPath())) {
                // The plugin file is still present, so the finished state is announced to
                // observers again instead of downloading.
                notifyDownloadStateChanged(checkAndDownload, 5);
            } else {
                // The plugin file is gone, so the table row, its thread rows, the cache entry, the
                // slot and both file variants are removed and the request is replayed. Nothing is
                // replayed if no table row was removed.
                int rows = getDownloadTable().remove("aid", app.getAid());
                if (rows > 0) {
                    AnzhiTableDownloadThread.getInstance(mContext)
                            .removeByAid(app.getAid());
                    removeDownloadInfo(checkAndDownload, true);
                    removeDownloadingId(app.getAid());
                    deleteDownloadFile(checkAndDownload.getApkPath());
                    // The replay runs on the caller's thread and reaches the new-download branch,
                    // because the cached record is gone; it therefore recurses at most once.
                    download(app);
                }
            }
        }

    }

    /**
     * Runs the storage check with the app's full size. Only if enough space is reported does it
     * create the download, synchronously on the caller's thread.
     */
    private void checkAndNewDownload(final AnzhiAppInfo info) {
        if (info == null) {
            return;
        }
        downloadCheck(info, new Runnable() {
            @Override
            public void run() {
                newDownload(info);
            }
        });
    }

    /**
     * Resume requested from download(); failure paths show toasts.
     */
    private void checkAndResumeDownload(long aid) {
        checkAndResumeDownload(aid, true);
    }

    /**
     * The space check uses the bytes still to download rather than the full size. The record is
     * looked up again inside the runnable, so a record deleted meanwhile is skipped.
     */
    public void checkAndResumeDownload(final long appId, final boolean showToast) {
        final AnzhiDownloadInfo info = getDownloadInfo(appId);
        if (info != null) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    AnzhiDownloadInfo resumeInfo = getDownloadInfo(appId);
                    if (resumeInfo != null) {
                        resumeInfo.setErrorType(-1);// 已删除错误码以便申请新的url
                        resumeDownloadInner(resumeInfo, showToast);
                    }
                    // Cleared whether or not the record still existed, so this flag does not stay
                    // set after the step.
                    isCheckDownLocked.set(false);
                }
            };
            // Example: a 100 MB app with 70 MB left is checked against 70 MB of free space. If the
            // check fails, the runnable never runs and the record keeps its current state.
            downloadCheckStep4(info.getLeftBytes(), run);
        }
    }

    /**
     * Moves a suspended (state 3) record back to active or waiting. It refuses while another
     * control step holds the aid's lock. It returns true when it queued the work, not when the
     * download has started.
     */
    private boolean resumeDownloadInner(AnzhiDownloadInfo dInfo, boolean showToast) {
        boolean result = false;
        if (dInfo == null) {
            return result;
        }
        if (isLock(dInfo.getAid())) {
            LogUtils.w("aid " + dInfo.getAid() + " is locked!!");
            return result;
        }

        final AnzhiDownloadInfo dInfoRef4Resume = dInfo;
        // Only state 3 is resumed; any other state returns false without changes.
        final int dlState = dInfoRef4Resume.getDownloadState();
        if (3 == dlState) {
            // Claims one of the active slots. 0 means the aid already holds a slot and nothing is
            // done, 1 means it got a slot, and -1 means both slots are busy and the record waits.
            int added = addDownloadingId(dInfoRef4Resume.getAid());
            if (added == 0) {
                // may already be added
                return result;
            }

            // State 1 for a record that got a slot, state 2 for one that must wait;
            // startNextDownload later promotes waiting records.
            final int finalState = (added == 1) ? 1 : 2;

            // The cache is pre-updated before the table write, so readers see the new state
            // immediately. The change stays marked as pending until the runnable confirms it.
            updateDownloadState(dInfoRef4Resume, finalState, true, false);

            // Queued with the aid as key. The per-aid lock taken inside makes isLock report true
            // while the table is written and prepareDownload runs, so pause, delete and resume
            // requests for this aid are refused meanwhile.
            AnzhiDownloadControlTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    lockDownloadCtrl(dInfoRef4Resume.getAid());
                    updateDownloadState(dInfoRef4Resume, finalState, true,
                            false);
                    // Persists the new state by aid. A negative row count is treated as failure;
                    // zero rows still counts as success.
                    int rows = getDownloadTable().set(
                            "download_state",
                            finalState, "aid",
                            dInfoRef4Resume.getAid());
                    // On success the pending flag is cleared and observers are told.
                    // prepareDownload then runs with isNew false, so the existing partial file and
                    // URL are reused.
                    if (rows >= 0) {
                        updateDownloadState(dInfoRef4Resume, finalState, true,
                                true);
                        notifyDownloadStateChanged(dInfoRef4Resume, finalState);
                        // start download
                        prepareDownload(dInfoRef4Resume, false);
                    } else {
                        // Failure releases the slot so another record can run; the cache keeps the
                        // pre-updated state.
                        removeDownloadingId(dInfoRef4Resume.getAid());
                    }
                    // Unlocked only after prepareDownload returns, so the lock also covers any URL
                    // request it makes.
                    unlockDownloadCtrl(dInfoRef4Resume.getAid());
                }
            }, dInfoRef4Resume.getAid());

            result = true;
        }
        return result;
    }

    /**
     * Retries a failed record (state 4 or 10) after checking free space against the bytes left;
     * the record is looked up again inside the runnable.
     */
    private void checkAndRetryDownload(long aid) {
        final AnzhiDownloadInfo info = getDownloadInfo(aid);
        if (info != null) {
            final long appId = aid;
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    AnzhiDownloadInfo retryInfo = getDownloadInfo(appId);
                    retryDownloadInner(retryInfo);
                }
            };
            downloadCheckStep4(info.getLeftBytes(), run);
        }
    }

    /**
     * Retries without the storage check. Returns false when the aid is unknown or the record is
     * not in a retryable state.
     */
    public boolean retryDownload(long appId) {
        return retryDownloadInner(getDownloadInfo(appId));
    }

    /**
     * Handles the slot and state like the resume path, but calls prepareDownload with isNew true.
     * That creates a fresh empty file, discarding earlier progress in the file, and requests a URL
     * again when none is stored.
     */
    private boolean retryDownloadInner(AnzhiDownloadInfo dInfo) {
        boolean result = false;
        if (dInfo == null) {
            return result;
        }

        final AnzhiDownloadInfo dInfoRef4Resume = dInfo;
        final int dlState = dInfoRef4Resume.getDownloadState();
        // Only states 4 and 10 are retryable here.
        if (4 == dlState
                || 10 == dlState) {
            int added = addDownloadingId(dInfoRef4Resume.getAid());
            if (added == 0) {
                // may already be added
                return result;
            }

            final int finalState = (added == 1) ? 1 : 2;

            updateDownloadState(dInfoRef4Resume, finalState, true, false);

            AnzhiDownloadControlTaskExecutor.execute(new Runnable(){
                @Override
                public void run() {
                    int rows = getDownloadTable().set(
                            "download_state",
                            finalState, "aid",
                            dInfoRef4Resume.getAid());
                    if (rows >= 0) {
                        updateDownloadState(dInfoRef4Resume, finalState, true,
                                true);
                        notifyDownloadStateChanged(dInfoRef4Resume, finalState);
                        // start download
                        prepareDownload(dInfoRef4Resume, true);
                    } else {
                        removeDownloadingId(dInfoRef4Resume.getAid());
                    }
                }
            }, dInfoRef4Resume.getAid());

            result = true;
        }
        return result;
    }

    /**
     * Creates a record from the app, reserves a slot, inserts the record into the cache as pending
     * and queues the table insert. Returns false only for null input or an aid that is already
     * active; a record that must wait is still created, in state 2.
     */
    public boolean newDownload(AnzhiAppInfo app) {
        boolean result = false;
        if (app == null) {
            return result;
        }

        // Initialize
        boolean isNew = true;
        final AnzhiDownloadInfo dInfo = AnzhiDownloadInfo.from(app);
        // The slot is reserved before the cache insert, so two quick calls for the same aid cannot
        // both get past this point.
        int added = addDownloadingId(app.getAid());
        LogUtils.e("added " + added);
        // Zero means the aid already holds a slot; no record is created.
        if (added == 0) {
            // may already be added
            return result;
        }

        // Only 1 or -1 reaches this point, so a waiting record is stored with state 2 and holds no
        // slot.
        boolean shouldWait = added == 1 ? false : true;// 0:skip,1:new,-1:wait
        // Example: aid 42 and package com.example.app give <download dir>/42_com.example.app.apk.
        // The file is written as ...apk.go until renameDownloadedFile strips the suffix.
        String filePath = getDownloadedPath(dInfo.getAid(), dInfo.getPackageName());
        filePath = getDownloadingPath(filePath);
        // The record's path carries the .go suffix from the start; checkAlreadyDownloaded in
        // prepareDownload checks the final name separately.
        dInfo.setApkPath(filePath);
        if (shouldWait) {
            dInfo.setDownloadState(2);
        } else {
            dInfo.setDownloadState(1);
        }

        // Pre-insert: the record is visible to getDownloadInfo at once and stays in the
        // pending-add set until the table insert succeeds.
        addDownloadInfo(dInfo, false);
        final boolean isNewTask = isNew;

        AnzhiDownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If the insert fails, the slot is released but the pending cache entry remains.
                long rows = getDownloadTable().add(dInfo);
                if (rows >= 0) {
                    // Confirms the pre-inserted entry. Because it is the same object, this mainly
                    // removes it from the pending-add set.
                    addDownloadInfo(dInfo, true);
                    notifyDownloadCreated(dInfo);
                    prepareDownload(dInfo, isNewTask);
                } else {
                    removeDownloadingId(dInfo.getAid());
                }
            }
        }, dInfo.getAid());

        // True means the insert was queued, not that it succeeded.
        result = true;

        return result;
    }

    /**
     * Aids that currently hold an active slot, guarded by the list's own monitor. Waiting records
     * are not in this list, because addDownloadingId adds an aid only when it returns 1.
     */
    private List<Long> mDownloadingTasks;
    /**
     * Aids whose running task could not be cancelled when paused. They are only appended here and
     * are exposed through getFutureDownloadTasks.
     */
    private List<Long> mFutureDownloadTasks;

    /**
     * Example with slots [7, 9]: adding 7 returns 0; adding 12 returns -1 without adding; adding
     * -3 returns 1 and the list grows to three entries.
     */
    private int addDownloadingId(long id) {
        synchronized (mDownloadingTasks) {
            int result = 1;// new
            if (mDownloadingTasks.contains(id)) {
                result = 0;// skip
            } else if (mDownloadingTasks.size() >= 2 && id >= 0) {
                // Negative aids never reach this branch, so they are exempt from the two-slot
                // limit.
                result = -1;// wait
            } else {
                mDownloadingTasks.add(id);
            }
            return result;
        }
    }

    /**
     * The long argument is boxed to Long, so List.remove(Object) removes the element with that
     * value rather than an index. Returns 1 if the aid was present, else 0.
     */
    private int removeDownloadingId(long id) {
        synchronized (mDownloadingTasks) {
            int result = 0;
            if (mDownloadingTasks.remove(id)) {
                result = 1;
                LogUtils.v("Download removed, now " + mDownloadingTasks.size());
            }
            return result;
        }
    }

    /**
     * One ReentrantLock per aid, created on first use and never removed; the map itself is guarded
     * by its own monitor.
     */
    private Map<Long, ReentrantLock> mDownloadCtrlLocks = new HashMap<Long, ReentrantLock>();

    /**
     * True while any thread holds the aid's lock, including the calling thread. Entry points use
     * this to refuse an action during a control step rather than to wait for it.
     */
    public boolean isLock(long aid) {
        synchronized (mDownloadCtrlLocks) {
            boolean result = false;
            ReentrantLock lock = mDownloadCtrlLocks.get(aid);
            // A lock that exists but is currently free counts as unlocked.
            if (lock != null && lock.isLocked()) {
                result = true;
            }
            return result;
        }
    }

    /**
     * The map lookup is synchronized, but lock() is called after leaving the monitor. A thread
     * waiting for one aid therefore does not stop other aids from being locked or unlocked.
     */
    public void lockDownloadCtrl(long downloadId) {
        ReentrantLock lock;
        synchronized (mDownloadCtrlLocks) {
            lock = mDownloadCtrlLocks.get(downloadId);
            if (lock == null) {
                lock = new ReentrantLock();
                mDownloadCtrlLocks.put(downloadId, lock);
            }
        }
        lock.lock();
    }

    /**
     * Unlocking from a thread that does not hold the lock throws IllegalMonitorStateException,
     * which is logged and swallowed. An aid that was never locked is ignored.
     */
    public void unlockDownloadCtrl(long downloadId) {
        synchronized (mDownloadCtrlLocks) {
            ReentrantLock lock = mDownloadCtrlLocks.get(downloadId);
            if (lock != null) {
                try {
                    lock.unlock();
                } catch (IllegalMonitorStateException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * Promotes at most one waiting record and reports whether it started one.
     */
    private boolean startNextDownload() {
        return startNextDownload(1) == 1;
    }

    /**
     * Promotes up to limit records in state 2 to active. Each promoted record goes through the
     * same pre-update, table write, confirm, notify and prepareDownload sequence as a resume, with
     * isNew true. A limit of 0 returns 0 immediately.
     */
    private int startNextDownload(int limit) {
        int ret = 0;
        if (limit == 0) {
            return ret;
        }

        List<AnzhiDownloadInfo> dInfos = getAllDownloadInfos();

        // Walks from the tail toward the head. addDownloadInfo inserts new records at index 0, so
        // older records are tried first.
        for (int i = dInfos.size() - 1; i >= 0; i--) {
            AnzhiDownloadInfo dInfo = dInfos.get(i);
            if (dInfo != null) {
                if (dInfo.getDownloadState() != 2) {
                    continue;
                }

                // Result 0 skips an aid that already holds a slot. Result -1 stops the scan,
                // because no slot is free for any positive aid.
                int added = addDownloadingId(dInfo.getAid());
                if (added == 0) {
                    // may already be added, go on to the next download task
                    continue;
                } else if (added == -1) {
                    // cannot be added any more now
                    break;
                }
                // Only result 1 reaches this line, so finalState is always 1 here.
                final int finalState = added == 1 ? 1 : 2;

                // Example: with limit 1, a free slot and two waiting records, only the older
                // record starts, and the check below ends the loop.
                limit--;
                ret++;

                updateDownloadState(dInfo, finalState, true, false);
                AnzhiDownloadControlTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The lock is taken inside the runnable, so entry points refuse this aid
                        // only while the step actually runs.
                        lockDownloadCtrl(dInfo.getAid());
                        int rows = getDownloadTable().set(
                                "download_state",
                                finalState, "aid", dInfo.getAid());
                        if (rows >= 0) {
                            updateDownloadState(dInfo, finalState, true, true);
                            notifyDownloadStateChanged(dInfo, finalState);
                            // start download
                            prepareDownload(dInfo, true);
                        } else {
                            removeDownloadingId(dInfo.getAid());
                        }
                        unlockDownloadCtrl(dInfo.getAid());
                    }
                }, dInfo.getAid());

            }
            if (limit == 0) {
                // no more to start
                break;
            }
        } // end for

        return ret;
    }

    /**
     * Requests the multipart protocol for the record and, on HTTP 200, stores the response data as
     * the expected MD5 of the target file. Returns the HTTP code for the caller to handle.
     */
    public int postDownloadProtocol(AnzhiDownloadInfo dInfo) {
        ReqMultipartProtocol p = new ReqMultipartProtocol(mContext, dInfo.getAid(), dInfo
                .getPackageName(),
                dInfo.getAppSize(), dInfo.getIntegrateUrl(), dInfo.isUpdate(), dInfo.getAnalysisPath());
        int code = p.request();
        if (code == 200) {
            dInfo.setTargetMD5(p.getData());
        }
        return code;
    }

    /**
     * Synchronized on the manager, so only one record at a time is prepared, including its
     * blocking protocol requests. There are three paths: a matching APK already exists, a new
     * download, or a resumed one. Every failure path releases the slot and starts the next waiting
     * record. Success ends by starting the download service, unless the record waits in state 2.
     */
    private synchronized void prepareDownload(final AnzhiDownloadInfo dInfo,
                                              boolean isNew) {
        // Looks for a finished APK at the final path; a match also rewrites the record's apk path
        // to that file.
        if (checkAlreadyDownloaded(dInfo)) {
            // Already downloaded, go on to the next.
            int rows = getDownloadTable()
                    .set("aid=" + dInfo.getAid(),
                            new String[] {
                                    "download_state",
                                    "apk_path"},
                            5, dInfo.getApkPath());
            // The cache and observers change only when the table row was updated.
            if (rows >= 1) {
                updateDownloadState(dInfo, 5, true,
                        true);
                notifyDownloadStateChanged(dInfo,
                        5);
            }
            removeDownloadingId(dInfo.getAid());

            // The slot freed just above lets a waiting record start.
            startNextDownload();

            // Positive aids then go straight to the installer.
            checkAutoInstall(dInfo);
        } else if (isNew) {
            // first come from new download
            boolean isOK = makeDownloadFile(dInfo);
            if (isOK) {

                int code = 0;
                // An empty stored URL means one must be requested. Otherwise the stored URL is
                // used and the record is handed to SendProtocolTaskExecutor instead.
                if (StringUtils.isEmpty(dInfo.getIntegrateUrl())) {
                    // The URL source depends on the aid: a positive aid for another package uses
                    // ReqDownloadProtocol, a negative aid uses the plugin update request, and the
                    // host's own package uses the app update request. An aid of 0 for another
                    // package matches none, so code stays 0 and the record fails.
                    if (dInfo.getAid() > 0 && !mContext.getPackageName().equals(dInfo.getPackageName())) {
                        ReqDownloadProtocol downloadProtocol = new ReqDownloadProtocol(mContext, null,
                                dInfo, dInfo.isDeltaMode());
                        code = downloadProtocol.request();
                    } else if (dInfo.getAid() < 0) { // 插件
                        // For the plugin, the version code of the currently installed plugin
                        // archive is sent. If that archive cannot be parsed, no request is made
                        // and the record fails with code 0.
                        PackageManager manager = mContext.getPackageManager();
                        String pluginPath = PluginManager.getInstance(mContext).getPluginPath(
                                AzSDKParameter.PLUGIN_PKG);
                        PackageInfo packageInfo = manager.getPackageArchiveInfo(pluginPath, 0);
                        if (packageInfo != null) {
                            int versionCode = packageInfo.versionCode;
                            String md5Str = AzSDKParameter.sPluginMd5;
                            // A preset MD5 from AzSDKParameter is used when available; otherwise
                            // the installed plugin file is hashed here, which reads the whole
                            // file.
                            if (StringUtils.isEmpty(md5Str)) {
                                File pluginFile = new File(PluginManager.getInstance(
                                        mContext).getPluginPath(AzSDKParameter.PLUGIN_PKG));
                                md5Str = MD5.encodeToString(pluginFile);
                            }
                            PluginUpdateProtocol plProtocol = new PluginUpdateProtocol(mContext,
                                    SysUtils.getVersion(mContext),
                                    versionCode,
                                    md5Str,
                                    false,
                                    System.currentTimeMillis());
                            code = plProtocol.request();
                            if (code == 200) {
                                // Only a 200 response supplies the URL; other codes fall into the
                                // failure handling below.
                                dInfo.setIntegrateUrl(plProtocol.getData().getDownUrl());
                            }
                        }
                    } else if (mContext.getPackageName().equals(dInfo.getPackageName())) {
                        AppUpdateProtocol protocol = new AppUpdateProtocol(mContext, false);
                        code = protocol.request();
                        if (code == 200) {
                            dInfo.setIntegrateUrl(protocol.getData().getGameDownloadUrl());
                        }
                    }
                    // Any code other than 200 fails the record: the URL is cleared, state 4 is
                    // stored along with the path, and the user is told.
                    if (code != 200) {
                        dInfo.setIntegrateUrl("");
                        dInfo.setDownloadState(4);

                        int rows = getDownloadTable().updateUrlAndPath(dInfo,
                                true);
                        if (rows >= 1) {
                            updateDownloadState(dInfo,
                                    4, true, true);
                            notifyDownloadStateChanged(dInfo,
                                    4);
                        }
                        // HTTP 204 and 410 are treated as the app having been taken down. Besides
                        // failing the record, this deletes the row, its thread rows, the cache
                        // entry and the partial file, and sends observers a deletion.
                        if (code == 204 || code == 410) {
                            showToast("软件已下架", Toast.LENGTH_SHORT);
                            dInfo.setErrorInfo(code, "软件已下架", dInfo.getAppName(),
                                    Connectivity.getInstance(mContext).getCurrentApnInfo()
                            );
                            // This removal passes a where clause, while most other removals here
                            // pass a column and a value.
                            getDownloadTable().remove("aid=" + dInfo.getAid());
                            AnzhiTableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                            removeDownloadInfo(dInfo, true);
                            deleteDownloadFile(dInfo.getApkPath());
                            notifyDownloadDeleted(dInfo);
                        } else {
                            showToast("网络异常，请重试", Toast.LENGTH_SHORT);
                            dInfo.setErrorInfo(
                                    code,
                                    "网络异常，请重试",
                                    "",
                                    Connectivity.getInstance(mContext)
                                            .getCurrentApnInfo());
                        }
                        // Releasing the slot before returning lets the next waiting record start.
                        removeDownloadingId(dInfo.getAid());
                        startNextDownload();

                        return;
                    }
                } else {
                    // A stored URL skips the protocol request; the record is passed to
                    // SendProtocolTaskExecutor instead.
                    SendProtocolTaskExecutor.getInstance(mContext).addTask(dInfo);
                }

                // Persists the URL and the new file path.
                getDownloadTable().updateUrlAndPath(dInfo, false);

                // Starts the download service, named by class, for this aid. Records waiting in
                // state 2 do not start it; startNextDownload picks them up later.
                if (dInfo.getDownloadState() != 2) {
                    Intent service = new Intent();
                    service.setClassName(mContext.getPackageName(),
                            "com.priravan.sdk.middle.single.manage.DaemonService");
                    service.putExtra("EXTRA_OPT",
                            "DOWNLOAD");
                    service.putExtra("EXTRA_DOWNLOAD_APP_ID", dInfo.getAid());
                    // The service receives the operation and the aid as extras.
                    mContext.startService(service);
                }
            } else {
                dInfo.setDownloadState(4);

                int rows = getDownloadTable().updatePath(dInfo, true);
                if (rows >= 1) {
                    updateDownloadState(dInfo, 4,
                            true, true);
                    notifyDownloadStateChanged(dInfo, 4);
                }
                showToast("创建下载文件失败", Toast.LENGTH_SHORT);
                dInfo.setErrorInfo("创建下载文件失败", Connectivity.getInstance(mContext)
                        .getCurrentApnInfo());
                removeDownloadingId(dInfo.getAid());

                startNextDownload();
            }
        } else {
            // resumed download

            String oldFilePath = dInfo.getApkPath();
            // Resumed download: the existing partial file is reused if it still exists. Otherwise
            // progress is reset to zero and a fresh file is created at the current download path.
            String newPath = getDownloadedPath(dInfo.getAid(), dInfo.getPackageName());
            newPath = getDownloadingPath(newPath);
            // When the old file is missing, the record's path is switched to the current download
            // path before a new file is created there.
            if (!FileUtils.exists(oldFilePath)) {
                dInfo.setApkPath(newPath);
            }
            boolean pathUpdated = false;
            boolean urlUpdated = false;

            if (!FileUtils.exists(oldFilePath)) {
                // Progress is cleared but the URL is kept, since only the file was lost.
                resetDownloadProgress(dInfo, false);
                LogUtils.e("Apk " + dInfo.getApkPath() + " not found, reset download!");
                boolean isOK = makeDownloadFile(dInfo);
                // Failing to create the file ends the attempt as a new download failure does, and
                // also removes the record's thread rows.
                if (!isOK) {
                    // fail
                    dInfo.setDownloadState(4);

                    int rows = getDownloadTable().updatePath(dInfo, true);
                    if (rows >= 1) {
                        AnzhiTableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                        updateDownloadState(dInfo, 4,
                                true, true);
                        notifyDownloadStateChanged(dInfo, 4);
                    }
                    showToast("创建下载文件失败", Toast.LENGTH_SHORT);
                    dInfo.setErrorInfo("创建下载文件失败", Connectivity.getInstance(mContext)
                            .getCurrentApnInfo());

                    removeDownloadingId(dInfo.getAid());

                    startNextDownload();

                    return;
                }
                // pathUpdated decides below whether the path column must be written.
                if (dInfo.getApkPath().equals(oldFilePath)) {
                    pathUpdated = false;
                } else {
                    pathUpdated = true;
                }
            }

            int code = 0;
            // The same URL lookup as for a new download.
            if (StringUtils.isEmpty(dInfo.getIntegrateUrl())) {
                if (dInfo.getAid() > 0 && !mContext.getPackageName().equals(dInfo.getPackageName())) {
                    ReqDownloadProtocol downloadProtocol = new ReqDownloadProtocol(mContext, null,
                            dInfo, dInfo.isDeltaMode());
                    code = downloadProtocol.request();
                } else if (dInfo.getAid() < 0) { // 插件
                    PackageManager manager = mContext.getPackageManager();
                    String pluginPath = PluginManager.getInstance(mContext).getPluginPath(
                            AzSDKParameter.PLUGIN_PKG);
                    PackageInfo packageInfo = manager.getPackageArchiveInfo(pluginPath, 0);
                    if (packageInfo != null) {
                        int versionCode = packageInfo.versionCode;
                        String md5Str = AzSDKParameter.sPluginMd5;
                        if (StringUtils.isEmpty(md5Str)) {
                            File pluginFile = new File(PluginManager.getInstance(
                                    mContext).getPluginPath(AzSDKParameter.PLUGIN_PKG));
                            md5Str = MD5.encodeToString(pluginFile);
                        }
                        PluginUpdateProtocol plProtocol = new PluginUpdateProtocol(mContext,
                                SysUtils.getVersion(mContext),
                                versionCode,
                                md5Str,
                                false,
                                System.currentTimeMillis());
                        code = plProtocol.request();
                        if (code == 200) {
                            dInfo.setIntegrateUrl(plProtocol.getData().getDownUrl());
                        }
                    }
                } else if (mContext.getPackageName().equals(dInfo.getPackageName())) {
                    AppUpdateProtocol protocol = new AppUpdateProtocol(mContext, false);
                    code = protocol.request();
                    if (code == 200) {
                        dInfo.setIntegrateUrl(protocol.getData().getGameDownloadUrl());
                    }
                }
                // Here both progress and URL are reset, so the next attempt starts from zero and
                // requests a URL again. The update call chosen writes the path as well only when
                // it changed.
                if (code != 200) {

                    resetDownloadProgress(dInfo, true);
                    dInfo.setDownloadState(4);
                    int rows;
                    if (pathUpdated) {
                        rows = getDownloadTable().updateUrlAndPath(dInfo,
                                true);
                    } else {
                        rows = getDownloadTable().updateUrl(dInfo, true);
                    }
                    if (rows >= 1) {
                        AnzhiTableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                        updateDownloadState(dInfo, 4,
                                true, true);
                        notifyDownloadStateChanged(dInfo, 4);
                    }
                    if (code == 204 || code == 410) {
                        showToast("软件已下架", Toast.LENGTH_SHORT);
                        dInfo.setErrorInfo(code, "软件已下架", "",
                                Connectivity.getInstance(mContext).getCurrentApnInfo());
                        getDownloadTable().remove("aid=" + dInfo.getAid());
                        AnzhiTableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                        removeDownloadInfo(dInfo, true);
                        deleteDownloadFile(dInfo.getApkPath());
                        notifyDownloadDeleted(dInfo);
                    } else {
                        showToast("网络异常，请重试", Toast.LENGTH_SHORT);
                        dInfo.setErrorInfo("网络异常，请重试",
                                Connectivity.getInstance(mContext).getCurrentApnInfo());
                    }
                    removeDownloadingId(dInfo.getAid());

                    startNextDownload();
                    return;
                }
                // A URL obtained by request must be written back.
                urlUpdated = true;
            }

            // Writes only the columns that changed: URL and path, URL alone, or path alone.
            // Nothing is written when both were kept.
            if (urlUpdated) {
                if (pathUpdated) {
                    getDownloadTable().updateUrlAndPath(dInfo, false);
                } else {
                    getDownloadTable().updateUrl(dInfo, false);
                }
            } else if (pathUpdated) {
                getDownloadTable().updatePath(dInfo, false);
            }

            // The same service start as for a new download.
            if (dInfo.getDownloadState() != 2) {
                Intent service = new Intent();
                service.setClassName(mContext.getPackageName(),
                        "com.priravan.sdk.middle.single.manage.DaemonService");
                service.putExtra("EXTRA_OPT",
                        "DOWNLOAD");
                service.putExtra("EXTRA_DOWNLOAD_APP_ID", dInfo.getAid());
                mContext.startService(service);
            }
        }
    }

    /**
     * Chooses the target path with the .go suffix: the regular download directory, or the app
     * cache directory when forceCache is true. It stores that path in the record and creates an
     * empty file there. Returns false when creation fails or throws.
     */
    private boolean makeDownloadFile(AnzhiDownloadInfo dInfo, boolean forceCache) {
        boolean result = false;
        String newPath = forceCache
                ? mContext.getCacheDir().getAbsolutePath() + "/" + dInfo.getAid() + "_"
                + dInfo.getPackageName() + ".apk"
                : getDownloadedPath(dInfo.getAid(), dInfo.getPackageName());
        newPath = getDownloadingPath(newPath);
        dInfo.setApkPath(newPath);
        boolean res = false;
        try {
            LogUtils.i("make apk path " + newPath);
            File f = new File(newPath);
            // Any leftover file with that name is deleted first, so createNewFile starts a new
            // empty file.
            f.delete();
            // createNewFile returns false without throwing when the file cannot be created, and a
            // toast reports that. Exceptions are logged and also yield false.
            res = f.createNewFile();
            if (!res) {
                showToast("创建目录失败", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return result;
        }
        LogUtils.v("apk path " + newPath + ", isOk " + res);
        result = res;
        return result;
    }

    /**
     * Tries the regular directory first. It falls back to the app cache directory only when the
     * failed path lies under external storage.
     */
    private boolean makeDownloadFile(AnzhiDownloadInfo dInfo) {
        boolean res = makeDownloadFile(dInfo, false);
        if (!res) {
            if (dInfo.getApkPath() != null
                    && dInfo.getApkPath().startsWith(
                    Environment.getExternalStorageDirectory().getAbsolutePath())) {
                res = makeDownloadFile(dInfo, true);
            }
        }
        return res;
    }

    /**
     * Appends .go, the suffix a file carries while downloading; renameDownloadedFile removes it on
     * completion. Example: /d/1_a.apk becomes /d/1_a.apk.go.
     */
    public String getDownloadingPath(String path) {
        return path + ".go";
    }

    /**
     * 检查是否已经下载了
     */
    private boolean checkAlreadyDownloaded(AnzhiDownloadInfo dInfo) {
        // Passing null makes the overload check the final path, without the .go suffix.
        String filePath = null;
        return checkAlreadyDownloaded(dInfo, filePath);
    }

    /**
     * True only if a file exists at filePath, its length equals the record's app size exactly, and
     * its archive matches the record on package name, version code and, when the record has one,
     * version name. On a match the record's apk path is set to filePath and its already-downloaded
     * flag is set.
     */
    public boolean checkAlreadyDownloaded(AnzhiDownloadInfo dInfo,
                                          String filePath) {
        boolean result = false;
        if (dInfo == null) {
            LogUtils.d("Apk not downloaded yet.");
            return result;
        }

        // Cleared up front, so every outcome other than a match leaves the flag false.
        dInfo.setAlreadyDownloaded(false);
        long size = dInfo.getAppSize();
        if (filePath == null) {
            filePath = getDownloadedPath(dInfo.getAid(), dInfo.getPackageName());
        }
        if (filePath == null) {
            return result;
        }
        File f = new File(filePath);
        LogUtils.d("Finding " + filePath + "[" + size + "B]");
        if (f.exists() && f.isFile()) {
            // Example: appSize 5000 and a 4999-byte file fail here, without the archive being
            // parsed.
            if (f.length() == size) {
                return isMatchAPK(dInfo, filePath);
            }
        }
        LogUtils.d("Apk not downloaded yet.");
        return result;
    }

    /**
     * Builds <dir>/<id>_<pkgName>.apk, creating the directory if needed. When mkdirs fails it
     * falls back first to the backup download directory, then to the app cache directory. Example:
     * id 42 and package com.a give <dir>/42_com.a.apk.
     */
    public String getDownloadedPath(long id, String pkgName) {
        File dwnDir = new File(
                AnzhiDownloadConfig.getDownloadDir(mContext, id, pkgName));

        if (!dwnDir.exists() && !dwnDir.mkdirs()) {
            dwnDir = new File(AnzhiDownloadConfig.getBackDownloadDir(mContext));
            if (!dwnDir.exists() && !dwnDir.mkdirs()) {
                dwnDir = new File(mContext.getCacheDir().getAbsolutePath());
            }
        }
        return dwnDir.getAbsolutePath() + "/" + id + "_" + pkgName
                + ".apk";
    }

    /**
     * Parses the archive with the package manager and compares it with the record; an unparsable
     * file counts as no match.
     */
    private boolean isMatchAPK(AnzhiDownloadInfo dInfo, String filePath) {
        boolean result = true;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(filePath, 0);
        boolean isInfoMatch = false;
        // The version name is compared only when the record has one; package name and version code
        // must always match.
        if (pkgInfo != null) {
            // 优化匹配规则
            if (dInfo.getPackageName() != null
                    && dInfo.getPackageName().equals(pkgInfo.packageName)
                    && dInfo.getAppVersionCode() == pkgInfo.versionCode
                    && (StringUtils.isEmpty(dInfo.getAppVersionName())
                    || dInfo.getAppVersionName().equals(
                    pkgInfo.versionName))) {
                isInfoMatch = true;
            }
        }

        if (isInfoMatch) {
            LogUtils.d("Apk already downloaded on " + filePath);
            dInfo.setAlreadyDownloaded(true);
            dInfo.setApkPath(filePath);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Finishes a download by moving the .go file to its final name. The new path is written to the
     * table and, if the table changed, to the cached record with that aid. A path without the
     * suffix is left as it is.
     */
    private void renameDownloadedFile(AnzhiDownloadInfo dInfo) {
        String oldPath = dInfo.getApkPath();
        String newPath = oldPath;

        // Rename file if fileName ends with ".go"
        if (oldPath.endsWith(".go")) {
            File oldFile = new File(oldPath);
            int slashPos = oldPath.lastIndexOf('/');
            String fileName = oldPath.substring(slashPos + 1);
            // Example: /d/42_com.a.apk.go becomes /d/42_com.a.apk.
            newPath = oldPath.substring(0, oldPath.length()
                    - ".go".length());
            LogUtils.d("Rename old path to " + newPath);
            File newFile = new File(newPath);
            // Any file already at the final name is deleted first, so the finished download takes
            // its place.
            if (newFile.exists()) {
                newFile.delete();
            }
            boolean isOk = oldFile.renameTo(newFile);
            if (isOk) {
                // Update database if succeeded.
                int updatedRows = getDownloadTable().set(
                        "apk_path", newPath,
                        "aid", dInfo.getAid());
                if (updatedRows > 0) {
                    // The cached object for the aid may differ from dInfo, so it is updated
                    // through the map lookup.
                    AnzhiDownloadInfo cachedData = mMapAid2DownloadInfo
                            .get(dInfo.getAid());
                    if (cachedData != null) {
                        cachedData.setApkPath(newPath);
                    }
                }
            }
        }
        // files in the internal cache dir must be readable by the installer
        if (newPath != null
                && newPath.startsWith(mContext.getCacheDir().getAbsolutePath())) {
            // Mode 604 gives the owner read and write and everyone else read, so the installer can
            // open a file stored in the app's private cache directory.
            FileUtils.chmod(newPath, "604");
        }
    }

    /**
     * The table singleton is fetched on each call; the manager keeps no reference to it.
     */
    private AnzhiTableDownload getDownloadTable() {
        return AnzhiTableDownload.getInstance(mContext);
    }

    /**
     * Only positive aids are installed automatically; plugin records with negative aids are never
     * passed to the installer.
     */
    private void checkAutoInstall(final AnzhiDownloadInfo dInfo) {
        if (dInfo.getAid() > 0) {
            installDownloadedInner(dInfo, false, true);
        }
    }

    public boolean installDownloaded(long appId, boolean autoInstall) {
        return installDownloadedInner(getDownloadInfo(appId), false, autoInstall);
    }

    /**
     * Installs only when the file exists with exactly the expected size and parses as an APK. A
     * missing or wrongly sized file deletes the record but leaves the file, and tells observers;
     * checkAPKValid handles an unparsable file. Returns true only when installation was handed on.
     */
    private boolean installDownloadedInner(final AnzhiDownloadInfo dInfo,
                                           final boolean isFromNotification, final boolean autoInstall) {
        boolean result = false;
        if (dInfo != null) {
            String filePath = dInfo.getApkPath();
            if (FileUtils.exists(dInfo.getApkPath())
                    && FileUtils.getSize(filePath) == dInfo.getAppSize()) {
                boolean isOK = checkAPKValid(dInfo);
                if (isOK) {
                    installCheckStep1(dInfo, isFromNotification, autoInstall);
                    result = true;
                }
            } else {
                LogUtils.e(dInfo.getApkPath() + " not founded.");
                showToast("文件未找到，请重新下载", Toast.LENGTH_SHORT);
                // Removes the row by column and value. Thread rows and the cache entry are cleared
                // only when a row was removed.
                int rows = getDownloadTable().remove("aid", dInfo.getAid());
                if (rows > 0) {
                    AnzhiTableDownloadThread.getInstance(mContext)
                            .removeByAid(dInfo.getAid());
                    removeDownloadInfo(dInfo, true);
                    notifyDownloadDeleted(dInfo);
                }
            }
        }
        return result;
    }

    /**
     * Steps 1 to 3 only pass their arguments on; the device check is in step 4.
     */
    private void installCheckStep1(AnzhiDownloadInfo dInfo,
                                   boolean isFromNotification, boolean autoInstall) {
        installCheckStep2(dInfo, isFromNotification, autoInstall);
    }

    private void installCheckStep2(AnzhiDownloadInfo dInfo,
                                   boolean isFromNotification, boolean autoInstall) {
        installCheckStep3(dInfo, isFromNotification, autoInstall);
    }

    private void installCheckStep3(AnzhiDownloadInfo dInfo,
                                    boolean isFromNotification, boolean autoInstall) {
        installCheckStep4(dInfo, isFromNotification, autoInstall);
    }

    /**
     * The device SDK level must lie within the record's min and max, inclusive. Example: min 14,
     * max 28 and a device at 30 show an incompatibility toast and install nothing.
     */
    private void installCheckStep4(AnzhiDownloadInfo dInfo,
                                   boolean isFromNotification, boolean autoInstall) {

        // check device
        int minVersion = dInfo.getMinSdk();
        int maxVersion = dInfo.getMaxSdk();
        int deviceVer = Build.VERSION.SDK_INT;

        if (minVersion <= deviceVer && maxVersion >= deviceVer) {
            doInstallApk(dInfo, isFromNotification, autoInstall);
        } else {
            showToast("该软件与您的手机不匹配，无法安装", Toast.LENGTH_SHORT);
        }
    }

    private void doInstallApk(AnzhiDownloadInfo dInfo,
                              boolean isFromNotification, boolean autoInstall) {
        doInstallApk(dInfo, isFromNotification, autoInstall, false);
    }

    /**
     * Launches the system package installer with a file URI for the APK path. isFromNotification
     * and autoInstall are not read in this method.
     */
    private void doInstallApk(final AnzhiDownloadInfo dInfo,
                              boolean isFromNotification, boolean autoInstall,
                              boolean isMulti) {
        Intent i = new Intent(Intent.ACTION_VIEW);

        // setFlags replaces all flags, so the context check below can only set the same value
        // again.
        if (isMulti) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        i.setDataAndType(Uri.parse("file://" + dInfo.getApkPath()),
                "application/vnd.android.package-archive");

        try {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(mContext instanceof Activity)) {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // EXTRA_RETURN_RESULT asks the installer to return a result to the caller.
            i.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            mContext.startActivity(i);
        } catch (Exception e) {
            LogUtils.e(e);
            // If the first start throws, it is retried once with FLAG_ACTIVITY_NEW_TASK forced; a
            // second failure is only logged.
            try {
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                mContext.startActivity(i);
            } catch (Exception ee) {
                LogUtils.e(ee);
            }
        }
    }

    /**
     * 下载管理里面提供的检查
     */
    private boolean checkAPKValid(AnzhiDownloadInfo dInfo) {
        boolean result = false;

        // A file the package manager cannot parse is deleted together with its row and cache
        // entry, and observers are told of the deletion.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(dInfo.getApkPath(), 0);
        if (pkgInfo == null) {
            showToast("文件有错误，请重新下载", Toast.LENGTH_SHORT);
            // Remove downloaded APK
            File file = new File(dInfo.getApkPath());
            file.delete();
            int rows = getDownloadTable().remove("aid", dInfo.getAid());
            if (rows > 0) {
                AnzhiTableDownloadThread.getInstance(mContext)
                        .removeByAid(dInfo.getAid());
                removeDownloadInfo(dInfo, true);
                notifyDownloadDeleted(dInfo);
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Sets progress and range start to zero. With withUrl it also clears the stored URL and turns
     * off delta mode, so the next start requests a full download URL.
     */
    private void resetDownloadProgress(AnzhiDownloadInfo dInfo, boolean withUrl) {
        dInfo.setCurrentBytes(0);
        dInfo.setRangeFrom(0);
        if (withUrl) {
            dInfo.setIntegrateUrl("");
            dInfo.setDeltaMode(false);
        }
    }

    /**
     * Same effect as resetDownloadProgress with withUrl true.
     */
    private void resetDeltaDownloadProgress(AnzhiDownloadInfo dInfo) {
        dInfo.setCurrentBytes(0);
        dInfo.setRangeFrom(0);
        dInfo.setIntegrateUrl("");
        dInfo.setDeltaMode(false);
    }

    /**
     * Returns a fraction from 0 to 1; in delta mode, bytes that need no download count as done.
     * Example: appSize 100, deltaSize 20 and 10 bytes fetched give (100 - 20 + 10) / 100 = 0.9. An
     * unknown aid gives 0, and an app size of 0 gives NaN or infinity, because float division does
     * not throw.
     */
    public float getDownloadProgress(long appId) {
        AnzhiDownloadInfo dInfo = getDownloadInfo(appId);
        if (dInfo == null) {
            return 0;
        }
        if (dInfo.isDeltaMode()) {
            // is Delta Mode
            return (float) (dInfo.getAppSize() - dInfo.getDeltaSize() + dInfo
                    .getCurrentBytes()) / (float) dInfo.getAppSize();
        }
        return (float) dInfo.getCurrentBytes() / (float) dInfo.getAppSize();
    }

    /**
     * The progress a delta download shows before any bytes arrive: appSize 100 and deltaSize 20
     * give 0.8. Outside delta mode it returns 0.
     */
    public float getDeltaDownloadInitialProgress(long appId) {
        AnzhiDownloadInfo dInfo = getDownloadInfo(appId);
        if (dInfo == null || !dInfo.isDeltaMode()) {
            return 0;
        }
        return (float) (dInfo.getAppSize() - dInfo.getDeltaSize())
                / (float) dInfo.getAppSize();
    }

    /**
     * Cached records in display order, loaded from the table by initDownloadsCache; new records
     * are inserted at index 0.
     */
    private List<AnzhiDownloadInfo> mDownloadInfos;
    /**
     * Lookup by aid. Entries pre-deleted by removeDownloadInfo stay here until the deletion is
     * confirmed, so getDownloadInfo still finds them.
     */
    private Map<Long, AnzhiDownloadInfo> mMapAid2DownloadInfo;
    /**
     * Lookup by package name, with one entry per package, so a later record for the same package
     * replaces the earlier one.
     */
    private Map<String, AnzhiDownloadInfo> mMapPkg2DownloadInfo;
    /**
     * 持有所有未完成的下载任务
     */
    private Set<Long> mDownloadableTasks = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Records changed in the cache whose table write has not been confirmed yet, one set per kind
     * of change. isDownloadInfoSynced is false while a record is in any of them, and pre-updates
     * and pre-deletes then take their fallback paths.
     */
    private Set<AnzhiDownloadInfo> mAsyncAddedDownloads = null;
    private Set<AnzhiDownloadInfo> mAsyncUpdatedDownloads = null;
    private Set<AnzhiDownloadInfo> mAsyncDeletedDownloads = null;

    /**
     * Loads the cache from the table once, or again when force is true, under
     * mDownloadsCacheInitedLock, so concurrent first readers load it only once. Records not in
     * state 5 are also added to mDownloadableTasks.
     */
    private void initDownloadsCache(boolean force) {
        synchronized (mDownloadsCacheInitedLock) {
            if (!mDownloadsCacheInited || force) {
                clearDownloadsCacheInner();
                AnzhiDownloadInfo dInfo = null;
                AnzhiTableDownload tbl = AnzhiTableDownload
                        .getInstance(mContext);
                // The table fills the list and both maps directly.
                tbl.getDownloadListInStateOrder(mDownloadInfos,
                        mMapAid2DownloadInfo, mMapPkg2DownloadInfo);
                for (int i = 0; i < mDownloadInfos.size(); i++) {
                    dInfo = mDownloadInfos.get(i);
                    if (dInfo != null) {
                        LogUtils.i("ADD| " + dInfo.getAid()
                                + ", " + dInfo.getPackageName() + '['
                                + dInfo.getAppVersionCode() + "], " + dInfo.getDownloadState()
                        );
                        if (dInfo.getDownloadState() != 5) {
                            mDownloadableTasks.add(dInfo.getAid());
                        }
                    }
                }
                mDownloadsCacheInited = true;
            }
        }
    }

    /**
     * Guards the cache list, maps, pending sets and loaded flag during compound changes.
     */
    private Object mDownloadsCacheInitedLock = new Object();

    /**
     * Resets the loaded flag and empties the list, the aid map, the pending sets and the
     * downloadable set before a reload.
     */
    private void clearDownloadsCacheInner() {
        mDownloadsCacheInited = false;
        mDownloadInfos.clear();
        mMapAid2DownloadInfo.clear();
        mAsyncAddedDownloads.clear();
        mAsyncUpdatedDownloads.clear();
        mAsyncDeletedDownloads.clear();
        mDownloadableTasks.clear();
    }

    /**
     * Loads the cache if needed, then reads by aid; returns null for an unknown aid.
     */
    public AnzhiDownloadInfo getDownloadInfo(long appId) {
        initDownloadsCache(false);
        return mMapAid2DownloadInfo.get(appId);
    }

    public AnzhiDownloadInfo getDownloadInfo(String pkgName) {
        initDownloadsCache(false);
        return mMapPkg2DownloadInfo.get(pkgName);
    }

    /**
     * Queries the table directly, bypassing the cache, for at most one row with this package name
     * and version code. Returns null when none matches.
     */
    public AnzhiDownloadInfo getDownloadInfo(String pkgName, int versionCode) {
        AnzhiTableDownload tbl = AnzhiTableDownload.getInstance(mContext);
        // escape quotes so the package name stays inside the SQL literal
        String safePkgName = pkgName == null ? null : pkgName.replace("'", "''");
        List<AnzhiDownloadInfo> infos = tbl.find(
                "package_name='" + safePkgName + "' "
                        + "and version_code="
                        + versionCode, null, null, null, 1);
        AnzhiDownloadInfo downloadInfo = null;
        if (infos != null && infos.size() > 0) {
            downloadInfo = infos.get(0);
        }
        return downloadInfo;
    }

    /**
     * Null for an unknown aid, otherwise the cached numeric state.
     */
    public Integer getDownloadState(long appId) {
        AnzhiDownloadInfo dInfo = getDownloadInfo(appId);
        return dInfo == null ? null : dInfo.getDownloadState();
    }

    /**
     * Aids of non-silent records in state 1 or 2, taken from a copy of the cache list.
     */
    public List<Long> getDownloadingAppIds(boolean excludeSelf) {
        List<AnzhiDownloadInfo> dInfos = getAllDownloadInfos();
        if (dInfos == null) {
            return null;
        }
        List<Long> res = new LinkedList<Long>();
        for (AnzhiDownloadInfo dInfo : dInfos) {
            if (dInfo != null) {
                if (dInfo.isSilent()) {
                    continue;
                }
                int dlState = dInfo.getDownloadState();
                if (1 == dlState
                        || 2 == dlState) {
                    res.add(dInfo.getAid());
                }
            }
        }
        return res;
    }

    /**
     * Filters a copy of the cache down to state 4 records. The index steps back after each removal
     * so no element is skipped. Null entries stay in the result.
     */
    public List<AnzhiDownloadInfo> getAllDownloadFailedInfo() {
        List<AnzhiDownloadInfo> dInfos = getAllDownloadInfos();
        for (int i = 0; i < dInfos.size(); i++) {
            AnzhiDownloadInfo dInfo = dInfos.get(i);
            if (dInfo != null) {
                if (dInfo.getDownloadState() != 4) {
                    dInfos.remove(i);
                    i--;
                }
            }
        }
        return dInfos;
    }

    /**
     * True if any cached record is in state 1.
     */
    public boolean hasDownloadingTask() {
        List<AnzhiDownloadInfo> dInfos = getAllDownloadInfos();
        for (AnzhiDownloadInfo dInfo : dInfos) {
            if (1 == dInfo.getDownloadState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of the cache reduced to state 5 records; silent ones are also dropped when
     * checkSlient is true.
     */
    public List<AnzhiDownloadInfo> getAllDownloadedInfos(boolean checkSlient) {
        List<AnzhiDownloadInfo> dInfos = getAllDownloadInfos();
        for (int i = 0; i < dInfos.size(); i++) {
            AnzhiDownloadInfo dInfo = dInfos.get(i);
            if (dInfo != null) {
                if (dInfo.getDownloadState() != 5) {
                    dInfos.remove(i);
                    i--;
                } else if (checkSlient && dInfo.isSilent()) {
                    dInfos.remove(i);
                    i--;
                }
            }
        }
        return dInfos;
    }

    /**
     * A copy of the cache without state 5 records; silent ones are also dropped when checkSlient
     * is true. Waiting, suspended and failed records remain.
     */
    public List<AnzhiDownloadInfo> getAllDownloadingInfos(boolean checkSlient) {
        List<AnzhiDownloadInfo> dInfos = getAllDownloadInfos();
        for (int i = 0; i < dInfos.size(); i++) {
            AnzhiDownloadInfo dInfo = dInfos.get(i);
            if (dInfo != null) {
                if (dInfo.getDownloadState() == 5) {
                    dInfos.remove(i);
                    i--;
                } else if (checkSlient && dInfo.isSilent()) {
                    dInfos.remove(i);
                    i--;
                }
            }
        }
        return dInfos;
    }

    /**
     * Deletes both the given path and its .go variant.
     */
    public boolean deleteDownloadFile(String newPath) {
        boolean res = false;
        if (newPath != null) {
            // Bitwise OR keeps the result true once any deletion has succeeded.
            res |= FileUtils.deleteFile(newPath);
        }
        newPath = getDownloadingPath(newPath);

        if (newPath != null) {
            res |= FileUtils.deleteFile(newPath);
        }
        return res;
    }

    /**
     * Deletes the record and, if it held a slot, starts the next waiting download.
     */
    public boolean deleteDownload(long appId) {
        return deleteDownloadInner(getDownloadInfo(appId), true);
    }

    /**
     * 删除下载并触发下一个下载
     * @param dInfo
     * @param startNext 是否触发下一个下载任务
     * @return
     */
    private boolean deleteDownloadInner(final AnzhiDownloadInfo dInfo,
                                        final boolean startNext) {
        boolean result = false;
        LogUtils.e("del dInfo " + dInfo);
        if (dInfo == null) {
            return result;
        }

        // Refused while a control step holds the aid's lock; the caller gets false.
        if (isLock(dInfo.getAid())) {
            LogUtils.w("aid " + dInfo.getAid() + " is locked!!");
            return result;
        }

        final int dlState = dInfo.getDownloadState();

        // Pre-delete: the record leaves the list at once, while the maps keep it until the table
        // removal is confirmed.
        removeDownloadInfo(dInfo, false);

        // Only a record in state 1 holds a slot and has a running task to cancel.
        boolean hasDownloadingTaskToStop = 1 == dlState;

        // Drops control steps already queued for this aid before the delete is queued.
        AnzhiDownloadControlTaskExecutor.cancel(dInfo.getAid());

        final boolean stopDownloading = hasDownloadingTaskToStop;

        // The step takes the aid's lock, so further entry-point calls for this aid are refused
        // until it finishes.
        AnzhiDownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                lockDownloadCtrl(dInfo.getAid());
                if (stopDownloading) {
                    // The running transfer is cancelled only for a record that was in state 1.
                    AnzhiDownloadTaskExecutor.cancel(dInfo.getAid());
                }

                // A negative row count skips the cleanup, but the slot is still released below.
                int rows = getDownloadTable().remove("aid",
                        dInfo.getAid());
                LogUtils.w("del rows = " + rows);
                if (rows >= 0) {
                    AnzhiTableDownloadThread.getInstance(mContext)
                            .removeByAid(dInfo.getAid());

                    // Confirms the pre-delete, so the maps drop the record too.
                    removeDownloadInfo(dInfo, true);

                    deleteDownloadFile(dInfo.getApkPath());

                    notifyDownloadDeleted(dInfo);
                }
                // The slot is released after the row is gone; a waiting record is then promoted if
                // startNext is set.
                if (stopDownloading) {
                    removeDownloadingId(dInfo.getAid());
                    if (startNext) {
                        // start next download
                        startNextDownload();
                    }
                }
                unlockDownloadCtrl(dInfo.getAid());
            }
        }, dInfo.getAid());

        result = true;

        return result;
    }

    /**
     * Returns a new ArrayList, so callers can filter it without touching the cache; the records in
     * it are the shared cached objects.
     */
    public List<AnzhiDownloadInfo> getAllDownloadInfos() {
        initDownloadsCache(false);
        List<AnzhiDownloadInfo> copyDownloads = new ArrayList<AnzhiDownloadInfo>(
                mDownloadInfos);
        return copyDownloads;
    }

    /**
     * 删除mMapAid2DownloadInfo中的DownloadInfo
     * @param appId
     * @param isAsynchronously
     * @return
     */
    public boolean removeDownloadInfo(long appId, boolean isAsynchronously) {
        boolean result = false;
        // Reads the map directly without loading the cache first, so it finds nothing before the
        // cache has been loaded.
        AnzhiDownloadInfo dInfo = mMapAid2DownloadInfo.get(appId);
        if (dInfo == null) {
            LogUtils.e("DownloadInfo not found in cache!");
            return result;
        }
        result = removeDownloadInfo(dInfo, isAsynchronously);

        return result;
    }

    /**
     * Two-phase removal. With isAsyncedWithDB false (before the table write), a synced record
     * leaves the list and is marked pending-delete while the maps keep it. A record with
     * unconfirmed changes is instead dropped from the list and maps at once, and false is
     * returned. With true (after the table write), the record leaves the pending set, the list and
     * both maps.
     */
    private boolean removeDownloadInfo(AnzhiDownloadInfo toDelete,
                                       boolean isAsyncedWithDB) {
        boolean result = false;
        if (toDelete == null) {
            LogUtils.w("DownloadInfo to delete cannot be null!");
            return result;
        }

        synchronized (mDownloadsCacheInitedLock) {
            if (isAsyncedWithDB) {
                if (mAsyncDeletedDownloads.contains(toDelete)) {
                    // added to cache first, then set to DB
                }
                mAsyncDeletedDownloads.remove(toDelete);
                mDownloadInfos.remove(toDelete);
                mMapAid2DownloadInfo.remove(toDelete.getAid());
                mMapPkg2DownloadInfo.remove(toDelete.getPackageName());
                LogUtils.i("Cache data deleted, appId=" + toDelete.getAid()
                        + ", packageName=" + toDelete.getPackageName()
                        + ", state="
                        + toDelete.getDownloadState());
            } else {
                if (!isDownloadInfoSynced(toDelete)) {
                    // update to cache only if already synced to DB
                    LogUtils.e("Cannot delete a downloadInfo that is still not synchronized.");
                    mDownloadInfos.remove(toDelete);
                    mMapAid2DownloadInfo.remove(toDelete.getAid());
                    mMapPkg2DownloadInfo.remove(toDelete.getPackageName());
                    mAsyncAddedDownloads.remove(toDelete);
                    return result;
                }
                mAsyncDeletedDownloads.add(toDelete);
                boolean ok = mDownloadInfos.remove(toDelete);
                LogUtils.e("ok " + ok);
                LogUtils.i("Cache data pre-deleted, appId="
                        + toDelete.getAid() + ", packageName="
                        + toDelete.getPackageName() + ", state="
                        + toDelete.getDownloadState());
            }
            result = true;
        }

        return result;
    }

    /**
     * A record is synced when it is in none of the pending add, update or delete sets.
     */
    private boolean isDownloadInfoSynced(AnzhiDownloadInfo dInfo) {
        return !mAsyncAddedDownloads.contains(dInfo)
                && !mAsyncUpdatedDownloads.contains(dInfo)
                && !mAsyncDeletedDownloads.contains(dInfo);
    }

    /**
     * Two-phase insert. With false, the record is added to the cache and marked pending, unless
     * its aid is already cached, which returns false. With true, an existing entry for the aid is
     * updated through shallowCopy and leaves the pending-add set; an absent one is inserted.
     */
    private boolean addDownloadInfo(AnzhiDownloadInfo dInfo,
                                    boolean isAsyncedWithDB) {
        boolean result = false;
        if (dInfo == null) {
            LogUtils.w("DownloadInfo to add cannot be null!");
            return result;
        }

        synchronized (mDownloadsCacheInitedLock) {

            AnzhiDownloadInfo existsInfo = mMapAid2DownloadInfo.get(dInfo
                    .getAid());
            if (isAsyncedWithDB) {
                // added to cache first, then set to DB
                if (existsInfo != null) {
                    existsInfo.shallowCopy(dInfo);
                    mAsyncAddedDownloads.remove(existsInfo);
                }
            } else {
                // update to cache only if already synced to DB
                if (existsInfo != null) {
                    LogUtils.w("DownloadInfo to add already in cache!");
                    return result;
                }
                mAsyncAddedDownloads.add(dInfo);
            }
            // New entries go to the head of the list and into both maps.
            if (existsInfo == null) {
                mDownloadInfos.add(0, dInfo);
                existsInfo = dInfo;
                mMapAid2DownloadInfo.put(existsInfo.getAid(), existsInfo);
                mMapPkg2DownloadInfo.put(existsInfo.getPackageName(),
                        existsInfo);
            }

            if (isAsyncedWithDB) {
                LogUtils.i("Cache data inserted, appId=" + existsInfo.getAid()
                        + ", packageName=" + existsInfo.getPackageName()
                        + ", state="
                        + existsInfo.getDownloadState());
            } else {
                LogUtils.i("Cache data pre-inserted, appId=" + existsInfo.getAid()
                        + ", packageName=" + existsInfo.getPackageName()
                        + ", state="
                        + existsInfo.getDownloadState());
            }

            result = true;
        }

        return result;
    }

    /**
     * Two-phase state change; a record in state 5 never moves to 1 or 3. With isAsyncedWithDB
     * false, the change is refused for a record that already has unconfirmed changes; otherwise it
     * is applied and marked pending. With true, the pending mark is cleared and the state is
     * applied.
     */
    private boolean updateDownloadState(AnzhiDownloadInfo dInfo,
                                        int newDownloadState, boolean moveToTop, boolean isAsyncedWithDB) {
        boolean result = false;
        if (dInfo == null) {
            LogUtils.w("DownloadInfo to update cannot be null!");
            return result;
        }

        if (dInfo.getDownloadState() == 5
                && (newDownloadState == 1
                || newDownloadState == 3)) {
            // a successful download cannot go back to downloading or suspended
            return result;
        }

        synchronized (mDownloadsCacheInitedLock) {
            // Confirmation removes the pending mark even when the record had none.
            if (isAsyncedWithDB) {
                mAsyncUpdatedDownloads.remove(dInfo);
            } else {
                // update to cache only if already synced to DB
                if (!isDownloadInfoSynced(dInfo)) {
                    LogUtils.e("Cannot update a downloadInfo that is still not synchronized.");
                    return result;
                }
                mAsyncUpdatedDownloads.add(dInfo);
            }
            dInfo.setDownloadState(newDownloadState);
            if (isAsyncedWithDB) {
                LogUtils.i("Cache data updated, appId=" + dInfo.getAid()
                        + ", packageName=" + dInfo.getPackageName()
                        + ", state=" + dInfo.getDownloadState());
            } else {
                LogUtils.i("Cache data pre-updated, appId=" + dInfo.getAid()
                        + ", packageName=" + dInfo.getPackageName()
                        + ", state=" + dInfo.getDownloadState());
            }
        }
        result = true;
        return result;
    }

    /**
     * Pauses every record with a non-negative aid in state 1 or 2; plugin records with negative
     * aids keep running.
     */
    public void pauseAllDownload() {

        List<AnzhiDownloadInfo> dInfos = getAllDownloadingInfos(false);
        for (int i = 0; i < dInfos.size(); i++) {
            AnzhiDownloadInfo dInfo = dInfos.get(i);
            // 关于插件下载的约束

            if (dInfo.getAid() >= 0) {
                if ((dInfo.getDownloadState() == 1)
                        || (dInfo.getDownloadState() == 2)) {
                    pauseDownload(dInfo.getAid());
                    LogUtils.d("Pause aid=" + dInfo.getAid());
                }
            }
        }
    }

    /**
     * Calls resumeDownload for each record in state 3 or 4.
     */
    public void resumeAllDownload() {
        List<AnzhiDownloadInfo> dInfos = getAllDownloadingInfos(false);

        for (int i = 0; i < dInfos.size(); i++) {
            AnzhiDownloadInfo dInfo = dInfos.get(i);
            if ((dInfo.getDownloadState() == 3)
                    || (dInfo.getDownloadState() == 4)) {

                resumeDownload(dInfo.getAid());
            }
        }
    }

    public boolean pauseDownload(long appId) {
        return pauseDownloadInner(getDownloadInfo(appId), true);
    }

    /**
     * Refuses locked aids and records in state 5. Otherwise it pre-updates the cache to 3. Only
     * for a prior state of 1 or 2 does it queue a control step that cancels the running task,
     * writes state 3 and frees the slot; other states return false.
     */
    private boolean pauseDownloadInner(final AnzhiDownloadInfo dInfo, final boolean startNext) {
        boolean result = false;

        if (dInfo == null) {
            return result;
        }

        if (isLock(dInfo.getAid())) {
            LogUtils.w("aid " + dInfo.getAid() + " is locked!!");
            return result;
        }

        final int dlState = dInfo.getDownloadState();
        if (dlState == 5) {
            // prohibit change SUCCESSFUL state to SUSPENDED
            // but still downloading modules will finish
            return result;
        }

        // Update SUSPENDED to catch download complete
        updateDownloadState(dInfo, 3, true, false);

        boolean hasDownloadingTaskToStop;
        // Only a record in state 1 holds a slot and a running task; a waiting record just changes
        // state.
        if (1 == dlState) {
            hasDownloadingTaskToStop = true;
        } else if (2 == dlState) {
            hasDownloadingTaskToStop = false;
        } else {
            // no more task to stop
            return result;
        }

        final boolean stopDownloading = hasDownloadingTaskToStop;

        // The step holds the aid's lock while it cancels and writes, so other entry points refuse
        // this aid until it ends.
        AnzhiDownloadControlTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                lockDownloadCtrl(dInfo.getAid());
                int rows = 0;

                // The state is read inside the step, after the pre-update above.
                int lastState = dInfo.getDownloadState();

                // Update SUSPENDED to catch download complete
                updateDownloadState(dInfo, 3, true, false);
                // When cancel reports false, the aid is noted in mFutureDownloadTasks instead.
                if ((stopDownloading || 1 == lastState)
                        && !AnzhiDownloadTaskExecutor.cancel(dInfo.getAid())) {
                    // takes time to terminate download task, so post later
                    mFutureDownloadTasks.add(dInfo.getAid());
                }
                // The table write and confirmation follow whether or not the cancel succeeded.
                rows = getDownloadTable().set(
                        "download_state",
                        3,
                        "aid", dInfo.getAid());
                if (rows >= 0) {
                    updateDownloadState(dInfo, 3, true,
                            true);
                    notifyDownloadStateChanged(dInfo,
                            3);
                }

                // Frees the slot only for a record that held one, then promotes a waiting record
                // if startNext is set.
                if (stopDownloading || lastState == 1) {
                    // check next download in case suspend waiting task
                    removeDownloadingId(dInfo.getAid());
                    if (startNext) {

                        startNextDownload();
                    }
                }
                unlockDownloadCtrl(dInfo.getAid());
            }
        }, dInfo.getAid());

        result = true;

        return result;
    }

    /**
     * 继续下载入口
     * @param appId
     * @return
     */
    public boolean resumeDownload(long appId) {
        // Resumes without the storage check that checkAndResumeDownload performs.
        return resumeDownloadInner(getDownloadInfo(appId), true);
    }

    /**
     * Rewrites every row in state 1, 2 or 9 to state 3, in the table only. The cache is not
     * touched, so the change shows in memory only when the cache is loaded afterwards.
     */
    public void restoreExceptionDownloads() {
        AnzhiTableDownload.getInstance(mContext).set(
                "download_state",
                3,
                "download_state IN (1,2)");
        AnzhiTableDownload.getInstance(mContext).set(
                "download_state",
                3,
                "download_state=9");
    }

    /**
     * Observer lists, each guarded by its own monitor.
     */
    private List<DownloadObserver> mDownloadObs;
    private List<PackageObserver> mPackageObs;

    /**
     * Ignores null and duplicate observers.
     */
    public void registerDownloadObserver(DownloadObserver dob) {
        synchronized (mDownloadObs) {
            if (dob != null && !mDownloadObs.contains(dob)) {
                mDownloadObs.add(dob);
            }
        }
    }

    public void unregisterDownloadObserver(DownloadObserver dob) {
        synchronized (mDownloadObs) {
            mDownloadObs.remove(dob);
        }
    }

    public void registerPackageObserver(PackageObserver dob) {
        synchronized (mPackageObs) {
            if (dob != null && !mPackageObs.contains(dob)) {
                mPackageObs.add(dob);
            }
        }
    }

    public void unregisterPackageObserver(PackageObserver dob) {
        synchronized (mPackageObs) {
            mPackageObs.remove(dob);
        }
    }

    /**
     * Looks up the installed package with its activities. If found, each package observer is
     * called while the list's monitor is held; an unknown package notifies nobody.
     */
    public void notifyPackageAdd(String pkgName, boolean isUpdate) {
        synchronized (mPackageObs) {
            PackageInfo pkgInfo = null;
            try {
                pkgInfo = mContext.getPackageManager().getPackageInfo(pkgName,
                        PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            if (pkgInfo != null) {
                PackageObserver pkgOb = null;
                for (int i = 0; i < mPackageObs.size(); i++) {
                    pkgOb = mPackageObs.get(i);
                    pkgOb.onPackageAdd(pkgInfo, isUpdate);
                }
            }
        }
    }

    public void notifyPackageRemoved(String pkgName, boolean isUpdate) {
        synchronized (mPackageObs) {
            PackageObserver pkgOb = null;
            for (int i = 0; i < mPackageObs.size(); i++) {
                pkgOb = mPackageObs.get(i);
                pkgOb.onPackageRemoved(pkgName, isUpdate);
            }
        }
    }

    /**
     * Copies the observer list under its monitor and calls the copy outside it, so an observer may
     * register or unregister during the callback.
     */
    private void notifyDownloadCreated(AnzhiDownloadInfo info) {
        if (info == null) {
            return;
        }
        List<DownloadObserver> copyDobs = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            copyDobs.addAll(mDownloadObs);
        }
        DownloadObserver dOb = null;
        for (int i = 0; i < copyDobs.size(); i++) {
            dOb = copyDobs.get(i);
            dOb.onDownloadCreated(info);
        }
        copyDobs.clear();
    }

    private void notifyDownloadStateChanged(AnzhiDownloadInfo dInfo,
                                            int newState) {
        if (dInfo == null) {
            return;
        }
        List<DownloadObserver> copyDobs = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            copyDobs.addAll(mDownloadObs);
        }
        DownloadObserver dOb = null;
        for (int i = 0; i < copyDobs.size(); i++) {
            dOb = copyDobs.get(i);
            dOb.onDownloadStateChanged(dInfo, newState);
        }
        copyDobs.clear();
        // A finished record no longer counts among the unfinished tasks.
        if (newState == 5) {
            mDownloadableTasks.remove(dInfo.getAid());
        }
    }

    private void notifyDownloadProgressed(AnzhiDownloadInfo dInfo,
                                           long currentBytes, long totalBytes) {
        if (dInfo == null) {
            return;
        }
        List<DownloadObserver> copyDobs = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            copyDobs.addAll(mDownloadObs);
        }
        DownloadObserver dOb = null;
        for (int i = 0; i < copyDobs.size(); i++) {
            dOb = copyDobs.get(i);
            dOb.onDownloadProgressed(dInfo, currentBytes, totalBytes);
        }
        copyDobs.clear();
    }

    /**
     * Same copying pattern, and the aid is also dropped from the unfinished-task set. dInfo must
     * not be null here, unlike in the other notify methods.
     */
    private void notifyDownloadDeleted(AnzhiDownloadInfo dInfo) {
        List<DownloadObserver> copyDobs = new LinkedList<DownloadObserver>();
        synchronized (mDownloadObs) {
            copyDobs.addAll(mDownloadObs);
        }
        DownloadObserver dOb = null;
        for (int i = 0; i < copyDobs.size(); i++) {
            dOb = copyDobs.get(i);
            dOb.onDownloadDeleted(dInfo);
        }
        copyDobs.clear();
        mDownloadableTasks.remove(dInfo.getAid());
    }

    /**
     * Called when a download task begins: the table records the start, and observers receive the
     * record's current state.
     */
    @Override
    public void onDownloadStart(AnzhiDownloadInfo dInfo) {
        getDownloadTable().updateDownloadStart(dInfo);
        notifyDownloadStateChanged(dInfo, dInfo.getDownloadState());
    }

    /**
     * Every progress report is written to the table. Observers hear of it only while the record is
     * in state 1, so a record being paused stops reporting progress to them.
     */
    @Override
    public void onDownloadProgressed(AnzhiDownloadInfo dInfo) {
        getDownloadTable().updateProgress(dInfo);
        if (dInfo.getDownloadState() == 1) {
            notifyDownloadProgressed(dInfo, dInfo.getCurrentBytes(),
                    dInfo.getAppSize());
        }
    }

    /**
     * Finishes a downloaded record while holding its control lock. Delta downloads for positive
     * aids are patched first: too little space sends the record to state 8, and a failed patch to
     * state 4. Otherwise the file is renamed, state 5 is stored, the slot freed, the next record
     * started and success reported. The early returns inside the try also skip the silent and
     * install handling at the end.
     */
    @Override
    public void onDownloadComplete(AnzhiDownloadInfo dInfo) {
        LogUtils.i("onDownloadComplete " + dInfo.getAid() + ", isSilent "
                + dInfo.isSilent());
        // The lock makes entry points refuse pause, delete and resume for this aid while it
        // completes. It is released in finally, even when an exception is logged.
        lockDownloadCtrl(dInfo.getAid());

        try {
            // Only delta downloads with a positive aid are patched; all other downloads are
            // treated as full files.
            if (dInfo.isDeltaMode() && dInfo.getAid() > 0) {
                // try merging
                String newFilePath = dInfo.getApkPath() + ".tmp";
                // Space is checked only when the temporary merged file would sit on external
                // storage. Example: appSize 80 MB with 50 MB free sends the record to state 8,
                // where it waits for patchDeltaDownload.
                if (newFilePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                        && SystemUtils.getExternalSpace() < dInfo.getAppSize()) {
                    int rows = getDownloadTable().set(
                            "download_state",
                            8,
                            "aid",
                            dInfo.getAid());
                    if (rows >= 1) {
                        updateDownloadState(dInfo,
                                8, true, true);
                        notifyDownloadStateChanged(dInfo,
                                8);
                    }
                    // The slot is freed here because the record leaves the active state, even
                    // though no full APK exists yet.
                    removeDownloadingId(dInfo.getAid());
                    startNextDownload();

                    // Reported with action code 2, distinct from the 1 used for full success.
                    submitDeltaDownloadSuccessful(dInfo);
                    showToast("SD卡存储空间不足，请释放空间", Toast.LENGTH_SHORT);
                    return;
                } else {
                    // State 9 is stored while the patch runs.
                    int rows = getDownloadTable().set(
                            "download_state",
                            9,
                            "aid",
                            dInfo.getAid());
                    if (rows >= 1) {
                        updateDownloadState(dInfo,
                                9, true, true);
                        notifyDownloadStateChanged(dInfo,
                                9);
                    }
                }

                String patchErrorInfo = doPatchDelta(dInfo);
                if (patchErrorInfo != null) {
                    LogUtils.e(patchErrorInfo);
                    dInfo.setErrorType(7);
                    dInfo.setErrorInfo(patchErrorInfo, Connectivity.getInstance(
                            mContext).getCurrentApnInfo());

                    // The clone keeps the delta fields for the failure report before they are
                    // reset.
                    AnzhiDownloadInfo clonedDownloadInfo = dInfo.clone();
                    // Resetting clears the URL and delta mode, so a retry fetches a full package.
                    resetDeltaDownloadProgress(dInfo);
                    dInfo.setDownloadState(4);
                    if (getDownloadTable().updateUrl(dInfo, true) >= 1) {
                        AnzhiTableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());

                        updateDownloadState(dInfo, 4,
                                true, true);
                        notifyDownloadStateChanged(dInfo, 4);
                    }
                    removeDownloadingId(dInfo.getAid());
                    startNextDownload();

                    submitDownloadFailed(clonedDownloadInfo);

                    showToast("文件合并失败，请重新下载", Toast.LENGTH_SHORT);
                    return;
                }
            }
            // The rename happens before the state is written, so a record in state 5 points at the
            // final file name.
            renameDownloadedFile(dInfo);
            int rows = getDownloadTable().set(
                    "download_state",
                    5, "aid",
                    dInfo.getAid());
            LogUtils.i("onDownloadComplete update state " + dInfo.getAid() + " ,rows " + rows);
            if (rows >= 1) {
                updateDownloadState(dInfo, 5, true, true);
                notifyDownloadStateChanged(dInfo, 5);
            }
            removeDownloadingId(dInfo.getAid());
            startNextDownload();

            submitDownloadSuccessful(dInfo);

        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            unlockDownloadCtrl(dInfo.getAid());
        }

        // Silent downloads skip the installer; the silent flag is cleared both in memory and in
        // the table.
        if (dInfo.isSilent()) {
            // 静默下载模式不弹起安装界面
            dInfo.setSilentDownload(false);
            getDownloadTable().set(
                    "from_silent", 0,
                    "aid=" + dInfo.getAid());
        } else {
            checkAutoInstall(dInfo);
        }

    }

    /**
     * Handles a failure reported by the running task. Only a record still in state 1 changes
     * state, according to its error type; a record already paused or deleted keeps its state. In
     * every case the slot is freed, the next waiting record started and a failure reported.
     */
    @Override
    public void onDownloadFailed(AnzhiDownloadInfo dInfo) {
        int currentState = dInfo.getDownloadState();
        AnzhiDownloadInfo clonedDownloadInfo = null;

        if (1 == currentState) {
            int rows;
            // Error types 3, 8, 11 and 12 clear progress and URL and fail the record. Type 7
            // clears the delta setup and fails it. Type 9 suspends it with its path cleared. Any
            // other type only stores state 4.
            switch (dInfo.getErrorType()) {
                case 3:
                case 8:
                case 12:
                case 11:
                    // the download url can no longer be used, reset and fail
                    resetDownloadProgress(dInfo, true);
                    dInfo.setDownloadState(4);

                    rows = getDownloadTable().updateUrl(dInfo, true);
                    if (rows >= 1) {
                        AnzhiTableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                        updateDownloadState(dInfo, 4,
                                true, true);
                        notifyDownloadStateChanged(dInfo, 4);
                    }
                    break;
                case 7:
                    // delta patch invalid
                    clonedDownloadInfo = dInfo.clone();
                    resetDeltaDownloadProgress(dInfo);
                    dInfo.setDownloadState(4);
                    if (getDownloadTable().updateUrl(dInfo, true) >= 1) {
                        AnzhiTableDownloadThread.getInstance(mContext).removeByAid(dInfo.getAid());
                        updateDownloadState(dInfo, 4,
                                true, true);
                        notifyDownloadStateChanged(dInfo, 4);
                    }
                    break;
                case 9:
                    // No storage space: SUSPENDED, wait for user manually check or auto
                    dInfo.setErrorInfo("No storage space, download path is "
                            + dInfo.getApkPath(),
                            Connectivity.getInstance(mContext).getCurrentApnInfo()
                    );
                    clonedDownloadInfo = dInfo.clone();
                    // The path is cleared after the clone, so the failure report still carries the
                    // old path.
                    dInfo.setApkPath(null);
                    updateDownloadState(dInfo, 3, true, false);
                    notifyDownloadStateChanged(dInfo, 3);
                    rows = getDownloadTable().updateUrl(dInfo, true);
                    if (rows >= 1) {
                        updateDownloadState(dInfo, 3, true, true);
                        notifyDownloadStateChanged(dInfo, 3);
                    }
                    break;
                default:
                    rows = getDownloadTable().set(
                            "download_state",
                            4,
                            "aid", dInfo.getAid());
                    if (rows >= 1) {
                        updateDownloadState(dInfo, 4,
                                true, true);
                        notifyDownloadStateChanged(dInfo, 4);
                    }
                    break;
            }
        }

        removeDownloadingId(dInfo.getAid());
        startNextDownload();

        // The clone, when one was made, carries the fields as they were before the reset.
        submitDownloadFailed(clonedDownloadInfo != null ? clonedDownloadInfo
                : dInfo);
    }

    /**
     * Retries the merge for a record left in state 8 by a lack of space.
     */
    public boolean patchDeltaDownload(long appId) {
        return patchDeltaDownloadInner(getDownloadInfo(appId));
    }

    /**
     * Acts only on state 8. If a matching APK already exists at the record's path or its .go
     * variant, the record is finished without patching; otherwise it is patched in a control step
     * after a space check. Returns true when a step was queued, and false for other states or too
     * little space.
     */
    private boolean patchDeltaDownloadInner(final AnzhiDownloadInfo dInfo) {
        boolean result = false;
        if (dInfo != null) {
            int dlState = dInfo.getDownloadState();
            if (8 == dlState) {
                // try check if merged file exists.
                String checkFilePath = dInfo.getApkPath();
                String downloadingFilePath = getDownloadingPath(checkFilePath);
                // checkAlreadyDownloaded rewrites the apk path on a match, so the later rename
                // uses whichever file matched.
                if (!checkAlreadyDownloaded(dInfo, checkFilePath)
                        && !checkAlreadyDownloaded(dInfo, downloadingFilePath)) {
                    // try merging
                    String newFilePath = dInfo.getApkPath() + ".tmp";
                    if (newFilePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                            && SystemUtils.getExternalSpace() < dInfo.getAppSize()) {
                        showToast("SD卡存储空间不足，请释放空间", Toast.LENGTH_SHORT);
                        return result;
                    }

                    // Pre-updates to 9 before queuing; the step then writes and confirms that
                    // state.
                    updateDownloadState(dInfo,
                            9, true, false);
                    AnzhiDownloadControlTaskExecutor.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    int rows = getDownloadTable().set(
                                            "download_state",
                                            9,
                                            "aid",
                                            dInfo.getAid());
                                    if (rows >= 1) {
                                        updateDownloadState(dInfo, 9, true, true);
                                        notifyDownloadStateChanged(dInfo, 9);
                                    }
                                    // On patch failure the record returns to state 4 with delta
                                    // mode and URL cleared, and a toast is shown.
                                    String patchErrorInfo = doPatchDelta(dInfo);
                                    if (patchErrorInfo != null) {
                                        dInfo.setErrorType(7);
                                        dInfo.setErrorInfo(
                                                patchErrorInfo,
                                                Connectivity.getInstance(mContext)
                                                        .getCurrentApnInfo()
                                        );
                                        resetDeltaDownloadProgress(dInfo);
                                        dInfo.setDownloadState(4);
                                        if (getDownloadTable().updateUrl(dInfo, true) >= 1) {
                                            AnzhiTableDownloadThread.getInstance(
                                                    mContext)
                                                    .removeByAid(dInfo.getAid());
                                            updateDownloadState(dInfo, 4, true, true);
                                            notifyDownloadStateChanged(dInfo, 4);
                                        }

                                        showToast("文件合并失败，请重新下载", Toast.LENGTH_SHORT);
                                    } else {
                                        // On success the file is renamed, state 5 stored, success
                                        // reported and, for positive aids, the installer opened.
                                        // No slot is released here, because the record gave up its
                                        // slot when it entered state 8.
                                        renameDownloadedFile(dInfo);
                                        if (getDownloadTable().set(
                                                "download_state", 5, "aid",
                                                dInfo.getAid()) >= 1) {
                                            updateDownloadState(dInfo, 5, true, true);
                                            notifyDownloadStateChanged(dInfo, 5);
                                        }
                                        submitDownloadSuccessful(dInfo);

                                        checkAutoInstall(dInfo);
                                    }
                                }
                            }, dInfo.getAid()
                    );

                    result = true;
                } else {
                    // 验证后发现如果已经有结果，直接返回成功
                    AnzhiDownloadControlTaskExecutor.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    renameDownloadedFile(dInfo);
                                    int rows = getDownloadTable().set(
                                            "download_state",
                                            5,
                                            "aid",
                                            dInfo.getAid());
                                    if (rows >= 1) {
                                        updateDownloadState(dInfo,
                                                5, true,
                                                true);
                                        notifyDownloadStateChanged(dInfo,
                                                5);
                                    }
                                    submitDownloadSuccessful(dInfo);

                                    checkAutoInstall(dInfo);
                                }
                            }, dInfo.getAid()
                    );
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 差量更新，合并之前获取的差量包
     */
    private String doPatchDelta(AnzhiDownloadInfo dInfo) {
        // Returns null on success or a message describing the failure. The downloaded file is a
        // patch that is applied to the APK of the installed package to produce the full APK. The
        // result then replaces the patch at the same path.
        String patchErrorInfo = null;
        String sourceFilePath = null;
        String diffFilePath = dInfo.getApkPath();

        // A file that already has the full size is taken as patched by another thread and reported
        // as success.
        if (FileUtils.getSize(diffFilePath) == dInfo.getAppSize()) {
            LogUtils.e("other thread had PatchDelta! " + dInfo.getAppName());
            return patchErrorInfo;
        }

        boolean isInstalled = true;
        ApplicationInfo appInfo = null;
        // A failed lookup is treated as not installed and leads to the not-found message below.
        try {
            appInfo = mContext.getPackageManager().getApplicationInfo(
                    dInfo.getPackageName(),
                    PackageManager.GET_ACTIVITIES
            );
        } catch (Exception e) {
            //Just ignore
        }
        if (appInfo == null) {
            isInstalled = false;
        }
        LogUtils.i(">>> doPatchDelta installed:" + isInstalled + ", apkPath "
                + diffFilePath);
        // The installed app's publicSourceDir is the old APK the patch applies to.
        if (appInfo != null && appInfo.publicSourceDir != null) {
            sourceFilePath = appInfo.publicSourceDir;
            LogUtils.i(">>> oldPath:" + sourceFilePath);

            // Output goes to <apk path>.tmp; any leftover from an earlier attempt is deleted
            // first.
            String newFilePath = dInfo.getApkPath() + ".tmp";
            File newFile = new File(newFilePath);
            if (newFile.exists()) {
                newFile.delete();
            }

            try {
                // Any Throwable from the patcher becomes the error message. The checks below still
                // run, but a message from the patcher takes precedence over their messages.
                BSDiff.getInstance(mContext).bspatchSafe(sourceFilePath,
                        newFilePath, diffFilePath);
            } catch (Throwable e) {
                patchErrorInfo = e.getMessage();
            }
            // Success requires the output to exist with exactly the expected size. Example:
            // 79999999 bytes against an app size of 80000000 fails with a size message.
            if (!newFile.exists()) {
                if (patchErrorInfo == null) {
                    patchErrorInfo = "NewFile " + newFilePath
                            + " cannot be found after patch!";
                }
            } else if (newFile.length() != dInfo.getAppSize()) {
                if (patchErrorInfo == null) {
                    patchErrorInfo = "NewFile " + newFilePath + " size " +
                            newFile.length() + ", expected " + dInfo.getAppSize();
                }
            } else {
                // set result for success
                patchErrorInfo = null;
                // rename back to original apk path
                File oldFile = new File(diffFilePath);
                // The patch file is deleted and the merged file renamed onto its path, so the
                // record's apk path now holds the full APK.
                oldFile.delete();
                newFile.renameTo(oldFile);
            }
        } else {
            patchErrorInfo = "Installed " + dInfo.getPackageName()
                    + " cannot be found now!";
        }
        return patchErrorInfo;
    }

    /**
     * Called when the task stops itself: the record is pre-updated to 3, written, confirmed and
     * announced. The slot is released only if the table row was updated, and no waiting record is
     * started here.
     */
    @Override
    public void onDownloadSuspended(AnzhiDownloadInfo dInfo) {
        updateDownloadState(dInfo, 3, true, false);
        int rows = getDownloadTable().set(
                "download_state",
                3, "aid",
                dInfo.getAid());
        if (rows >= 1) {
            updateDownloadState(dInfo, 3, true, true);
            notifyDownloadStateChanged(dInfo, 3);
            removeDownloadingId(dInfo.getAid());
        }
    }

    /**
     * Sends the download outcome in the background with action code 1. The report includes the
     * record's URL, update flag and the network type ordinal minus one; the response is ignored.
     */
    public void submitDownloadSuccessful(final AnzhiDownloadInfo dInfo) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity con = Connectivity.getInstance(mContext);
                PostAppDownloadStateProtocol p = new PostAppDownloadStateProtocol(
                        mContext, null, dInfo.getAid(),
                        dInfo.getPackageName(), con.getCurrentNetType()
                        .ordinal() - 1, 1, dInfo.getErrorInfo(),
                        dInfo.getConInfo(), dInfo.isDeltaMode(),
                        dInfo.isSilent(), dInfo.getIntegrateUrl(),
                        dInfo.isUpdate(), dInfo.getActivityId(), dInfo.getAnalysisPath());
                p.request();
            }
        });
    }

    /**
     * The same report with action code 2, sent when a delta download finished but could not be
     * merged for lack of space.
     */
    public void submitDeltaDownloadSuccessful(final AnzhiDownloadInfo dInfo) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity con = Connectivity.getInstance(mContext);
                PostAppDownloadStateProtocol p = new PostAppDownloadStateProtocol(
                        mContext, null, dInfo.getAid(),
                        dInfo.getPackageName(), con.getCurrentNetType()
                        .ordinal() - 1,
                        2,
                        dInfo.getErrorInfo(),
                        dInfo.getConInfo(), dInfo.isDeltaMode(),
                        dInfo.isSilent(), dInfo.getIntegrateUrl(),
                        dInfo.isUpdate(), dInfo.getActivityId(), dInfo.getAnalysisPath());
                p.request();
            }
        });
    }

    /**
     * The same report with action code 0; URL and update flag are sent as null and false.
     */
    public void submitDownloadFailed(final AnzhiDownloadInfo dInfo) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity con = Connectivity.getInstance(mContext);
                PostAppDownloadStateProtocol p = new PostAppDownloadStateProtocol(
                        mContext, null, dInfo.getAid(),
                        dInfo.getPackageName(), con.getCurrentNetType()
                        .ordinal() - 1, 0, dInfo.getErrorInfo(),
                        dInfo.getConInfo(), dInfo.isDeltaMode(),
                        dInfo.isSilent(), null, false, dInfo.getActivityId(), dInfo.getAnalysisPath());
                p.request();
            }
        });
    }

    /**
     * The same report with action code 6; URL and update flag are sent as null and false.
     */
    public void submitDownloadRetry(final AnzhiDownloadInfo dInfo,
                                    final int actionType, boolean isSilent) {
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Connectivity con = Connectivity.getInstance(mContext);
                PostAppDownloadStateProtocol p = new PostAppDownloadStateProtocol(
                        mContext, null, dInfo.getAid(),
                        dInfo.getPackageName(), con.getCurrentNetType()
                        .ordinal() - 1, 6, dInfo.getErrorInfo(),
                        dInfo.getConInfo(), dInfo.isDeltaMode(),
                        dInfo.isSilent(), null, false, dInfo.getActivityId(), dInfo.getAnalysisPath());
                p.request();
            }
        });
    }

    /**
     * True when there is no active network, when it is not connected, or when the lookup throws.
     */
    public boolean isNetworkDisabled() {
        NetworkInfo actNetInfo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                actNetInfo = cm.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            // Ignored
        }
        return actNetInfo == null || !actNetInfo.isConnected();
    }

    /**
     * Clears a record once its package is installed. An exact package and version match in the
     * table completes at once. Otherwise the cached record for the package is compared with the
     * installed APK file on a new thread. Mismatches, unreadable files and exceptions leave the
     * record alone.
     */
    public void handleDownloadInfo(final String packageName, PackageInfo pkgInfo) {
        AnzhiDownloadInfo dInfo = getDownloadInfo(packageName, pkgInfo.versionCode);
        if (dInfo != null) {
            onInstallComplete(dInfo);
            return;
        }
        final AnzhiDownloadInfo pkgDownloadInfo = getDownloadInfo(packageName);
        if (pkgDownloadInfo == null) {
            return;
        }
        // A separate thread keeps hashing or reading large files off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    ApplicationInfo appInfo = mContext.getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_SIGNATURES);
                    // sourceDir is the installed APK file compared below.
                    String installedPath = appInfo.sourceDir;
                    if (installedPath == null || !FileUtils.exists(installedPath)) {
                        return;
                    }
                    File installedFile = new File(installedPath);
                    File downloadFile = null;
                    String downloadPath = pkgDownloadInfo.getApkPath();
                    if (downloadPath != null && FileUtils.exists(downloadPath)) {
                        downloadFile = new File(downloadPath);
                    }
                    // Files of different lengths never match, so the costly comparison is skipped.
                    if (downloadFile == null || installedFile.length() != downloadFile.length()) {
                        return;
                    }
                    // Files of up to 10485760 bytes (10 MiB) are compared by the MD5 of their
                    // whole content; larger ones by their first chunks only.
                    if (downloadFile.length() <= 10485760L) {
                        // small files: compare the whole content by MD5
                        String installedMD5 = MD5.encodeToString(installedFile);
                        String toBeMatchMD5 = MD5.encodeToString(downloadFile);
                        if (!TextUtils.isEmpty(installedMD5) && !TextUtils.isEmpty(toBeMatchMD5)
                                && installedMD5.equals(toBeMatchMD5)) {
                            AnzhiDownloadManager.getInstance(mContext)
                                    .onInstallComplete(pkgDownloadInfo);
                        }
                    } else {
                        // large files: compare only the leading chunks
                        int readTimes = 20;
                        // Up to 20 buffers of 6144 bytes (122880 bytes) are appended from each
                        // file; the loop reads a 21st time before it breaks.
                        FileInputStream innerIn = null;
                        FileInputStream downloadIn = null;
                        try {
                            byte[] buffer = new byte[6144];
                            StringBuffer innerSb = new StringBuffer();
                            innerIn = new FileInputStream(installedFile);
                            int currReadTimes = 0;
                            while (innerIn.read(buffer) != -1) {
                                if (currReadTimes++ >= readTimes) {
                                    break;
                                }
                                innerSb.append(new String(buffer));
                            }

                            buffer = new byte[6144];
                            StringBuffer downloadSb = new StringBuffer();
                            downloadIn = new FileInputStream(downloadFile);
                            currReadTimes = 0;
                            while (downloadIn.read(buffer) != -1) {
                                if (currReadTimes++ >= readTimes) {
                                    break;
                                }
                                downloadSb.append(new String(buffer));
                            }
                            // Each whole buffer is appended as text, and the two texts must be
                            // equal and non-empty.
                            if (!TextUtils.isEmpty(downloadSb.toString())
                                    && downloadSb.toString().equals(innerSb.toString())) {
                                AnzhiDownloadManager.getInstance(mContext)
                                        .onInstallComplete(pkgDownloadInfo);
                            }
                            // Returns after the chunk comparison. IOExceptions are logged, and
                            // both streams are closed quietly in finally.
                            return;
                        } catch (IOException e) {
                            LogUtils.e(e);
                        } finally {
                            FileUtils.closeQuietly(innerIn);
                            FileUtils.closeQuietly(downloadIn);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }.start();
    }

    /**
     * Thread that prepares a Looper, creates mHandler on it and then loops, giving showToast a
     * thread with a message queue.
     */
    private class MyThreadHandler extends Thread {
        @Override
        public void run() {
            // Looper.prepare must run before the Handler is created, so the handler binds to this
            // thread's queue.
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                }
            };
            // loop() blocks while it processes posted toasts; nothing in this class quits it.
            Looper.loop();
        }
    }

    /**
     * Posts the toast to the looper thread, so it can be called from executor threads. Before
     * mHandler exists, the toast is dropped.
     */
    public void showToast(final String toast, final int duration) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, toast, duration).show();
                }

            });
        }
    }

    /**
     * Removes the record of an installed app: table row, thread rows and cache entry, then
     * notifies observers. The APK file is deleted only when it lies in the app's internal cache
     * directory; files elsewhere are kept.
     */
    void onInstallComplete(AnzhiDownloadInfo dInfo) {
        if (dInfo != null) {
            // The cached record for the aid drives the removal, while the file check uses the path
            // of the info passed in.
            AnzhiDownloadInfo existsDInfo = getDownloadInfo(dInfo.getAid());
            if (existsDInfo != null) {
                long aid = existsDInfo.getAid();
                int rows = getDownloadTable().remove("aid", aid);
                if (rows > 0) {
                    AnzhiTableDownloadThread.getInstance(mContext)
                            .removeByAid(aid);
                    removeDownloadInfo(aid, true);
                    notifyDownloadDeleted(existsDInfo);
                }
                // apk files kept in the internal cache dir can be deleted
                if (dInfo.getApkPath() != null
                        && dInfo.getApkPath().startsWith(mContext.getCacheDir().getAbsolutePath())) {
                    deleteDownloadFile(dInfo.getApkPath());
                }
            }
        }
    }

    /**
     * Looks the row up in the table, pre-deletes the cached record, removes the row and confirms
     * the deletion. Nothing happens when the aid has no row or no cached record.
     */
    public void onUninstall(long appId) {
        AnzhiDownloadInfo toDelete = getDownloadTable().findOne("aid=" + appId);
        if (toDelete != null) {
            AnzhiDownloadInfo existsInfo = getDownloadInfo(toDelete.getAid());
            if (existsInfo != null) {
                removeDownloadInfo(existsInfo, false);
                int rows = getDownloadTable().remove("aid=" + appId);
                if (rows > 0) {
                    AnzhiTableDownloadThread.getInstance(mContext).removeByAid(appId);
                    removeDownloadInfo(existsInfo, true);
                    notifyDownloadDeleted(existsInfo);
                }
            }
        }
    }

    /**
     * Measures external storage when an SD card is available, otherwise the internal cache
     * directory; the value not measured stays 0. Enough space means strictly more free bytes than
     * appSize. Example: 50 MB free for an 80 MB app returns false. Without an SD card, a failed
     * cache measurement (-1) also returns false.
     */
    public boolean isDownloadSpaceEnough(long appSize, boolean check4SilentDownload) {
        long extAvailSpace = 0;
        long cacheAvailSpace = 0;
        if (SystemUtils.isSDCardAvailable()) {
            String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            extAvailSpace = SystemUtils.getAvailableSpace(sdDir);
        } else {
            cacheAvailSpace = getCacheSpace();
        }
        if (extAvailSpace <= appSize
                && cacheAvailSpace <= appSize) {
            return false;
        }
        return true;
    }

    /**
     * Free bytes in the cache directory, computed as available blocks times block size, or -1 if
     * StatFs throws.
     */
    private long getCacheSpace() {
        long availSpace = -1L;
        try {
            String path = mContext.getCacheDir().getAbsolutePath();

            StatFs sStatFs = new StatFs(path);
            // The cast to long happens before the multiplication, so large block counts do not
            // overflow int arithmetic.
            availSpace = (long) sStatFs.getAvailableBlocks()
                    * sStatFs.getBlockSize();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return availSpace;
    }

    /**
     * Check chain run before a download starts; steps 3 and 4 only pass their arguments on, and
     * step 5 performs the storage check.
     */
    private void downloadCheck(AnzhiAppInfo info, Runnable downloadsRunnable) {
        downloadCheckStep3(info, downloadsRunnable);
    }

    private void downloadCheckStep3(AnzhiAppInfo info, Runnable downloadsRunnable) {
        downloadCheckStep4(info, info.getAppSize(), downloadsRunnable);
    }

    private void downloadCheckStep4(long appSize, Runnable downloadsRunnable) {
        downloadCheckStep4(null, appSize, downloadsRunnable);
    }

    private void downloadCheckStep4(AnzhiAppInfo app, long appSize, Runnable downloadsRunnable) {
        LogUtils.i("downloadCheckStep4");
        downloadCheckStep5(app, appSize, downloadsRunnable);
    }

    /**
     * Runs the download runnable synchronously on the caller's thread only when enough space is
     * reported. Otherwise it shows a toast, clears isCheckDownLocked and returns without running
     * the runnable.
     */
    private void downloadCheckStep5(AnzhiAppInfo app, long appSize, Runnable downloadsRunnable) {
        LogUtils.i("downloadCheckStep5");
        if (!isDownloadSpaceEnough(appSize, true)) {
            showToast("存储空间不足", Toast.LENGTH_SHORT);
            isCheckDownLocked.set(false);
            return;
        }
        downloadsRunnable.run();
    }
}
