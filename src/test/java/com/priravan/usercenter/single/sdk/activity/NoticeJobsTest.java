package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.usercenter.single.sdk.LoggedInProgramTest;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.javaprotocol.GetOnlineNoticeIDProtocol;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The login notice, the text link over the game. */
public class NoticeJobsTest extends LoggedInProgramTest {

    /**
     * After a login from the game, the game activity is asked for the notice page; it shows
     * the notice and its button opens the activity.
     */
    @Test
    public void loginNoticeShowsAndItsButtonOpensTheActivity() {
        Activity game = logInFromTheGame();
        Intent notice = waitForStarted(game, "ANZHI_JAVA_NOTICE");
        start(notice);
        waitForPage(NoticePage.class);
        assertEquals("春季充值活动公告", ((TextView) view("azplg_notice_ly_notice_title")).getText().toString());
        assertEquals("活动期间充值有返利，点击查看详情。",
                ((TextView) view("azplg_notice_ly_notice_content")).getText().toString());
        assertEquals("2026-01-05", ((TextView) view("azplg_notice_ly_notice_time")).getText().toString());

        click("azplg_notice_ly_btn_seach");
        waitForPage(ActionWebViewPage.class);
        assertEquals(1, proxy().getPageStack().size());
        assertEquals(server.baseUrl() + "web/activity/1", top().getIntent().getStringExtra("EXTRA_URL"));
        assertEquals(1L, top().getIntent().getLongExtra("EXTRA_AID", 0));
        waitForNoticeList(GetOnlineNoticeIDProtocol.CODE_NOTICE);
    }

    /** The text link shows over the game activity; its tap opens the notice's web page and the link goes. */
    @Test
    public void textLinkShowsAndItsTapOpensTheNoticePage() {
        final Activity game = logInFromTheGame();
        waitUntil("text link made", new Callable<Boolean>() {
            public Boolean call() {
                return proxy().getTextLink() != null;
            }
        });
        final View link = ReflectionHelpers.getField(proxy().getTextLink(), "rootView");
        waitUntil("text link shown", new Callable<Boolean>() {
            public Boolean call() {
                return link.getVisibility() == View.VISIBLE;
            }
        });
        TextView text = link.findViewWithTag("azplg_textlink_textlink_text");
        assertEquals("本周四上午维护两小时。", text.getText().toString());

        text.performClick();
        idle();
        assertEquals(View.GONE, link.getVisibility());
        Intent page = waitForStarted(game, "NOTICE_DEAIL");
        start(page);
        waitForPage(LoadUrlWebPage.class);
        WebView web = waitForWebView();
        String sid = DataControl.getInstance(game).getUserInfo().getSid();
        assertEquals(server.baseUrl() + "web/notice/7002?appkey=uc_demo_key&sid=" + sid,
                shadowOf(web).getLastLoadedUrl());
        waitForNoticeList(GetOnlineNoticeIDProtocol.CODE_TXTE_LINK);
    }

    /** Waits until the server has the notice of that show type read, so its list answers 201. */
    private void waitForNoticeList(final int showType) {
        waitUntil("notice read on the server", new Callable<Boolean>() {
            public Boolean call() {
                return new GetOnlineNoticeIDProtocol(proxy(), showType).request() == 201;
            }
        });
    }

    /** The intent the activity started for the host with that token (the notice request runs in the background). */
    /** The game's activity is up and the host knows it; the user logs in from there. */
    private Activity logInFromTheGame() {
        AgencyActivity.sGameActivity = Robolectric.buildActivity(Activity.class).setup().get();
        logIn();
        return AgencyActivity.sGameActivity;
    }

    private Intent waitForStarted(final Activity activity, final String token) {
        final Intent[] found = new Intent[1];
        waitUntil("host started with " + token, new Callable<Boolean>() {
            public Boolean call() {
                for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (token.equals(i.getStringExtra("EXTRA_SWITCH_ACTIVITY"))) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        assertTrue(found[0].getBooleanExtra("EXTRA_SWITCH", false));
        assertEquals("com.priravan.sdk.middle.single.manage.AgencyActivity", found[0].getComponent().getClassName());
        return found[0];
    }
}
