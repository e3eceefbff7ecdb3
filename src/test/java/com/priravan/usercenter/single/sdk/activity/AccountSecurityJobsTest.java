/*
 * Drives the account-security pages end to end. Each test logs in, opens a page either through the
 * user-centre token or through an Intent built with page(...), fills fields and clicks buttons. It
 * then waits for a page, a toast or a user field to change. The helpers save, next, modify and
 * verify reset the shadow toast first so an assertion sees only the toast from that click, and
 * they skip the assertion when the expected toast is null; such server-bound steps are then
 * awaited with waitForToast. Verification codes are read from server.lastCode once the getcode
 * button has disabled. The uc.base property is pointed at a closed port and back to
 * server.baseUrl() to test a missing reply.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.sdk.middle.single.manage.AgencyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * The account-security hub, the login password, and the pay password (set or reset by a
 * phone check, on/off, modify), run from a login through LoginPage against the stand-in server.
 */
public class AccountSecurityJobsTest extends SecurityJobsTestBase {

    /**
     * TEL is demo_user's phone, masked on the check page as 138*****000; SAFE_TEL is safe_user's
     * phone, which the refusal test also uses as the login name.
     */
    private static final String TEL = "13800000000";
    private static final String SAFE_TEL = "13800000002";

    /** The hub's labels come from refreshuserinfo; changing a bound phone (pay password set) is confirmed, then BindWebPage's script reports the new number. */
    @Test
    public void hubShowsAccountStateAndChangesThePhoneThroughTheWebPage() throws Exception {
        logIn("safe_user", "safe123456");
        openHub();
        // Waits because the label changes only after the reply arrives; the mail label is then
        // read directly.
        waitForText("azplg_account_saft_tv_st_paypwd", "已设置");
        assertEquals("未绑定", text("azplg_account_saft_tv_st_mail"));

        click("azplg_account_saft_ll_bindtel");
        // The page stays AccountSafePage until the confirmation dialog's OK is pressed.
        assertTrue(top() instanceof AccountSafePage);
        dialogView("azplg_prompt_dlog_btn_sure").performClick();
        idle();
        waitForPage(BindWebPage.class);
        WebView web = waitForWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must carry the session id and app key; passing url as the message prints
        // it when the prefix differs.
        assertTrue(url, url.startsWith(server.baseUrl() + "user/interfaceName=bindTel&source=4&sid="
                + user().getSid() + "&appKey=uc_demo_key"));
        // Calls the page's bindSuccess with the new number; the user object must hold it at once,
        // before the page returns to AccountSafePage.
        js(web, "bindSuccess", "13900000009");
        assertEquals("13900000009", user().getTel());
        waitForPage(AccountSafePage.class);
    }

