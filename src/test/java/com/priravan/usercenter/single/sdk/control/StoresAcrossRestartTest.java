/*
 * Checks that state written to storage outlives a simulated restart while the in-memory singletons
 * do not. The test logs in, creates and pauses a download, and notes the device serial. restart()
 * then tears the host down and resets the plug-in and download singletons. A fresh host must log
 * in again from the stored account, and read the paused download back with its URL, size and path.
 * It must then resume the download to completion with a report, and every request before and after
 * must carry the same serial.
 */
package com.priravan.usercenter.single.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.AnzhiTableDownload;
import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.download.lib.model.AnzhiDownloadInfo;
import com.priravan.usercenter.single.sdk.DownloadProgramTest;
import com.priravan.usercenter.single.sdk.activity.AppDetailPage;
import com.priravan.usercenter.single.sdk.activity.AutoLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Settings and stores kept across a restart (DataControl, the account table, the download
 * tables), and the device serial in every request, the same after a restart.
 */
public class StoresAcrossRestartTest extends DownloadProgramTest {

    /**
     * The download manager, the download table and the preferences read below are all opened on
     * this context.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The program stops and starts again: every in-memory singleton is gone, the files stay. */
    private void restart() throws Exception {
        // The host goes through pause, stop and destroy in that order before any state is reset.
        host.pause().stop().destroy();
        // Draining the started-service queue drops the old host's starts, so they are not taken
        // for starts of the new host.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the old process's pending service starts die with it
        }
        resetPluginState();
        resetDownloadState();
        // RECEIVED is static on the host class and survives the resets, so it is cleared by hand;
        // otherwise lastReceived could find the first login's callback.
        com.priravan.sdk.middle.single.manage.AgencyActivity.RECEIVED.clear();
    }

    /** The device serial of every channel-A request so far. */
    private List<String> serials() throws Exception {
        List<String> out = new java.util.ArrayList<String>();
        // Each channel-A log line is cut at its first brace, leaving the JSON body whose device
        // object carries devicesn.
        for (String r : requests("A ")) {
            out.add(new JSONObject(r.substring(r.indexOf('{'))).getJSONObject("device").getString("devicesn"));
        }
        return out;
    }

    @Test
    public void loginSettingsAndAPausedDownloadSurviveARestart() throws Exception {
        openLoginPage();
        type("azplg_azuc_login_ed_name", "demo_user");
        type("azplg_azuc_login_ed_pwd", "demo123456");
        click("azplg_azuc_login_btn_login");
        waitForHost("callbackSdk 0");

        // A download started from the game update (statistics path 10000002), paused before it ran.
        AnzhiAppInfo app = new AnzhiAppInfo();
        app.setAid(1002);
        app.setAppName("演示游戏二");
        app.setPackageName("com.priravan.demo.game");
        app.setGameIcon(server.baseUrl() + "img/game1002.png");
        app.setAppVersionCode(3);
        app.setAppSize(1282);
        app.setGameDownloadUrl(server.baseUrl() + "dl/1002.apk");
        app.setAnalysisPath("10000002");
        AnzhiDownloadManager.getInstance(ctx).download(app);
        // The download row appears asynchronously, so it is awaited before the pause is issued.
        waitUntil("created", () -> AnzhiTableDownload.getInstance(ctx).findOne("aid=1002") != null);
        assertTrue(AnzhiDownloadManager.getInstance(ctx).pauseDownload(1002));
        // The state read from the table is 3 once the pause has landed, and the same 3 is expected
        // after the restart.
        waitUntil("paused", () -> AnzhiTableDownload.getInstance(ctx).findOne("aid=1002").getDownloadState() == 3);

        List<String> before = serials();
        // The serial kept in the anzhi_push preferences is 32 characters long; at least one
        // request must already carry it, or the loop below would prove nothing.
        String sn = ctx.getSharedPreferences("anzhi_push", Context.MODE_PRIVATE).getString("device_sn", null);
        assertEquals(32, sn.length());
        assertFalse(before.isEmpty());
        for (String s : before) {
            assertEquals(sn, s);
        }

        restart();

        // The stored account logs in again by itself.
        start(new Intent());
        waitForPage(AutoLoginActivity.class);
        waitForText("azplg_logo_tv_account", "安智账号：demo_user");
        waitForHost("callbackSdk 0");
        assertTrue(lastReceived("callbackSdk 0").contains("\"code\":200"));
        assertTrue(DataControl.getInstance(ctx).getIsLogin());

        // The paused download is read back from its table, and resumes from the detail page.
        AnzhiDownloadInfo kept = AnzhiDownloadManager.getInstance(ctx).getDownloadInfo(1002);
        assertEquals(3, kept.getDownloadState());
        assertEquals(server.baseUrl() + "dl/1002.apk", kept.getIntegrateUrl());
        assertEquals(1282, kept.getAppSize());
        assertEquals("10000002", kept.getAnalysisPath());
        Intent detail = token("AppDetailActivity");
        detail.putExtra(AppDetailPage.EXTRA_APPINFO, app);
        // The auto-login host is torn down before the detail intent starts a new one.
        host.pause().stop().destroy();
        start(detail);
        waitForPage(AppDetailPage.class);
        final AppDetailPage page = (AppDetailPage) top();
        waitUntil("detail loaded", () -> ReflectionHelpers.getField(page, "mProgressBar") != null);
        // The label "继续" on the progress bar shows that the page took up the paused download.
        assertEquals("继续", ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mProgressBar"), "mText"));
        useWifi();
        ((android.view.View) ReflectionHelpers.getField(page, "mProgressBar")).performClick();
        // The download runs until its table state is 5, and the report must then carry both aid
        // 1002 and the path kept through the restart.
        waitRunning("downloaded", () -> AnzhiTableDownload.getInstance(ctx).findOne("aid=1002").getDownloadState() == 5);
        waitUntil("reported with its path", () -> !requests("POST_DOWNLOAD_STATE", "\"ID\":1002", "\"PATH\":\"10000002\"").isEmpty());

        // Requests sent after the restart still carry the serial stored before it.
        for (String s : serials()) {
            assertEquals(sn, s);
        }
    }
}
