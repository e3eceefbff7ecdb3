/*
 * Opens one page of each area of the plugin the way a user reaches it (the login form, quick
 * register, user centre, pay, gifts, messages and feedback) and checks that the page now on top
 * holds a view for every expected tag. Tag lists are built by tags, which joins a shared prefix
 * onto space-separated names. assertViews looks each tag up under the top page's root view and
 * fails with the whole list of misses. Pages that need a user go through logIn first, which waits
 * for the host's callbackSdk 0 before any further page is started.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.sdk.ProgramTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A page of each area, opened through the program's start, holds every view its code looks up by
 * tag (the tags of the page's layouts, resources.md), none missing.
 */
public class PageViewsTest extends ProgramTest {

    /**
     * Action bar tags, passed as the first group of each test's first assertViews call.
     */
    private static final String[] ACTIONBAR = tags("azplg_azuc_actionbar_ad_",
            "rl_actionbar iv_close iv_back tv_title rl_main iv_function tv_function");
    /**
     * Tab indicator tags, checked on the gift and message pages only.
     */
    private static final String[] INDICATOR = tags("azplg_viewpager_indecator_layout_",
            "ll_main all_bg_up all_bg_down my_bg_up my_bg_down tv_left_tab tv_right_tab");

    @Test
    public void login() {
        openLoginPage();
        assertViews(ACTIONBAR, tags("azplg_azuc_login_", "iv_clearpwd rl_login ll_login_now cut_account"
                + " tv_account tv_error_info tv_login_title tv_forget_pwd ll_lg_inputName ll_login_pwd"
                + " account_arrow ed_name progressbar_login ed_pwd btn_login btn_quick_register"
                + " iv_qq_login iv_weibo_login"));
    }

    @Test
    public void register() {
        openLoginPage();
        click("azplg_azuc_login_btn_quick_register");
        waitForPage(RegisterPage.class);
        // Checked before the tab switch: the action bar, the register window and the by-name form.
        assertViews(ACTIONBAR, tags("azplg_azuc_register_window_", "tv_register_by_name"
                + " tv_register_by_tel iv_register_back tv_login_title divider_left_up divider_left_down"
                + " divider_right_up divider_right_down rl_content"),
                tags("azplg_register_by_name_", "et_username et_password_name iv_show_password_name"
                + " tv_user_agreement tv_error_name_info btn_register_by_name iv_qq_login iv_weibo_login"
                + " rl_username rl_password"));
        click("azplg_azuc_register_window_tv_register_by_tel");
        // After the by-tel tab is tapped, only the phone form's tags are checked, since the window
        // and action bar were covered above.
        assertViews(tags("azplg_register_by_tel_", "et_tel tv_user_agreement_tel et_tel_code et_password"
                + " btn_tel_getcode iv_show_password tv_error_tel_info rl_username rl_tel_code rl_password"
                + " btn_register_by_tel"));
    }

    @Test
    public void userCentre() {
        openUserCentre();
        List<String> uc = new ArrayList<String>();
        // There are nine user-centre entries with four views each. Every prefix from tags gets the
        // index appended, so azplg_user_ll_uc_ becomes azplg_user_ll_uc_1 through
        // azplg_user_ll_uc_9, 36 tags in all.
        for (int i = 1; i <= 9; i++) {
            for (String t : tags("azplg_user_", "ll_uc_ tip_uc_ tv_uc_ iv_uc_")) {
                uc.add(t + i);
            }
        }
        assertViews(ACTIONBAR, uc.toArray(new String[0]), tags("azplg_user_", "ll_head btn_logout"
                + " tv_version username iv_head iv_right iv_left ic_arrow"));
    }

    @Test
    public void pay() {
        logIn();
        Intent intent = page("PayPage");
        // The pay page is started with order JSON and a key; orderAmount 600 is the order in fen.
        intent.putExtra("PAY_DATA", "{\"cpOrderId\":\"cp-1\",\"cpCustomInfo\":\"x\","
                + "\"productName\":\"100金币\",\"orderAmount\":600}");
        intent.putExtra("PAY_KEY", "key");
        start(intent);
        waitForView("azplg_pay_btn_pay");
        assertViews(ACTIONBAR, tags("azplg_azuc_pay_", "sv_slide ll_action ll_btn cer_title more_pay"
                + " iv_ticket tv_name pay_type_1 pay_type_2 ll_cer"),
                tags("azplg_pay_", "line_view_1 tv_price cb_anzhi_ticket tv_ticketmun chk_cion ed_coin_num"
                + " tv_coin_offset pay_remain_price rl_morepay tv_azb_num ll_cercoin btn_pay rl_cion"),
                tags("azplg_paytype_", "tv_benefit pay_icon tv_paytype rb_paytype line"));
    }

