/*
 * Follows the gift-coupon ball after a login that goes through the gift detail page. The ball's
 * state is kept in a TableCertificateBallShow row keyed by message 9004 and the base class's PID.
 * The test checks that a tap hides the ball, marks the row shown and sends the host an intent for
 * the coupon list. It then checks that a later message poll keeps the ball hidden, and that
 * logging an operation on the message removes the row. Finally it replays the saved intent to open
 * the list page.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.priravan.usercenter.single.sdk.LoggedInProgramTest;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.db.TableCertificateBallShow;
import com.priravan.usercenter.single.sdk.item.CertificateBallShowInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageOperationLogProtocol;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The gift-coupon ball. */
public class GiftBallJobsTest extends LoggedInProgramTest {

    /**
     * A coupon message makes the ball show after login; its tap opens the coupon list through
     * the host and marks it shown, so later polls keep it down; once the message is read its row goes.
     */
    @Test
    public void couponBallShowsOpensCouponListAndStaysDownOnceShown() {
        logInThroughGiftDetail(501, "新手礼包");
        final Activity game = host.get();
        final Context ctx = game.getApplicationContext();
        // The ball's private root view is read by reflection; it becomes visible only after login
        // work finishes, hence the poll.
        final View ball = ReflectionHelpers.getField(proxy().getGiftBall(), "rootView");
        waitUntil("gift ball shown", new Callable<Boolean>() {
            public Boolean call() {
                return ball.getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(ballRow(ctx).isShowOff());

        // The tap hides the ball and sets the row's shown flag. All started activities are
        // drained, keeping the last one asking for CERTIFICATELISTPAGE, which must carry
        // EXTRA_SWITCH as true.
        ball.findViewWithTag("azplg_gift_ball_layout_iv_gift_ball").performClick();
        idle();
        assertEquals(View.GONE, ball.getVisibility());
        assertTrue(ballRow(ctx).isShowOff());
        Intent list = null;
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            if ("CERTIFICATELISTPAGE".equals(i.getStringExtra("EXTRA_SWITCH_ACTIVITY"))) {
                list = i;
            }
        }
        assertTrue(list != null && list.getBooleanExtra("EXTRA_SWITCH", false));

        // With the row marked shown, polling the message ids again leaves the ball hidden.
        LoginSuccessManage.reqMessageIDS(proxy());
        idle();
        assertEquals(View.GONE, ball.getVisibility());

        // After the operation log for message 9004 is posted, the next poll deletes its row.
        assertEquals(200, new MessageOperationLogProtocol(proxy(), new JSONArray().put("9004")).request());
        LoginSuccessManage.reqMessageIDS(proxy());
        assertNull(TableCertificateBallShow.getInstance(ctx).findOne("message_id='9004'"));

        start(list);
        waitForPage(CertificateListPage.class);
    }

    private static CertificateBallShowInfo ballRow(Context ctx) {
        // The row is looked up by message id and PID, and the assertion fails the test when it is
        // absent.
        CertificateBallShowInfo row = TableCertificateBallShow.getInstance(ctx)
                .findOne("message_id='9004' AND p_id='" + PID + "'");
        assertTrue("no ball row for message 9004", row != null);
        return row;
    }
}
