/*
 * Exercises the exit-ad page the host opens when the player leaves the game, after a login that
 * stores the ad and the recommended apps in local tables. Outcomes are told apart by the callback
 * lines collected in AgencyActivity.RECEIVED. Code 4 means the game was left: the page stack
 * empties and the host finishes. Code 5 means the exit screen was dismissed without leaving. One
 * test rewrites the server's data file to serve a banner and restarts the server, so an after-hook
 * clears the property that points at that file.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.stubserver.StubServer;
import com.priravan.usercenter.single.sdk.DownloadProgramTest;
import com.priravan.usercenter.single.sdk.db.TableAdvertInfo;
import com.priravan.usercenter.single.sdk.db.TableRecommendAppInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** The exit screen the host opens when the player leaves the game. */
public class ExitScreenJobsTest extends DownloadProgramTest {

    /**
     * Runs after every test, so a server started by a later test does not read the temporary data
     * file the banner test named.
     */
    @After
    public void dropDataFile() {
        System.clearProperty("uc.stub.data");
    }

    @Test
    public void exitScreenRecommendsAppsAndExitTellsTheHostCode4() {
        logInAndGetAd();
        openExitScreen();
        // With recommended apps and no banner ad, the grid is shown and the banner image hidden.
        assertEquals(View.VISIBLE, view("azplg_azuc_out_ad_ll_ad_grid").getVisibility());
        assertEquals(View.GONE, view("azplg_azuc_out_ad_iv_banner").getVisibility());
        // apps not installed first, the installed game fills the last cell
        assertEquals("演示游戏二", text("azplg_azuc_out_ad_tv_ad_1"));
        assertEquals("演示游戏三", text("azplg_azuc_out_ad_tv_ad_2"));
        assertEquals("演示游戏四", text("azplg_azuc_out_ad_tv_ad_3"));
        assertEquals("演示游戏", text("azplg_azuc_out_ad_tv_ad_4"));

        // Leaving the game must produce code 4 and no code 5. It also empties the proxy's page
        // stack and finishes the host activity.
        click("azplg_azuc_out_ad_btn_out_game");
        waitForHost("callbackSdk 4");
        assertEquals(0, count("callbackSdk 5"));
        assertTrue(proxy().getPageStack().isEmpty());
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void backOrForumLeavesTheExitScreenWithCode5() {
        logInAndGetAd();
        openExitScreen();
        // Back dismisses the screen with exactly one code 5 and an empty stack, so the screen can
        // be opened again below.
        host.get().onBackPressed();
        idle();
        assertEquals(1, count("callbackSdk 5"));
        assertTrue(proxy().getPageStack().isEmpty());

        openExitScreen();
        // The forum button also reports code 5; the count is cumulative, hence 2. Unlike back, it
        // leaves the forum page alone on the stack, and code 4 is never sent.
        click("azplg_azuc_out_ad_btn_to_forum");
        waitForPage(AnzhiBBSPage.class);
        assertEquals(2, count("callbackSdk 5"));
        assertEquals(1, proxy().getPageStack().size());
        assertNull(lastReceived("callbackSdk 4"));
    }

    /** A recommended app not installed is downloaded; the installed one is opened and the game left. */
    @Test
    public void recommendedAppsDownloadOrLaunch() {
        logInAndGetAd();
        openExitScreen();
        click("azplg_azuc_out_ad_ll_ad_1");
        // Tapping the first cell raises a dialog whose continue button starts the download. The
        // download is confirmed by the manager holding a state for id 1002.
        dialogView("azplg_no_wifi_connection_layout_btn_update_game_continue").performClick();
        waitUntil("download of the first app", new Callable<Boolean>() {
            public Boolean call() {
                return AnzhiDownloadManager.getInstance(host.get()).getDownloadState(1002) != null;
            }
        });
        // Starting a download keeps the exit screen open and does not leave the game.
        assertTrue(top() instanceof OutGameAdPage);
        assertNull(lastReceived("callbackSdk 4"));

        // Cell 4 holds the installed game, so tapping it leaves the game with code 4 and an empty
        // stack.
        click("azplg_azuc_out_ad_ll_ad_4");
        waitForHost("callbackSdk 4");
        assertTrue(proxy().getPageStack().isEmpty());
    }

    /** A type-1 ad is a banner for a logged-in player; an activity banner opens the activity page. */
    @Test
    public void activityBannerOpensTheActivityPage() throws Exception {
        // Reads the default data file and replaces its ad with a type-1 activity banner. The
        // banner's URLs keep the {base} placeholder the file uses.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")),
                StandardCharsets.UTF_8));
        data.put("ad", new JSONObject().put("id", 5).put("type", 1).put("title", "春季活动")
                .put("picture", "{base}img/banner.png").put("openUrlType", 0)
                .put("url", "{base}web/activity/1").put("suggest", 2).put("actionId", 1));
        File file = File.createTempFile("server-data", ".json");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        // The running server is stopped before the property is set, and a new one is started on
        // port 0, meaning any free port. Reassigning server makes later baseUrl() and requests()
        // calls use the new instance.
        server.stop();
        System.setProperty("uc.stub.data", file.getAbsolutePath());
        server = StubServer.start(0);