    @Test
    public void gifts() {
        openUserCentre();
        click("azplg_user_ll_uc_2");
        waitForPage(GiftPage.class);
        waitForView("ll_gift");
        // (no_data_view_layout shows only for a game without gifts; the seed game has some)
        assertViews(ACTIONBAR, INDICATOR, new String[] {"ll_gift"});
    }

    @Test
    public void messages() {
        openUserCentre();
        click("azplg_user_ll_uc_1");
        waitForPage(MessagePage.class);
        assertViews(ACTIONBAR, INDICATOR);
        // the delete button comes with delete mode, which a long press on a message opens
        waitUntil("a message listed", new Callable<Boolean>() {
            public Boolean call() {
                // The list carries no checked tag, so it is found by walking the view tree. The
                // wait lasts until at least one row is laid out, so getChildAt(0) below is a real
                // row.
                ListView list = firstList(top().getRootView());
                return list != null && list.getChildCount() > 0;
            }
        });
        ListView list = firstList(top().getRootView());
        // Calls the long-click listener directly with position 0 and id 0, as a long press on the
        // first row would, which puts the page into delete mode.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle();
        assertViews(new String[] {"azplg_azuc_del_message_del_mess"});
    }

    @Test
    public void feedback() {
        logIn();
        // the user-centre grid (UserCenterInfoControl.getInfoArray) lists no azService entry
        Intent intent = page("FeedbackCenterPage");
        intent.putExtra("COMEFROM", "usercenter");
        start(intent);
        waitForPage(FeedbackCenterPage.class);
        waitForView("azplg_feedback_center_btn_feedback");
        assertViews(ACTIONBAR, tags("azplg_feedback_center_", "btn_feedback btn_myfeedback ll_questions"
                + " rl_indicator list_com"));
        click("azplg_feedback_center_btn_feedback");
        waitForPage(OnlineFeedbackPage.class);
        waitForView("azplg_online_feedback_btn_submit");
        assertViews(ACTIONBAR, tags("azplg_online_feedback_", "ll_problem_type et_problem_detail et_qq"
                + " et_tel account_arrow btn_submit lv_typelist tv_problem_type"));
    }

    // ------------------------------------------------------------------ helpers

    private void logIn() {
        openLoginPage();
        type("azplg_azuc_login_ed_name", "demo_user");
        type("azplg_azuc_login_ed_pwd", "demo123456");
        click("azplg_azuc_login_btn_login");
        // Login counts as done only once the host has received callbackSdk 0; the pages opened
        // afterwards expect a logged-in user.
        waitForHost("callbackSdk 0");
    }

    private void openUserCentre() {
        logIn();
        // The user centre is reached through the ANZHI_UCENTER token, as a host switch would open
        // it.
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
    }

    /**
     * Splits names on single spaces and prefixes each one. For example, tags("azplg_pay_",
     * "btn_pay tv_price") gives azplg_pay_btn_pay and azplg_pay_tv_price.
     */
    private static String[] tags(String prefix, String names) {
        String[] t = names.split(" ");
        for (int i = 0; i < t.length; i++) {
            t[i] = prefix + t[i];
        }
        return t;
    }

    /** Every tag is on a view of the top page; the message lists the missing ones. */
    private void assertViews(String[]... groups) {
        // Only the top page's root view is searched, so views that live in a dialog or popup
        // window are not found here.
        PluginPage page = top();
        List<String> missing = new ArrayList<String>();
        for (String[] group : groups) {
            for (String tag : group) {
                if (page.getRootView().findViewWithTag(tag) == null) {
                    missing.add(tag);
                }
            }
        }
        // Comparing the list's text with "[]" makes a failure print the missing tags by name, such
        // as [azplg_pay_btn_pay]. With no groups, or with every tag found, the check passes.
        assertEquals("views missing on " + page.getClass().getSimpleName(), "[]", missing.toString());
    }

    /**
     * Depth-first in child order: the first ListView met is returned before its own children are
     * looked at, and the result is null when the tree has none.
     */
    private static ListView firstList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = firstList(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
