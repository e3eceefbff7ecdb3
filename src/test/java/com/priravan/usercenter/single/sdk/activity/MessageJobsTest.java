/*
 * Checks message handling after login: the poll stores list messages and raises a notification and
 * unread tips, the message page lists and deletes messages, opening messages marks them read both
 * locally and on the server, and a later poll merges server changes into the local table. Local
 * state is read from TableMessage rows filtered on M1 equal to PID and ordered by M2, the column
 * that storedIds and row use for the message id. Server state is read through
 * MessageIdsListProtocol after the stored start time has been cleared. Most tests log in first and
 * wait for at least three stored messages before they act.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.priravan.usercenter.single.sdk.LoggedInProgramTest;
import com.priravan.usercenter.single.sdk.adapter.MessageAdapter;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.db.TableCertificateBallShow;
import com.priravan.usercenter.single.sdk.db.TableMessage;
import com.priravan.usercenter.single.sdk.item.MessageInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageDelProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageIdsListProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.MessageOperationLogProtocol;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Message poll, message list and delete, open a message. */
public class MessageJobsTest extends LoggedInProgramTest {

    /**
     * The poll after login stores the list messages, notifies the VIP one, and raises the
     * unread tip on the floating icon (over a live game activity, hence the login through the gift
     * detail page) and in the user centre.
     */
    @Test
    public void pollAfterLoginStoresMessagesNotifiesVipAndRaisesTip() {
        logInThroughGiftDetail(501, "新手礼包");
        waitUntil("messages stored and the icon's tip raised", new Callable<Boolean>() {
            public Boolean call() {
                // The floating icon manager is a static field of the proxy, and its isTip flag
                // shows whether the unread tip is raised.
                Object icon = ReflectionHelpers.getStaticField(MainActivityProxy.class, "sFloaticonMgr");
                return storedIds().size() >= 3 && icon != null
                        && (Boolean) ReflectionHelpers.getField(icon, "isTip");
            }
        });
        // Ids are sorted by M2; the poll stores 9001, 9002 and 9004, and all three count as
        // unread.
        assertEquals("[9001, 9002, 9004]", storedIds().toString());
        assertEquals(3, TableMessage.getInstance(context()).queryNewMessageCount(context()));

        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        // Titles are read from the notification extras; String.valueOf turns a missing title into
        // "null" instead of failing.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        assertTrue(titles.toString(), titles.contains("VIP专属福利已发放"));

        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        assertEquals(View.VISIBLE, view("azplg_user_tip_uc_1").getVisibility());
    }

    /** Both tabs list their messages; a chosen one is deleted here and on the server; none left to delete. */
    @Test
    public void messageListDeletesChosenMessageThenHasNothingToDelete() {
        openMessagePage();
        MessageAdapter left = waitForList(0);
        assertEquals("春季充值活动开始了", left.getInfos().get(0).getTitle());
        click("azplg_viewpager_indecator_layout_tv_right_tab");
        MessageAdapter right = waitForList(1);
        assertEquals(2, right.getInfos().size());
        click("azplg_viewpager_indecator_layout_tv_left_tab");

        // The action bar icon switches the list into delete mode, the item click selects the first
        // message, and the delete button removes it.
        click("azplg_azuc_actionbar_ad_iv_function");
        ListView list = (ListView) left.getListView();
        list.performItemClick(left.getView(0, null, list), 0, 0);
        idle();
        click("azplg_azuc_del_message_del_mess");
        // The local row is gone at once, while the server's deleted flag is set asynchronously and
        // has to be polled.
        assertFalse(storedIds().contains("9002"));
        waitUntil("server marks 9002 deleted", new Callable<Boolean>() {
            public Boolean call() {
                return serverList().get("9002").getIs_del();
            }
        });

        // The reset makes the toast check below see only what the second press shows.
        ShadowToast.reset();
        click("azplg_azuc_actionbar_ad_iv_function");
        waitForToast("暂无可删除的消息");
    }

    /** A plain message opens the detail page, a linked one the web page; read state is kept and sent. */
    @Test
    public void openingMessagesShowsThemMarksThemReadAndLowersTheTip() {
        openMessagePage();
        MessageAdapter left = waitForList(0);
        ListView leftList = (ListView) left.getListView();
        leftList.performItemClick(left.getView(0, null, leftList), 0, 0);
        waitForPage(WebMessageDetailPage.class);
        String sid = DataControl.getInstance(context()).getUserInfo().getSid();
        WebView web = waitForWebView();
        // The web page's URL carries the app key and the current user's sid.
        assertEquals(server.baseUrl() + "web/activity/1?appkey=uc_demo_key&sid=" + sid,
                shadowOf(web).getLastLoadedUrl());
        proxy().finishPage(top());
        idle();

        // Before 9004 is opened, its row in the ball-show table exists.
        assertTrue(TableCertificateBallShow.getInstance(context()).findOne("message_id='9004'") != null);
        click("azplg_viewpager_indecator_layout_tv_right_tab");
        MessageAdapter right = waitForList(1);
        ListView rightList = (ListView) right.getListView();
        for (String id : new String[]{"9001", "9004"}) {
            // Rows are found by id because the order inside the tab is not fixed; i is passed both
            // as position and as row id.
            int i = indexOf(right.getInfos(), id);
            String title = right.getInfos().get(i).getTitle();
            rightList.performItemClick(right.getView(i, null, rightList), i, i);
            waitForPage(MessageDetailPage.class);
            assertTrue(texts(top().getRootView()).contains(title));
            proxy().finishPage(top());
            idle();
        }
        // Opening 9004 removes its ball-show row.
        waitUntil("ball row of 9004 removed", new Callable<Boolean>() {
            public Boolean call() {
                return TableCertificateBallShow.getInstance(context()).findOne("message_id='9004'") == null;
            }
        });
        assertEquals(0, TableMessage.getInstance(context()).queryNewMessageCount(context()));
        waitUntil("server marks all read", new Callable<Boolean>() {
            public Boolean call() {
                List<MessageInfo> l = new ArrayList<>(serverList().values());
                for (MessageInfo m : l) {
                    // Messages with show type 3 are skipped, and every other message must be
                    // marked read on the server.
                    if (m.getShow_type() != 3 && m.getIs_read() != 1) {
                        return false;
                    }
                }
                return true;
            }
        });

        proxy().finishPage(top());
        idle();
        assertTrue(top() instanceof UserCenterPage);
        // With all messages read, the user centre no longer shows the unread tip.
        assertEquals(View.GONE, view("azplg_user_tip_uc_1").getVisibility());
    }