    /** Rule: the phone cannot be changed while it is the login method. */
    @Test
    public void hubRefusesChangingThePhoneUsedToLogIn() {
        logIn("13800000002", "safe123456");
        openHub();
        click("azplg_account_saft_ll_bindtel");
        // The refusal is local: a toast, no dialog and no page change.
        assertEquals("请使用邮箱或用户名登录，进行手机号修改", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof AccountSafePage);
        // The latest dialog is null when none was ever shown, so either state counts as no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** After the change the old password no longer logs in and the new one does. */
    @Test
    public void changeLoginPassword() {
        logIn("demo_user", "demo123456");
        openHub();
        click("azplg_accsafe_ll_loginpwd");
        waitForPage(ChangeLoginPwdPage.class);
        type("azplg_change_login_pwd_ed_oldpwd", "demo123456");
        type("azplg_change_login_pwd_ed_newpwd", "newpass88");
        type("azplg_change_login_pwd_ed_surepwd", "newpass88");
        click("azplg_change_login_pwd_btn_save");
        waitForPage(LoginPage.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // After a successful change the host receives callbackSdk 1 and the SDK is logged out on
        // LoginPage.
        assertNotNull(lastReceived("callbackSdk 1"));
        assertFalse(proxy().getLoginState());

        // Clearing RECEIVED makes waitForHost match the new login's callback and not an earlier
        // one.
        AgencyActivity.RECEIVED.clear();
        loginOnPage("demo_user", "demo123456");
        waitForToast("用户名或密码错误");
        assertFalse(proxy().getLoginState());
        loginOnPage("demo_user", "newpass88");
        waitForHost("callbackSdk 0 {\"code\":200");
        assertTrue(proxy().getLoginState());
    }

    /** Rules: emptiness, 6-16 bytes, equal confirmation; the server refuses a wrong old password. */
    @Test
    public void changeLoginPasswordChecks() {
        logIn("demo_user", "demo123456");
        openHub();
        click("azplg_accsafe_ll_loginpwd");
        waitForPage(ChangeLoginPwdPage.class);
        // Each save call retypes all three fields, so one case cannot leak into the next. The next
        // line shows the order of the checks: with new and confirm both empty, only the
        // new-password message appears.
        save("", "newpass88", "newpass88", "请输入原密码");
        save("demo123456", "", "", "请输入6-16位新密码");
        save("demo123456", "newpass88", "", "请确认新密码");
        save("demo123456", "abc12", "abc12", "请输入6-16位新密码");
        // Six characters still get the length message, so the limit is not a plain character
        // count; in UTF-8 these take 18 bytes, over 16.
        save("demo123456", "密码密码密码", "密码密码密码", "请输入6-16位新密码");
        save("demo123456", "newpass88", "newpass89", "两次新密码输入不一致");
        // A wrong old password passes the local checks and is refused by the server, so its toast
        // is awaited; the user stays logged in.
        save("wrongpass", "newpass88", "newpass88", null);
        waitForToast("原密码错误");
        assertTrue(top() instanceof ChangeLoginPwdPage);
        assertTrue(proxy().getLoginState());
    }

    /** Phone check with the code of getcode type 6 and the login password, then the pay password is set. */
    @Test
    public void setPayPasswordThroughPhoneCheck() {
        logIn("demo_user", "demo123456");
        openCheckTel();
        // The masked number keeps the first three and last three digits of TEL.
        assertEquals("138*****000", text("azplg_tel_check_tv_tel"));
        click("azplg_tel_check_btn_getcode");
        // The getcode button disabling marks the code as sent; only then is server.lastCode(TEL)
        // read.
        waitUntil("code sent", new Callable<Boolean>() {
            public Boolean call() {
                return !view("azplg_tel_check_btn_getcode").isEnabled();
            }
        });
        type("azplg_tel_check_ed_pwd", "demo123456");
        type("azplg_tel_check_ed_code", server.lastCode(TEL));
        click("azplg_tel_check_btn_next");
        waitForPage(SetPayPasswordPage.class);
        type("azplg_set_pay_password_layout_et_pay_password", "pay12345");
        type("azplg_set_pay_password_layout_et_pay_password_again", "pay12345");
        click("azplg_set_pay_password_layout_btn_change_pay_password");
        waitForToast("支付密码设置成功");
        // On success the whole page stack closes, not just the set page.
        assertTrue(proxy().getPageStack().isEmpty());
        assertTrue(user().hasPayPwd());
        openHub();
        waitForText("azplg_account_saft_tv_st_paypwd", "已设置");
    }

    /** Rules: password, requested code and 6-digit code on the check page; length, equality and characters of the pay password. */
    @Test
    public void payPasswordPhoneCheckAndPasswordRules() {
        logIn("safe_user", "safe123456");
        openManagePayPassword();
        click("azplg_manage_paypwd_find_paypwd");
        waitForPage(CheckTelPage.class);
        // Entered from the manage page's find link, the check page shows the reset title.
        assertEquals("重置支付密码", ((ActionBarPage) top()).getTitle());
        // Order of checks: an empty password comes first; a six-digit code typed before any
        // request gets 请获取验证码; after a request, a five-digit code gets the length message.
        next("", "123456", "请输入登录密码");
        next("safe123456", "123456", "请获取验证码");
        click("azplg_tel_check_btn_getcode");
        waitUntil("code sent", new Callable<Boolean>() {
            public Boolean call() {
                return !view("azplg_tel_check_btn_getcode").isEnabled();
            }
        });
        next("safe123456", "12345", "请输入6位验证码");
        // A correct code with the wrong login password is refused by the server, and the page
        // stays.
        next("wrongpass", server.lastCode(SAFE_TEL), null);
        waitForToast("登录密码错误");
        assertTrue(top() instanceof CheckTelPage);

        next("safe123456", server.lastCode(SAFE_TEL), null);
        waitForPage(SetPayPasswordPage.class);
        // setPay asserts unconditionally, so each case must raise a toast: empty, five characters,
        // empty confirmation, mismatch and non-ASCII characters in turn.
        setPay("", "", "请输入6-16位支付密码");
        setPay("12345", "12345", "支付密码为6-16位字符");
        setPay("pay12345", "", "请再次确认支付密码");
        setPay("pay12345", "pay12346", "两次输入的支付密码不一致");
        setPay("支付密码12", "支付密码12", "支付密码只能由字母、数字和英文符号组成");
        assertTrue(top() instanceof SetPayPasswordPage);
    }

    /** Switching the pay password off and on needs the pay password (managepaypwd). */
    @Test
    public void turnPayPasswordOffAndOnWithThePayPassword() throws IOException {
        logIn("safe_user", "safe123456");
        openManagePayPassword();
        // The switch opens a verify dialog, which verify() fills and confirms.
        click("azplg_manage_paypwd_on_off_paypwd");
        verify("", "请输入支付密码");
        verify("wrong999", null);
        waitForToast("支付密码错误");
        // A wrong pay password keeps the dialog open for another try; the right one closes it and
        // turns the switch off.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        verify("pay12345", null);
        waitForToast("设置成功");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(user().isPayPwdOpened());

        // With no reply the switch keeps its state, so the next try still asks to switch it on.
        click("azplg_manage_paypwd_on_off_paypwd");
        // closedPort returns a port with no listener, so the request cannot connect.
        System.setProperty("uc.base", "http://127.0.0.1:" + closedPort() + "/");
        verify("pay12345", null);
        final PluginPage page = top();
        waitUntil("the switch state kept", new Callable<Boolean>() {
            public Boolean call() {
                // Reads the page's private isPayPwdOpened, which must stay false after the failed
                // request.
                return !(Boolean) ReflectionHelpers.getField(page, "isPayPwdOpened");
            }
        });
        // The base URL is restored, so the retry on the same page reaches the server and switches
        // the pay password on.
        System.setProperty("uc.base", server.baseUrl());
        verify("pay12345", null);
        waitForToast("设置成功");
        assertTrue(user().isPayPwdOpened());
    }

    /**
     * Binding port 0 lets the OS pick a free port; try-with-resources closes the socket, leaving
     * the returned port without a listener.
     */
    private static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Old/new/confirm checked as the page checks them; the server then knows only the new pay password. */
    @Test
    public void modifyPayPassword() {
        logIn("safe_user", "safe123456");
        openManagePayPassword();
        click("azplg_manage_paypwd_reset_paypwd");
        waitForPage(ModifyPayPwdPage.class);
        // The checks run in order: empty old password, mismatch, then a five-character new
        // password.
        modify("", "newpay88", "newpay88", "请输入支付密码");
        modify("pay12345", "newpay88", "newpay89", "两次密码不一致");
        modify("pay12345", "np123", "np123", "支付密码为6-16位字符");
        // A wrong old password passes the local checks; the server refuses it.
        modify("wrong999", "newpay88", "newpay88", null);
        waitForToast("支付密码错误");
        modify("pay12345", "newpay88", "newpay88", null);
        waitForToast("支付密码修改成功");
        waitForPage(ManagePayPassPage.class);

        // The switch check proves that only the new pay password is now accepted: pay12345 is
        // refused and newpay88 succeeds.
        click("azplg_manage_paypwd_on_off_paypwd");
        verify("pay12345", null);
        waitForToast("支付密码错误");
        verify("newpay88", null);
        waitForToast("设置成功");
    }

    // ---------------------------------------------------------------- helpers

    /** The user-centre (the floating icon's token) and its security item. */
    private void openHub() {
        // The item azplg_user_ll_uc_4 of the user centre leads to the security hub.
        start(token("ANZHI_UCENTER"));
        waitForPage(UserCenterPage.class);
        click("azplg_user_ll_uc_4");
        waitForPage(AccountSafePage.class);
        // Waiting for the phone label ensures the hub's refresh has arrived before callers read or
        // click anything.
        waitForText("azplg_account_saft_tv_st_tel", "已绑定");
    }

    /** The set form of the phone check, as the hub's pay-password row opens it (that row is hidden). */
    private void openCheckTel() {
        Intent intent = page("CheckTelPage");
        intent.putExtra("TITLE", "设置支付密码");
        // The title and paypwdType 1 select the set form of the check page.
        intent.putExtra("paypwdType", 1);
        start(intent);
        waitForPage(CheckTelPage.class);
    }

    private void openManagePayPassword() {
        Intent intent = page("ManagePayPassPage");
        // ISONPAYPWS is true, matching safe_user, whose switch the first click in the on/off test
        // turns off.
        intent.putExtra("ISONPAYPWS", true);
        start(intent);
        waitForPage(ManagePayPassPage.class);
    }

    /** Types into the verify dialog of the pay-password switch and presses its OK button. */
    private void verify(String payPwd, String toast) {
        // The reset keeps an earlier toast from satisfying the assertion below.
        ShadowToast.reset();
        ((TextView) dialogView("azplg_verify_dialog_verify_edit")).setText(payPwd);
        dialogView("azplg_verify_dialog_btn_sure").performClick();
        idle();
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    private void modify(String old, String pwd, String confirm, String toast) {
        ShadowToast.reset();
        type("azplg_modify_paypwd_old_pwd", old);
        type("azplg_modify_paypwd_new_pwd", pwd);
        type("azplg_modify_paypwd_confirm_pwd", confirm);
        click("azplg_modify_paypwd_submit_btn");
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    private void save(String old, String pwd, String sure, String toast) {
        ShadowToast.reset();
        type("azplg_change_login_pwd_ed_oldpwd", old);
        type("azplg_change_login_pwd_ed_newpwd", pwd);
        type("azplg_change_login_pwd_ed_surepwd", sure);
        click("azplg_change_login_pwd_btn_save");
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    private void next(String pwd, String code, String toast) {
        ShadowToast.reset();
        type("azplg_tel_check_ed_pwd", pwd);
        type("azplg_tel_check_ed_code", code);
        click("azplg_tel_check_btn_next");
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    private void setPay(String pwd, String again, String toast) {
        ShadowToast.reset();
        type("azplg_set_pay_password_layout_et_pay_password", pwd);
        type("azplg_set_pay_password_layout_et_pay_password_again", again);
        click("azplg_set_pay_password_layout_btn_change_pay_password");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