        logIn();
        // Only the stored advert is awaited; logInAndGetAd also waits for recommended apps, which
        // this data may not yield.
        waitUntil("banner stored", new Callable<Boolean>() {
            public Boolean call() {
                return TableAdvertInfo.getInstance(host.get()).findOne(null) != null;
            }
        });
        openExitScreen();
        assertEquals(View.VISIBLE, view("azplg_azuc_out_ad_iv_banner").getVisibility());
        assertEquals(View.GONE, view("azplg_azuc_out_ad_ll_ad_grid").getVisibility());
        // The banner dismisses the exit screen with code 5 and opens the activity web page, which
        // stays alone on the stack. The activity post reaches the server later, hence the poll
        // over recorded requests.
        click("azplg_azuc_out_ad_iv_banner");
        waitForPage(ActionWebViewPage.class);
        assertEquals(1, count("callbackSdk 5"));
        assertEquals(1, proxy().getPageStack().size());
        waitUntil("activity posted", new Callable<Boolean>() {
            public Boolean call() {
                return !requests("\"POST_ACTIVITY\"", "\"ID\":1").isEmpty();
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private void logIn() {
        openLoginPage();
        type("azplg_azuc_login_ed_name", "demo_user");
        type("azplg_azuc_login_ed_pwd", "demo123456");
        click("azplg_azuc_login_btn_login");
        waitForHost("callbackSdk 0");
    }

    /** Logs in; the login asks the server for the exit-screen ad, which is stored. */
    private void logInAndGetAd() {
        // Both tables are filled after the login callback, so the helper polls until the advert
        // row and the recommended-app list both exist.
        logIn();
        waitUntil("recommended apps stored", new Callable<Boolean>() {
            public Boolean call() {
                return TableAdvertInfo.getInstance(host.get()).findOne(null) != null
                        && TableRecommendAppInfo.getInstance(host.get()).getRecommendAppInfoList() != null;
            }
        });
    }

    /** The host opens the exit screen when the player leaves the game. */
    private void openExitScreen() {
        start(page("OutGameAdPage"));
        waitForPage(OutGameAdPage.class);
        assertNotNull(view("azplg_azuc_out_ad_btn_out_game"));
    }

    /**
     * Counts recorded callbacks whose text starts with prefix. For example, "callbackSdk 5" counts
     * each code-5 line. The loop runs under the list's own monitor so iteration is guarded against
     * other users of that lock.
     */
    private static int count(String prefix) {
        int n = 0;
        synchronized (AgencyActivity.RECEIVED) {
            for (String r : AgencyActivity.RECEIVED) {
                n += r.startsWith(prefix) ? 1 : 0;
            }
        }
        return n;
    }
}
