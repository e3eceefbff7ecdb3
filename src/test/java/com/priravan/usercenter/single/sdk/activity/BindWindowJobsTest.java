package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.util.SysUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The bind windows ActionBarPage.startBindWindow opens through the host tokens
 * ACCOUNT_SAFE_WINDOW_ACTIVITY (phone or mail) and GRANT_VIPTEL_WINDOW_ACTIVITY (VIP phone), and
 * the daily counter and VIP check that decide which one opens.
 */
public class BindWindowJobsTest extends SecurityJobsTestBase {

    /** Code for the phone, check, bind; stored, and the profile shows it afterwards. */
    @Test
    public void bindPhoneInTheAccountSafeWindow() {
        logIn("bind_user", "bind123456");
        Intent intent = token("ACCOUNT_SAFE_WINDOW_ACTIVITY");
        intent.putExtra("FROMTAG", 0);
        start(intent);
        waitForPage(AccountSafeGuidePage.class);
        assertEquals("绑定手机后，可用手机找回密码，账号更安全。", text("azplg_accgui_tel_content"));
        type("azplg_accgui_anzhi_tel", "13912345678");
        click("azplg_accgui_anzhi_tel_getcode");
        waitUntil("code sent", new Callable<Boolean>() {
            public Boolean call() {
                return !view("azplg_accgui_anzhi_tel").isEnabled();
            }
        });
        type("azplg_accgui_anzhi_code", server.lastCode("13912345678"));
        click("azplg_accgui_anzhi_now_bind");
        waitForToast("绑定成功");
        waitUntil("window closed", new Callable<Boolean>() {
            public Boolean call() {
                return proxy().getPageStack().isEmpty();
            }
        });
        assertEquals("13912345678", user().getTel());

        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        click("azplg_user_ll_uc_4");
        waitForPage(AccountSafePage.class);
        waitForText("azplg_account_saft_tv_st_tel", "已绑定");
    }

    /** Rules: a bad phone or mail is refused before any code; a wrong code is refused by the server; then the mail binds. */
    @Test
    public void bindWindowRefusesBadInputAndBindsTheMail() {
        logIn("bind_user", "bind123456");
        start(token("ACCOUNT_SAFE_WINDOW_ACTIVITY"));
        waitForPage(AccountSafeGuidePage.class);
        press("azplg_accgui_anzhi_tel", "", "azplg_accgui_anzhi_tel_getcode", "请输入手机号码");
        press("azplg_accgui_anzhi_tel", "2391234567", "azplg_accgui_anzhi_tel_getcode", "请输入正确的手机号码");
        press("azplg_accgui_anzhi_code", "", "azplg_accgui_anzhi_now_bind", "请输入正确的手机号码");
        press("azplg_accgui_anzhi_tel", "13800000000", "azplg_accgui_anzhi_now_bind", "请输入验证码");
        press("azplg_accgui_anzhi_code", "12345", "azplg_accgui_anzhi_now_bind", "请输入6位验证码");
        press("azplg_accgui_anzhi_tel", "13800000000", "azplg_accgui_anzhi_tel_getcode", null);
        waitForToast("该手机号已被使用");

        click("azplg_azuc_account_saft_window_re_bind_email");
        press("azplg_accgui_anzhi_tel_mail", "user@example", "azplg_accgui_mail_btn_mail_getcode", "请输入正确的邮箱地址");
        press("azplg_accgui_anzhi_tel_mail", "bind@example.com", "azplg_accgui_mail_btn_mail_getcode", null);
        waitUntil("mail code sent", new Callable<Boolean>() {
            public Boolean call() {
                return !view("azplg_accgui_anzhi_tel_mail").isEnabled();
            }
        });
        press("azplg_accgui_mail_anzhi_code", "", "azplg_accgui_mail_anzhi_mail_bind", "请输入验证码");
        press("azplg_accgui_mail_anzhi_code", "000000".equals(server.lastCode("bind@example.com")) ? "111111" : "000000",
                "azplg_accgui_mail_anzhi_mail_bind", null);
        waitForToast("验证码错误");
        assertTrue(top() instanceof AccountSafeGuidePage);
        press("azplg_accgui_mail_anzhi_code", server.lastCode("bind@example.com"), "azplg_accgui_mail_anzhi_mail_bind", null);
        waitForToast("绑定成功");
        waitUntil("mail stored", new Callable<Boolean>() {
            public Boolean call() {
                return "bind@example.com".equals(user().getEmail());
            }
        });
    }

