/*
 * Covers the game update and its delta-failure page, along with the plug-in's own update, all
 * served by the fake download server. The game tests open GameUpdatePage or GameUpdateFailPage
 * with an AppUpdateInfo from gameUpdate(). They then drive the AnzhiProgressBar, reading its drawn
 * label through its private mText field. Installs and page switches show up as started activities,
 * which nextStarted() polls for. The plug-in tests hand PluginUpdatePage an UpdateInfo whose MD5
 * either matches the served file or does not, then check the plug-in file, the stored version and
 * the reports sent to the server.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.common.util.MD5;
import com.priravan.common.widget.AnzhiProgressBar;
import com.priravan.usercenter.single.sdk.DownloadProgramTest;
import com.priravan.usercenter.single.sdk.control.PluginUpdate;
import com.priravan.usercenter.single.sdk.control.StatisticsManager;
import com.priravan.usercenter.single.sdk.item.AppUpdateInfo;
import com.priravan.usercenter.single.sdk.item.UpdateInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Game update and its failure page, the host calls, and the plug-in's self-update. */
public class UpdateJobsTest extends DownloadProgramTest {

    /**
     * The application context that holds the plug-in directory and the azuc_config preferences
     * checked after an update.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The size, 1282, is the length of the served file, so a full download is the single range
     * bytes=0-1281; forceUpdate is set, and it is what the double-back exit is checked against.
     */
    private AppUpdateInfo gameUpdate() {
        AppUpdateInfo info = new AppUpdateInfo();
        info.setAid(1002);
        info.setAppName("演示游戏二");
        info.setPackageName("com.priravan.demo.game");
        info.setGameIcon(server.baseUrl() + "img/game1002.png");
        info.setAppVersionCode(3);
        info.setAppVersionName("1.2.0");
        info.setAppSize(1282);
        info.setDeltaSize(600);
        info.setGameDownloadUrl(server.baseUrl() + "dl/1002.apk");
        info.setUpdateTip("修复问题");
        info.setForceUpdate(true);
        return info;
    }

    /**
     * The bar draws its label itself rather than through a TextView, so the label is read from its
     * private mText field.
     */
    private static String label(AnzhiProgressBar bar) {
        return ReflectionHelpers.getField(bar, "mText");
    }

