/*
 * UI tests of the web-facing pages: activity lists and the activity page, the VIP activity list,
 * the activity page's script bridge, strategies, the forum page, the generic web page and web-page
 * downloads. Each test opens a page by starting a host token intent, or by having the user centre
 * open an entry type, then waits for the page class. It reads what the page's WebView was told to
 * load through Robolectric shadows and checks the server's logged requests through the requested
 * and strategyKeys helpers. restartServer replaces the server with one reading other seed data
 * through the "uc.stub.data" system property. The @After method clears that property so later
 * tests read the default seed file again.
 */
package com.priravan.usercenter.single.sdk.activity;

import static com.priravan.usercenter.single.sdk.activity.FeedbackJobsTest.find;
import static com.priravan.usercenter.single.sdk.activity.FeedbackJobsTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.download.lib.AnzhiDownloadManager;
import com.priravan.download.lib.AnzhiJavaScriptInterface;
import com.priravan.usercenter.single.sdk.DownloadProgramTest;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.UserCenterInfoControl;
import com.priravan.usercenter.single.sdk.db.TableStrategy;
import com.priravan.usercenter.single.sdk.util.Des3Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Activity lists and page, strategies, forum, generic web page, web downloads. */
public class WebPageJobsTest extends DownloadProgramTest {

    /**
     * Runs after every test so a data file set by restartServer does not carry over to the next
     * test.
     */
    @After
    public void dropDataFile() {
        System.clearProperty("uc.stub.data");
    }