    /** Trigger: the login counter lets the window open once a day (not while another page is being opened), again the next day, and never once a mail is bound. */
    @Test
    public void accountSafeWindowOpensOncePerDay() throws Exception {
        MainActivityProxy.isStartOtherActivity = true; // the login chain then opens no page of its own
        logIn("bind_user", "bind123456");
        ActionBarPage page = openUserCentre();
        assertNull(bindWindow(page, 0));
        MainActivityProxy.isStartOtherActivity = false;
        Intent window = bindWindow(page, 0);
        assertNotNull(window);
        assertEquals("ACCOUNT_SAFE_WINDOW_ACTIVITY", window.getStringExtra("EXTRA_SWITCH_ACTIVITY"));
        assertEquals(0, window.getIntExtra("FROMTAG", -1));
        assertNull(bindWindow(page, 0));

        DataControl data = DataControl.getInstance(host.get());
        String dayKey = user().getAccount() + "sp_last_show_day";
        data.setLastshowDays(dayKey, SysUtils.getdays() - 1);
        assertNotNull(bindWindow(page, 0));
        data.setLastshowDays(dayKey, SysUtils.getdays() - 1);
        data.setUserEmail("bind@example.com");
        assertNull(bindWindow(page, 0));

        start(window);
        waitForPage(AccountSafeGuidePage.class);
        assertFalse(top().canFinish());
    }

    /** A user without phone, below VIP 1 and with enough growth gets the VIP window; it binds the phone (type "2" code). */
    @Test
    public void vipWindowBindsThePhone() throws Exception {
        logIn("vip_user", "vip123456");
        ActionBarPage page = openUserCentre();
        DataControl.getInstance(host.get()).setLastshowDays(user().getAccount() + "sp_last_show_day",
                SysUtils.getdays() - 1); // first prompt of the day, whatever the login chain did
        Intent window = bindWindow(page, 0);
        assertNotNull(window);
        assertEquals("GRANT_VIPTEL_WINDOW_ACTIVITY", window.getStringExtra("EXTRA_SWITCH_ACTIVITY"));

        start(window);
        waitForPage(GrantVipTelWindowPage.class);
        press("azplg_azuc_grantvip_bind_window_anzhi_tel", "1391234", "azplg_azuc_grantvip_bind_window_anzhi_tel_getcode", "请输入正确的手机号码");
        type("azplg_azuc_grantvip_bind_window_anzhi_tel", "13912340000");
        click("azplg_azuc_grantvip_bind_window_anzhi_tel_getcode");
        waitUntil("code sent", new Callable<Boolean>() {
            public Boolean call() {
                return !view("azplg_azuc_grantvip_bind_window_anzhi_tel").isEnabled();
            }
        });
        type("azplg_azuc_grantvip_bind_window_anzhi_code", server.lastCode("13912340000"));
        click("azplg_azuc_grantvip_bind_window_anzhi_now_bind");
        waitForToast("绑定成功");
        waitUntil("window closed", new Callable<Boolean>() {
            public Boolean call() {
                return proxy().getPageStack().isEmpty();
            }
        });
        assertEquals("13912340000", user().getTel());
    }

    // ---------------------------------------------------------------- helpers

    private ActionBarPage openUserCentre() {
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        return (ActionBarPage) top();
    }

    /**
     * Runs page.startBindWindow(tag) off the UI thread, as the login chain does, and returns the
     * bind window the page started on the host (null when none opened).
     */
    private Intent bindWindow(final ActionBarPage page, final int tag) throws Exception {
        drainStarted();
        Thread t = new Thread(new Runnable() {
            public void run() {
                page.startBindWindow(tag);
            }
        });
        t.start();
        t.join(15000);
        idle();
        Intent found = null;
        Intent i;
        while ((i = shadowOf(host.get()).getNextStartedActivity()) != null) {
            String token = i.getStringExtra("EXTRA_SWITCH_ACTIVITY");
            if ("ACCOUNT_SAFE_WINDOW_ACTIVITY".equals(token) || "GRANT_VIPTEL_WINDOW_ACTIVITY".equals(token)) {
                found = i;
            }
        }
        return found;
    }

    private void drainStarted() {
        while (shadowOf(host.get()).getNextStartedActivity() != null) {
            // started by the login chain (notice page): not a bind window
        }
    }

    private void press(String field, String value, String button, String toast) {
        ShadowToast.reset();
        type(field, value);
        click(button);
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }
}
