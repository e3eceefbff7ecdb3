/*
 * Checks the floating icon laid over the game after login. Its manager is reached through the
 * static sFloaticonMgr field of MainActivityProxy and read by reflection. Touch events go straight
 * to the manager's touch listener, so dragging is tested without real window input. The test then
 * taps the icon, replays the intent it sends through the host, and leaves the game to see the icon
 * removed and the field cleared.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.priravan.usercenter.single.sdk.DownloadProgramTest;
import com.priravan.usercenter.single.sdk.control.DataControl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The floating icon over the game's window. */
public class FloatingIconJobsTest extends DownloadProgramTest {

    private void logIn() {
        openLoginPage();
        type("azplg_azuc_login_ed_name", "demo_user");
        type("azplg_azuc_login_ed_pwd", "demo123456");
        click("azplg_azuc_login_btn_login");
        waitForHost("callbackSdk 0");
    }

    private static FloaticonMgr icon() {
        return ReflectionHelpers.getStaticField(MainActivityProxy.class, "sFloaticonMgr");
    }

    /**
     * Builds an event with the same down and event time and no meta state, hands it to the manager
     * as its listener, then recycles it.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        ((View.OnTouchListener) icon()).onTouch(v, e);
        e.recycle();
    }

    @Test
    public void iconDragsAndOpensTheUserCentreUntilGameExit() {
        logIn();
        waitUntil("icon", () -> icon() != null);
        final View ball = ReflectionHelpers.getField(icon(), "mFloatView");
        assertNotNull(ball.getParent());

        // A drag moves it and stores where it was left; it opens nothing.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the login opened before
        }
        // After the move the window y is 170; on release x ends at 0, and both values are saved to
        // DataControl later, hence the poll.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 200);
        final WindowManager.LayoutParams lp = ReflectionHelpers.getField(icon(), "wmParams");
        assertEquals(170, lp.y);
        touch(ball, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(0, lp.x);
        final DataControl data = DataControl.getInstance(RuntimeEnvironment.getApplication());
        waitUntil("position stored", () -> data.getFloat_y() == 170 && data.getFloat_x() == 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A tap opens the user centre through the host.
        ball.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("ANZHI_UCENTER", open.getStringExtra("EXTRA_SWITCH_ACTIVITY"));
        start(open);
        waitForPage(UserCenterPage.class);

        // Leaving the game removes it.
        start(page("OutGameAdPage"));
        waitForPage(OutGameAdPage.class);
        click("azplg_azuc_out_ad_btn_out_game");
        waitForHost("callbackSdk 4");
        assertNull(ball.getParent());
        assertNull(icon());
    }
}