    /**
     * Sends back as a key-up event to the host's onKeyUp, then idles so the page's handling and
     * any toast have run.
     */
    private void back() {
        host.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * getNextStartedActivity pops each intent, so non-matching intents are dropped while polling.
     * A null action matches the first intent that has an explicit component; any other action
     * matches by equality.
     */
    private Intent nextStarted(String action) {
        final Intent[] found = new Intent[1];
        waitRunning("started " + action, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && (action == null ? i.getComponent() != null : action.equals(i.getAction()))) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void forcedGameUpdateDownloadsInstallsAndBackTwiceLeavesTheGame() {
        Intent intent = page("GameUpdatePage");
        intent.putExtra("UPDATEINFO", gameUpdate());
        start(intent);
        waitForPage(GameUpdatePage.class);
        assertEquals("[演示游戏二]-发新版啦", ((android.widget.TextView) view("azplg_update_game_layout_tv_title")).getText().toString());
        final AnzhiProgressBar bar = ReflectionHelpers.getField(top(), "mBar");
        assertEquals("立即更新", label(bar));

        // Without useWifi() the click first shows the no-wifi dialog; its continue button is what
        // starts the download.
        bar.performClick();
        idle();
        dialogView("azplg_no_wifi_connection_layout_btn_update_game_continue").performClick();
        waitRunning("downloaded", () -> "安装".equals(label(bar)));
        // Exactly one whole-file request confirms that the download was not split up or repeated.
        assertEquals(1, requests("C 1002.apk bytes=0-1281").size());
        // The finished download starts the installer by itself; that intent is consumed here, so
        // the next check sees the one from clicking "安装".
        nextStarted(Intent.ACTION_VIEW);
        bar.performClick();
        // The installed file is named from the aid and the package name, here
        // 1002_com.priravan.demo.game.apk.
        assertTrue(nextStarted(Intent.ACTION_VIEW).getData().getPath().endsWith("1002_com.priravan.demo.game.apk"));

        // The first back only shows the "press again" toast; the second tells the host with
        // callback 4 and asks it to clear pending dialogs.
        back();
        waitForToast("再按一次退出该游戏");
        back();
        waitForHost("callbackSdk 4");
        assertTrue(lastReceived("invoke clearAllNextDialog") != null);
    }

    @Test
    public void failedDeltaUpdateOffersTheFullPackageAndReturnsToTheUpdatePage() {
        // On wifi no confirmation dialog is shown, so the download after the switch starts without
        // a click.
        useWifi();
        Intent intent = page("GameUpdateFailPage");
        intent.putExtra("ANZHIAPPINFO", gameUpdate());
        intent.putExtra("ISFORCEUPDATE", true);
        start(intent);
        waitForPage(GameUpdateFailPage.class);
        click("azplg_delta_update_fail_layout_btn_update_game_continue");
        // Continue starts an explicit-component intent that marks the update page as the target;
        // the test finishes the host and starts that intent itself, since nothing launches it
        // here.
        Intent back = nextStarted(null);
        assertEquals("UPDATE_GAME_ACTIVITY", back.getStringExtra("EXTRA_SWITCH_ACTIVITY"));
        host.get().finish();
        start(back);
        waitForPage(GameUpdatePage.class);
        final AnzhiProgressBar bar = ReflectionHelpers.getField(top(), "mBar");
        waitRunning("downloaded", () -> "安装".equals(label(bar)));
    }

    /**
     * The plug-in update reuses the same served file; only the md5 argument decides whether the
     * check passes.
     */
    private UpdateInfo pluginUpdate(int versionCode, String md5) {
        UpdateInfo info = new UpdateInfo();
        info.setPkgName(PluginUpdate.PLUGIN_PACKAGE_NAME);
        info.setVersionCode(versionCode);
        info.setVersionName("3.8.0");
        info.setDownloadUrl(server.baseUrl() + "dl/1002.apk");
        info.setSize(1282);
        info.setMD5(md5);
        return info;
    }

    private AnzhiProgressBar openPluginUpdate(UpdateInfo info) {
        useWifi();
        Intent intent = page("PluginUpdatePage");
        intent.putExtra("EXTRA_INFO", info);
        start(intent);
        waitForPage(PluginUpdatePage.class);
        // The progress bar is the first child of the update button layout, which is looked up by
        // its tag.
        AnzhiProgressBar bar = (AnzhiProgressBar) ((ViewGroup) view("azplg_azuc_updately_ll_btn")).getChildAt(0);
        assertEquals("立即更新", label(bar));
        return bar;
    }

    @Test
    public void pluginUpdateDownloadsChecksAndReplacesThePlugin() throws Exception {
        byte[] file = served("1002.apk");
        // The MD5 is taken from the served bytes, so the downloaded file passes the check.
        AnzhiProgressBar bar = openPluginUpdate(pluginUpdate(380, MD5.encodeToString(file)));
        bar.performClick();
        waitRunning("updated", () -> !(top() instanceof PluginUpdatePage));
        waitForToast("用户中心更新完毕");
        // The new plug-in must land byte for byte in the app's private "plugin" directory, and
        // version 380 must be stored as plugin_update_ver.
        File plugin = new File(ctx.getDir("plugin", Context.MODE_PRIVATE), PluginUpdate.PLUGIN_FILE_NAME);
        assertArrayEquals(file, Files.readAllBytes(plugin.toPath()));
        assertEquals(380, ctx.getSharedPreferences("azuc_config.xml", Context.MODE_PRIVATE).getInt("plugin_update_ver", 0));
        // Each constant is a page and node pair; the quotes are escaped because the statistics
        // JSON is sent as a string inside the request.
        int[] open = StatisticsManager.OPEN_SDK_UPDATE, click = StatisticsManager.BTN_UPDATE_CLICK;
        waitUntil("statistics", () -> !requests("A ual", "\\\"bzPage\\\":" + open[0], "\\\"bzNode\\\":" + open[1]).isEmpty()
                && !requests("A ual", "\\\"bzPage\\\":" + click[0], "\\\"bzNode\\\":" + click[1]).isEmpty());
    }

    @Test
    public void pluginWithTheWrongChecksumIsRefusedAndReported() {
        // The md5 matches no served file, so the bar turns to retry, no plug-in file is written,
        // and the check state is reported with version 381 and that md5.
        AnzhiProgressBar bar = openPluginUpdate(pluginUpdate(381, "0123456789abcdef0123456789abcdef"));
        bar.performClick();
        waitRunning("refused", () -> "重试".equals(label(bar)));
        waitForToast("下载更新失败，请稍后重试");
        assertFalse(new File(ctx.getDir("plugin", Context.MODE_PRIVATE), PluginUpdate.PLUGIN_FILE_NAME).exists());
        waitUntil("check reported", () -> !requests("SUBMIT_PLUGIN_CHECK_STATE", "\"NEW_PLUGIN_VER\":381",
                "\"NEW_PLUGIN_MD5\":\"0123456789abcdef0123456789abcdef\"").isEmpty());
    }
}