    @Test
    public void activityListOpensTheActivityPage() {
        openFromUserCenter(UserCenterInfoControl.AZ_EVENT);
        waitForPage(ActionListPage.class);
        ListView list = waitForList();
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(findText(list.getAdapter().getView(0, null, list), "春季充值活动"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForPage(ActionWebViewPage.class);
        String url = loadedUrl();
        // The activity code the session holds; the page address must carry it as sid.
        String ac = DataControl.getInstance(host.get()).getAC();
        assertFalse(ac.isEmpty());
        // The page adds platform=13, the session's code as sid and aid=1 to the address, in that
        // order, ending with "&".
        assertTrue(url, url.startsWith(server.baseUrl() + "web/activity/1?platform=13&sid=" + ac + "&aid=1&"));
        // The activity is reported to the server on its own after the page opens, so the test
        // waits for that request instead of reading it at once.
        waitUntil("activity posted", new Callable<Boolean>() {
            public Boolean call() {
                return requested("B ", "\"POST_ACTIVITY\"") != null;
            }
        });
        assertTrue(requested("B ", "\"POST_ACTIVITY\"").contains("\"ID\":1"));
    }

    @Test
    public void vipActivityListShowsTheVipActivities() {
        logIn();
        start(token("VIPACTIVITY"));
        waitForPage(VipPage.class);
        waitUntil("vip layout", new Callable<Boolean>() {
            public Boolean call() {
                // The VIP page builds its layout after data arrives, so the test waits for the
                // tagged view before clicking it.
                return top().getRootView().findViewWithTag("azplg_vip_vipactivity_ly") != null;
            }
        });
        click("azplg_vip_vipactivity_ly");
        waitForPage(ActionListPage.class);
        ListView list = waitForList();
        assertEquals("安智VIP活动", ((ActionBarPage) top()).getTitle());
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(findText(list.getAdapter().getView(0, null, list), "VIP专享活动"));
    }

    /** The activity page's script reaches the program through the "AnzhiActivitys" object. */
    @Test
    public void activityPageOffersItsScriptInterface() throws Exception {
        logIn();
        Intent intent = activityPage();
        intent.putExtra(ActionWebViewPage.SOURCE_TYPE, ActionWebViewPage.SOURCE_TEXTLINK);
        start(intent);
        waitForPage(ActionWebViewPage.class);
        // Called only to wait until the page has loaded, so the script interface is in place
        // before it is read.
        loadedUrl();
        final AnzhiJavaScriptInterface js = (AnzhiJavaScriptInterface) shadowOf(waitForWebView())
                .getJavascriptInterface("AnzhiActivitys");
        assertNotNull(js);

        // getAppInfo runs on a separate thread here, as script calls arrive off the main thread;
        // the reply is JSON text with CODE 200 and the package at DATA index 2.
        JSONObject info = new JSONObject(onScriptThread(new Callable<String>() {
            public String call() {
                return js.getAppInfo("", 1002);
            }
        }));
        assertEquals(200, info.getInt("CODE"));
        assertEquals("com.priravan.demo.game", info.getJSONArray("DATA").getString(2));
        // isInstalledApp returns 1 for the host's own package and 0 for the game package, which is
        // not installed.
        assertEquals(1, js.isInstalledApp(host.get().getPackageName()));
        assertEquals(0, js.isInstalledApp("com.priravan.demo.game"));

        js.copyText("UC1001-0001");
        idle();
        ClipboardManager clip = (ClipboardManager) host.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("UC1001-0001", clip.getPrimaryClip().getItemAt(0).getText().toString());
        js.showToastForJs("活动已参加");
        waitForToast("活动已参加");

        // -1 is the state of an app with no download; the wait below ends once the download has
        // any other state.
        assertEquals(-1, js.getDownloadStateForActivity(1002));
        js.downloadForActivity(1, 1002, "com.priravan.demo.game", "演示游戏二", 3, 2048, 0);
        idle();
        continueOnMobileNetwork();
        waitUntil("download state", new Callable<Boolean>() {
            public Boolean call() {
                return js.getDownloadStateForActivity(1002) != -1;
            }
        });
        // After the pause, the wait ends when the state reads 3 or 5.
        js.pauseDownloadForActivity(1002);
        waitUntil("paused", new Callable<Boolean>() {
            public Boolean call() {
                return js.getDownloadStateForActivity(1002) == 3 || js.getDownloadStateForActivity(1002) == 5;
            }
        });

        // The bridge's login call opens the login page even though a session is open.
        js.login();
        waitForPage(LoginPage.class);
    }

    /**
     * From the text link, a notice or the exit banner: the page asks for the activity code
     * before it loads and carries the session's code; without an address it closes at once.
     */
    @Test
    public void activityPageGetsTheCodeBeforeLoading() {
        logIn();
        Intent intent = activityPage();
        intent.putExtra(ActionWebViewPage.EXTRA_GET_AC_BEFORE_LOAD, true);
        start(intent);
        waitForPage(ActionWebViewPage.class);
        String sid = DataControl.getInstance(host.get()).getUserInfo().getSid();
        // With EXTRA_GET_AC_BEFORE_LOAD set, the sid in the address is the logged-in user's sid.
        assertTrue(loadedUrl(), loadedUrl().contains("&sid=" + sid + "&"));
        // a link without a query gets one "?" and the page's parameters after it
        WebView web = waitForWebView();
        // The page's WebViewClient decides on the link; the page itself then loads the rewritten
        // address.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "web/activity/2");
        assertEquals(server.baseUrl() + "web/activity/2?aid=1&sid=" + sid + "&platform=13", loadedUrl());

        // The same token without EXTRA_URL closes at once, leaving the plug-in's page stack empty.
        start(token("ACTION_ACTION"));
        assertTrue(proxy().getPageStack().isEmpty());
    }

    /** From a web page: the detail opened by the app's id alone downloads the package the detail names. */
    @Test
    public void appDetailOpenedByIdFromTheScriptDownloads() {
        // No login is needed here; the page opens from its token alone.
        Intent intent = activityPage();
        start(intent);
        waitForPage(ActionWebViewPage.class);
        ((AnzhiJavaScriptInterface) shadowOf(waitForWebView()).getJavascriptInterface("AnzhiActivitys"))
                .inDetail(1002, 0, 0);
        waitForPage(AppDetailPage.class);
        final AppDetailPage detail = (AppDetailPage) top();
        // mProgressBar is read by reflection and stays null until the detail has loaded its data.
        waitUntil("detail loaded", () -> ReflectionHelpers.getField(detail, "mProgressBar") != null);
        ((View) ReflectionHelpers.getField(detail, "mProgressBar")).performClick();
        idle();
        continueOnMobileNetwork();
        waitRunning("the fetched package downloaded",
                () -> Integer.valueOf(5).equals(AnzhiDownloadManager.getInstance(host.get()).getDownloadState(1002)));
    }

    /** The game's own list is empty here, so the page falls back to the recommended list. */
    @Test
    public void strategiesFallBackToRecommendedListAndOpenTheDetailWithTheGame() {
        openFromUserCenter(UserCenterInfoControl.AZ_STRATEGY);
        waitForPage(StrategyListPage.class);
        ListView list = waitForList();
        // The header marks the recommended fallback, so the adapter's 2 rows are the header and
        // one strategy, and row 1 is the first strategy.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(2, list.getAdapter().getCount());
        assertNotNull(findText(list.getAdapter().getView(1, null, list), "演示游戏二新手攻略"));
        List<String> keys = strategyKeys();
        // The server log shows the game's own list asked for first, then the recommended list
        // after the first came back empty.
        assertEquals("[SOFT_ARNF_LIST, RECOMMEND_NEWS_LIST]", keys.toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitForPage(WebStrategyDetailPage.class);
        assertEquals(server.baseUrl() + "web/strategy/11", loadedUrl());
        // Opening a strategy stores it in TableStrategy, so id 11 becomes its first row.
        assertEquals("11", TableStrategy.getInstance(host.get()).findAll().get(0).getId());
        assertEquals("演示游戏二", ((TextView) view("azplg_gameinfo_tv_name")).getText().toString());
        final Button down = view("azplg_gameinfo_btn_down");
        assertEquals("下载", down.getText().toString());
        down.performClick();
        idle();
        continueOnMobileNetwork();
        waitUntil("download started", new Callable<Boolean>() {
            public Boolean call() {
                return !"下载".equals(down.getText().toString());
            }
        });

        ((View) down.getParent()).performClick();
        waitForPage(AppDetailPage.class);
    }

    @Test
    public void ownStrategiesAreShownWithoutTheRecommendedList() throws Exception {
        JSONObject data = seedData();
        // Marking the first seeded strategy as the game's own makes the own list non-empty, so the
        // recommended list is never requested and no header is added.
        data.getJSONArray("strategies").getJSONObject(0).put("own", true);
        restartServer(data);
        openFromUserCenter(UserCenterInfoControl.AZ_STRATEGY);
        waitForPage(StrategyListPage.class);
        ListView list = waitForList();
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals("[SOFT_ARNF_LIST]", strategyKeys().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitForPage(WebStrategyDetailPage.class);
        assertEquals(server.baseUrl() + "web/strategy/11", loadedUrl());
    }

    @Test
    public void forumPagePostsTheSessionToTheForumAddress() throws Exception {
        logIn();
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        assertEquals("游戏论坛", ((TextView) view("azplg_user_tv_uc_3")).getText().toString());
        click("azplg_user_ll_uc_3");
        waitForPage(AnzhiBBSPage.class);
        waitForWebView();
        AnzhiBBSPage forum = (AnzhiBBSPage) top();
        // The forum address carries the app key; the session goes in the POST body, not in the
        // address.
        assertEquals(server.baseUrl() + "web/toBbsUrl?appKey=uc_demo_key", forum.getURL());
        JSONObject post = new JSONObject(forum.getPostData());
        assertEquals("043", post.getString("serviceId"));
        // The body's data field is decrypted with Des3Util and the demo secret; it holds the sid
        // as cSid and the sessionId under params.
        JSONObject data = new JSONObject(Des3Util.decrypt(post.getString("data"), "uc_demo_secret_2026"));
        assertEquals(DataControl.getInstance(host.get()).getUserInfo().getSid(), data.getString("cSid"));
        assertEquals("", data.getJSONObject("params").getString("loadurl"));
        assertEquals(DataControl.getInstance(host.get()).getUserInfo().getSessionId(),
                data.getJSONObject("params").getString("sessionId"));

        // The "Android" object's methods are reached by reflection through call.
        Object js = shadowOf(waitForWebView()).getJavascriptInterface("Android");
        assertNotNull(js);
        call(js, "Toast", new Class[]{String.class}, "欢迎来到论坛");
        waitForToast("欢迎来到论坛");
        assertEquals(1, call(js, "isInstalledApp", new Class[]{String.class}, host.get().getPackageName()));
        assertEquals(0, call(js, "isInstalledApp", new Class[]{String.class}, "com.priravan.demo.game"));
        // resLogin shows the given message, opens the login page and leaves the program logged
        // out.
        call(js, "resLogin", new Class[]{String.class}, "请重新登录论坛");
        waitForToast("请重新登录论坛");
        waitForPage(LoginPage.class);
        assertFalse(proxy().getLoginState());
    }

    @Test
    public void genericWebPageLoadsTheAddressOrTheContentItIsGiven() {
        Intent intent = token("NOTICE_DEAIL");
        intent.putExtra(LoadUrlWebPage.LOAD_URL, server.baseUrl() + "web/notice/7002");
        intent.putExtra(LoadUrlWebPage.WEB_TITLE, "停服维护公告");
        // The orientation extra is passed along with the other extras; no assertion reads it.
        intent.putExtra(LoadUrlWebPage.ORIENTATION, 2);
        start(intent);
        waitForPage(LoadUrlWebPage.class);
        assertEquals(server.baseUrl() + "web/notice/7002", loadedUrl());
        assertNotNull(findText(top().getRootView(), "停服维护公告"));

        Intent content = new Intent();
        content.putExtra(LoadUrlWebPage.LOAD_URL, "<p>维护两小时</p>");
        // LOAD_TYPE 1 makes the page load the LOAD_URL string as HTML data instead of as an
        // address.
        content.putExtra(LoadUrlWebPage.LOAD_TYPE, 1);
        content.putExtra(LoadUrlWebPage.WEB_TITLE, "公告");
        proxy().startPage(LoadUrlWebPage.class, content);
        assertEquals("<p>维护两小时</p>", shadowOf(waitForWebView()).getLastLoadData().data);
    }

    /** An APK link in a web page goes to the system download manager; nothing else does. */
    @Test
    public void apkDownloadInAWebPageGoesToTheSystemDownloadManager() {
        Intent intent = token("NOTICE_DEAIL");
        intent.putExtra(LoadUrlWebPage.LOAD_URL, server.baseUrl() + "web/notice/7002");
        start(intent);
        waitForPage(LoadUrlWebPage.class);
        loadedUrl();
        String apk = server.baseUrl() + "dl/1002.apk";
        // Same URL, but the text/html type leaves the system download manager without a request.
        shadowOf(waitForWebView()).getDownloadListener().onDownloadStart(apk, "Anzhi_SDK", "", "text/html", 10);
        idle();
        DownloadManager dm = (DownloadManager) host.get().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        assertEquals(0, shadow.getRequestCount());

        // Only the MIME type and length differ from the call above; the APK type yields one
        // request and a toast.
        shadowOf(waitForWebView()).getDownloadListener().onDownloadStart(apk, "Anzhi_SDK", "",
                "application/vnd.android.package-archive", 4096);
        waitForToast("开始下载");
        assertEquals(1, shadow.getRequestCount());
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertEquals(apk, c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The request is looked up by the id from the query row, so its MIME type can be checked
        // on the request itself.
        DownloadManager.Request request = shadow.getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        c.close();
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType().toString());
    }

    // ---------------------------------------------------------------- helpers

    private void logIn() {
        openLoginPage();
        type("azplg_azuc_login_ed_name", "demo_user");
        type("azplg_azuc_login_ed_pwd", "demo123456");
        click("azplg_azuc_login_btn_login");
        // Login is done once the host has received "callbackSdk 0".
        waitForHost("callbackSdk 0");
    }

    /** Logged in, the host reopens the plug-in on the user centre, which opens the entry of that type. */
    private void openFromUserCenter(String type) {
        logIn();
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        // openUctype is called directly with the user-centre page on top, the same entry point its
        // grid uses.
        UserCenterInfoControl.openUctype(type, (ActionBarPage) top());
        idle();
    }

    private ListView waitForList() {
        waitUntil("list", new Callable<Boolean>() {
            public Boolean call() {
                // find returns null until a ListView is in the top page's view tree, which ends
                // the wait.
                return find(top().getRootView(), ListView.class) != null;
            }
        });
        return find(top().getRootView(), ListView.class);
    }

    /** What the host is handed to open the page of activity 1 (ACTION_ACTION with its address). */
    private Intent activityPage() {
        Intent intent = token("ACTION_ACTION");
        intent.putExtra(ActionWebViewPage.EXTRA_URL, server.baseUrl() + "web/activity/1?aid=1");
        return intent;
    }

    /** The address the page's web view was last told to load. */
    private String loadedUrl() {
        return shadowOf(waitForWebView()).getLastLoadedUrl();
    }

    /** "Continue" in the program's dialog for downloads off Wi-Fi (Robolectric's network is mobile data). */
    private void continueOnMobileNetwork() {
        dialogView("azplg_no_wifi_connection_layout_btn_update_game_continue").performClick();
        idle();
    }

    private String requested(String channel, String part) {
        List<String> found = requests(part);
        // Only the first request containing part is checked; the result is null if none matches or
        // if that first one is not on the given channel.
        return found.isEmpty() || !found.get(0).startsWith(channel) ? null : found.get(0);
    }

    private List<String> strategyKeys() {
        List<String> keys = new ArrayList<String>();
        // Walks the logged requests in order, so the list shows the order in which the two list
        // keys were asked for; a request naming both counts as SOFT_ARNF_LIST.
        for (String r : server.requests()) {
            if (r.contains("\"SOFT_ARNF_LIST\"") || r.contains("\"RECOMMEND_NEWS_LIST\"")) {
                keys.add(r.contains("\"SOFT_ARNF_LIST\"") ? "SOFT_ARNF_LIST" : "RECOMMEND_NEWS_LIST");
            }
        }
        return keys;
    }

    private static JSONObject seedData() throws Exception {
        // The path is relative, so the tests must run with the project root as the working
        // directory.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), StandardCharsets.UTF_8));
    }

    /** The stand-in again, on other seed data. */
    private void restartServer(JSONObject data) throws Exception {
        File file = File.createTempFile("server-data", ".json");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        // The old server is stopped and the property set before start, since the new server reads
        // the seed file when it starts.
        server.stop();
        System.setProperty("uc.stub.data", file.getAbsolutePath());
        // Port 0 lets the system choose a free port, so baseUrl can change and must be read after
        // this call.
        server = com.priravan.stubserver.StubServer.start(0);
    }

    /** Runs a script call on its own thread, as the web view's bridge does. */
    private <T> T onScriptThread(final Callable<T> call) throws Exception {
        // Slot 0 receives the call's value and slot 1 any exception it throws, so the caller's
        // thread can read either after the join.
        final Object[] result = new Object[2];
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    result[1] = e;
                }
            }
        });
        t.start();
        // Waits up to 15000 ms; if the thread has not finished by then, the method goes on and
        // returns slot 0, which is null if unset.
        t.join(15000);
        if (result[1] != null) {
            // An exception from the call is rethrown on the test thread so the test fails with it.
            throw (Exception) result[1];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod finds only methods declared on the object's own class, and
        // setAccessible allows calls to ones that are not public.
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }
}
