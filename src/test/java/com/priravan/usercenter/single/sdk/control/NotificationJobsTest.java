/*
 * Drives two flows that post notifications, finds each notification by its title in the shadow
 * NotificationManager, and replays its content intent to follow where a tap leads. The VIP test
 * logs in through the form, waits for the message notification, and checks that the VIP page opens
 * with the message id. The download test starts a download from an app's detail page, checks the
 * progress notification handed to the host's service and the completion notification, then taps
 * the completion notification back to the detail page.
 */
package com.priravan.usercenter.single.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.priravan.download.lib.model.AnzhiAppInfo;
import com.priravan.usercenter.single.sdk.DownloadProgramTest;
import com.priravan.usercenter.single.sdk.activity.AppDetailPage;
import com.priravan.usercenter.single.sdk.activity.LoginPage;
import com.priravan.usercenter.single.sdk.activity.RegisterPage;
import com.priravan.usercenter.single.sdk.activity.VipPage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The download and VIP message notifications, and where tapping them leads. */
public class NotificationJobsTest extends DownloadProgramTest {

    /**
     * The application context in which the notification service is looked up.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The posted notification with that title, or null. */
    private Notification posted(String title) {
        // Every posted notification is scanned, comparing its title extra as a string;
        // String.valueOf turns a missing title into "null" instead of throwing.
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        return null;
    }

    private Notification waitForNotification(final String title) {
        // The lambda can only report found or not found, so once it turns true the notification is
        // looked up again to be returned.
        waitRunning("notification " + title, () -> posted(title) != null);
        return posted(title);
    }

    /** Taps the notification: the host is started with its intent. */
    private void tap(Notification n) {
        // The current host activity is finished before the notification's saved intent starts a
        // new one.
        host.get().finish();
        start(shadowOf(n.contentIntent).getSavedIntent());
    }

    @Test
    public void vipMessageNotificationOpensTheVipPage() {
        openLoginPage();
        type("azplg_azuc_login_ed_name", "demo_user");
        type("azplg_azuc_login_ed_pwd", "demo123456");
        click("azplg_azuc_login_btn_login");
        // The notification follows the login, so the test waits for it instead of expecting it at
        // once.
        Notification n = waitForNotification("VIP专属福利已发放");
        assertEquals("您的VIP礼包已可领取。", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        tap(n);
        waitForPage(VipPage.class);
        // The message id travels in the notification's intent and arrives on the VIP page as the
        // MESSAGE_ID extra.
        assertEquals("9003", top().getIntent().getStringExtra("MESSAGE_ID"));
    }

    @Test
    public void downloadNotificationsShowProgressAndCompletionAndOpenTheDetail() {
        useWifi();
        AnzhiAppInfo app = new AnzhiAppInfo();
        app.setAid(1002);
        app.setPackageName("com.priravan.demo.game");
        // The detail page gets the app info as an extra; only the aid and package name are set
        // here.
        Intent intent = token("AppDetailActivity");
        intent.putExtra(AppDetailPage.EXTRA_APPINFO, app);
        start(intent);
        waitForPage(AppDetailPage.class);
        final AppDetailPage page = (AppDetailPage) top();
        // mProgressBar is filled only once the detail has loaded; clicking it starts the download.
        waitUntil("detail loaded", () -> ReflectionHelpers.getField(page, "mProgressBar") != null);
        ((android.view.View) ReflectionHelpers.getField(page, "mProgressBar")).performClick();

        Notification done = waitForNotification("演示游戏二下载完成");
        // While it ran, the progress notification went to the host's service for the foreground.
        boolean progressShown = false;
        // Every recorded service start is searched for an EXTRA_NOTIFICATION with the in-progress
        // title and a progress maximum of 100.
        for (Intent start : serviceStarts) {
            Notification n = start.getParcelableExtra("EXTRA_NOTIFICATION");
            progressShown |= n != null && "正在下载演示游戏二".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100;
        }
        assertTrue(progressShown);

        // Tapping it opens the app's detail page through the host.
        tap(done);
        waitForPage(AppDetailPage.class);
        waitUntil("detail loaded", () -> ReflectionHelpers.getField(top(), "mProgressBar") != null);
        // The test never set the name "演示游戏二", so finding it shows the tapped page loaded the
        // detail for aid 1002 again.
        AnzhiAppInfo shown = ReflectionHelpers.getField(top(), "appInfo");
        assertEquals(1002, shown.getAid());
        assertEquals("演示游戏二", shown.getAppName());
    }
}
