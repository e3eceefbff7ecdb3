package com.priravan.usercenter.single.sdk.control;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.priravan.common.util.LogUtils;

/**
 * Background worker that, while the game runs, keeps the packages of the monitor list
 * (DataControl.getMonitorList(), package names separated by commas) out of the background:
 * every DataControl.getKillProgressTimes() milliseconds it asks the system to kill their
 * background processes. DataControl starts it when a monitor list is saved; leaving the game
 * releases it.
 */
public class KillBackgroundControl {

    private static final long MIN_INTERVAL = 1000;

    private static Thread sWorker;
    private static volatile boolean sRunning;

    public static synchronized boolean isRunning() {
        return sRunning;
    }

    public static synchronized void startKillProgressServer(Context context) {
        if (sRunning || context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        sRunning = true;
        sWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (sRunning) {
                    DataControl dataControl = DataControl.getInstance(appContext);
                    killMonitored(appContext, dataControl.getMonitorList());
                    long interval = Math.max(MIN_INTERVAL, dataControl.getKillProgressTimes());
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "KillBackgroundControl");
        sWorker.setDaemon(true);
        sWorker.start();
    }

    /**
     * Stops the worker.
     */
    public static synchronized void release() {
        sRunning = false;
        if (sWorker != null) {
            sWorker.interrupt();
            sWorker = null;
        }
    }

    private static void killMonitored(Context context, String monitorList) {
        if (TextUtils.isEmpty(monitorList)) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        for (String pkg : monitorList.split(",")) {
            String name = pkg.trim();
            if (name.length() == 0 || name.equals(context.getPackageName())) {
                continue;
            }
            try {
                am.killBackgroundProcesses(name);
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }
}