    /**
     * The poll rules: a known message is updated in place (read state from the server, no second
     * row), one the server deleted is dropped, and a pinned message whose end time has passed is
     * unpinned.
     */
    @Test
    public void pollUpdatesKnownMessagesDropsDeletedOnesAndUnpinsExpired() {
        logInAndWaitForMessages();
        MessageInfo pinned = new MessageInfo();
        pinned.setId("8001");
        pinned.setPid(PID);
        pinned.setMessage_type(1);
        pinned.setIstop(1);
        pinned.setIs_read(1);
        // An end time of 1000 ms after the epoch has long passed, so the poll must unpin this
        // message.
        pinned.setEnd_time(1000L);
        pinned.setActivityId(0L);
        TableMessage.getInstance(context()).add(pinned);
        // On the server, 9001 is marked read through the operation log and 9002 is deleted, before
        // the poll runs.
        assertEquals(200, new MessageOperationLogProtocol(proxy(), new JSONArray().put("9001")).request());
        assertEquals(200, new MessageDelProtocol(proxy(), new JSONArray().put("9002")).request());

        // The poll is called directly and checked without any wait, so its effects must be in the
        // table when it returns.
        LoginSuccessManage.reqMessageIDS(proxy());

        // 8001 is kept, 9002 dropped and 9001 kept as a single row; only 9004 stays unread, giving
        // a count of 1.
        assertEquals("[8001, 9001, 9004]", storedIds().toString());
        assertEquals(1, row("9001").getIs_read());
        assertEquals(0, row("9004").getIs_read());
        assertEquals(0, row("8001").getIstop());
        assertEquals(1, TableMessage.getInstance(context()).queryNewMessageCount(context()));
    }

    // ---------------------------------------------------------------- helpers

    private MessageInfo row(String id) {
        // Looks up one row by message id and PID; it returns whatever findOne returns when no row
        // matches.
        return TableMessage.getInstance(context()).findOne("M2='" + id + "' AND M1='" + PID + "'");
    }

    private void logInAndWaitForMessages() {
        logIn();
        waitUntil("messages stored", new Callable<Boolean>() {
            public Boolean call() {
                return storedIds().size() >= 3;
            }
        });
    }

    private void openMessagePage() {
        logInAndWaitForMessages();
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        click("azplg_user_ll_uc_1");
        waitForPage(MessagePage.class);
    }

    private Context context() {
        return host.get().getApplicationContext();
    }

    private List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        // Sorting on M2 compares ids as text, which keeps ids of the same length such as 8001 and
        // 9001 in numeric order.
        List<MessageInfo> rows = TableMessage.getInstance(context()).find("M1='" + PID + "'", null, null, "M2");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            ids.add(rows.get(i).getId());
        }
        return ids;
    }

    /** The server's current list for this user, read through the program's own id-list protocol. */
    private java.util.Map<String, MessageInfo> serverList() {
        // The stored start time for USER is emptied first, and the whole returned list is then
        // keyed by id so a caller can look up one message.
        DataControl.getInstance(context()).setMessageListMaxStartTime(USER, "");
        MessageIdsListProtocol p = new MessageIdsListProtocol(proxy());
        assertEquals(200, p.request());
        java.util.Map<String, MessageInfo> byId = new java.util.HashMap<>();
        for (MessageInfo m : p.getData()) {
            byId.put(m.getId(), m);
        }
        return byId;
    }

    /** The message list of tab 0 (left) or 1 (right) once its content has loaded. */
    private MessageAdapter waitForList(final int tab) {
        final MessageAdapter[] found = new MessageAdapter[1];
        waitUntil("message list " + tab, new Callable<Boolean>() {
            public Boolean call() {
                // The value is cast through Object first because getField's return type is
                // inferred from its target.
                MessageAdapter a = (MessageAdapter) ((Object) ReflectionHelpers.getField(top(), tab == 0 ? "azMessageAdapter" : "azMessageRightAdapter"));
                found[0] = a;
                // The wait also requires a non-empty list, since the adapter can exist before its
                // content has loaded.
                return a != null && a.getInfos().size() > 0;
            }
        });
        return found[0];
    }

    private static int indexOf(List<MessageInfo> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                return i;
            }
        }
        // Throwing AssertionError makes a missing id fail the test at this point, instead of
        // passing an index of -1 on.
        throw new AssertionError("no message " + id + " in the list");
    }
}
