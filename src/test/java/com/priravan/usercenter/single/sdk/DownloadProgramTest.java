package com.priravan.usercenter.single.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;

import com.priravan.common.net.Connectivity;
import com.priravan.common.async.AsyncImageLoader;
import com.priravan.common.async.SendProtocolTaskExecutor;
import com.priravan.download.lib.AnzhiDownloadDB;
import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.AnzhiTableDownload;
import com.priravan.download.lib.AnzhiTableDownloadThread;
import com.priravan.market.util.BSDiff;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.single.manage.DaemonService;
import com.priravan.usercenter.single.sdk.javaprotocol.JsonProtocol;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ProgramTest for the download jobs: the download layer's singletons (and the cached device
 * serial) start empty, the device has free space, and the host's DaemonService gets the starts
 * the plug-in sends it
 * (Robolectric records started services but runs none), as Android would deliver them.
 */
public abstract class DownloadProgramTest extends ProgramTest {

    private static final Class<?>[] DOWNLOAD_SINGLETONS = {AnzhiDownloadManager.class, AnzhiDownloadDB.class,
            AnzhiTableDownload.class, AnzhiTableDownloadThread.class, Connectivity.class,
            SendProtocolTaskExecutor.class, AsyncImageLoader.class, PluginManager.class, BSDiff.class};

    /** Every DaemonService start delivered so far, oldest first. */
    protected final List<Intent> serviceStarts = new ArrayList<Intent>();

    @Before
    public void resetDownloadState() {
        for (Class<?> c : DOWNLOAD_SINGLETONS) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        // The device serial the requests carry is cached from the preferences of the application.
        ReflectionHelpers.setStaticField(JsonProtocol.class, "sDeviceSN", null);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getCacheDir(), 100000, 100000, 100000);
    }

    /** Leaves no download manager, database or login of this test to the tests that follow. */
    @After
    public void dropDownloadState() throws Exception {
        resetPluginState();
        resetDownloadState();
    }

    /**
     * Hands each service start recorded since the last call to the host's DaemonService. The
     * foreground requests are only recorded: delivered this late they would repost an old
     * progress notification over the newer one the plug-in posted meanwhile.
     */
    protected void deliverServiceStarts() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && DaemonService.class.getName().equals(intent.getComponent().getClassName())) {
                serviceStarts.add(intent);
                if (!"START_FOREGROUND".equals(intent.getStringExtra("EXTRA_OPT"))) {
                    Robolectric.buildService(DaemonService.class, intent).create().startCommand(0, serviceStarts.size());
                }
            }
        }
    }

    /** waitUntil that also delivers the service starts on the way. */
    protected void waitRunning(String what, final Callable<Boolean> condition) {
        waitUntil(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                deliverServiceStarts();
                return condition.call();
            }
        });
    }

    /** Makes a connected Wi-Fi network the active one (Robolectric's default is mobile data). */
    protected void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The bytes the stand-in serves for that download path (e.g. "1002.apk"). */
    protected byte[] served(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "dl/" + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The view of that tag in the dialog shown last. */
    protected View dialogView(String tag) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View v = dialog.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull("no view tagged " + tag + " in the dialog", v);
        return v;
    }

    /** The requests that reached the stand-in and contain every part. */
    protected List<String> requests(String... parts) {
        List<String> out = new ArrayList<String>();
        for (String r : server.requests()) {
            boolean all = true;
            for (String p : parts) {
                all &= r.contains(p);
            }
            if (all) {
                out.add(r);
            }
        }
        return out;
    }
}
