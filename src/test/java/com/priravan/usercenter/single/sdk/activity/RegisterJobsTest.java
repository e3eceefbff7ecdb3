/*
 * Tests both ways of registering from a bare host start, where no stored account leaves
 * RegisterPage on top: by user name (length check, duplicate name, failure-page threshold,
 * generated name) and by phone with an SMS code the fake server issues. Every success is checked
 * by assertLoggedInAs. It confirms a callback 0 with code 200, waits until all pages are closed,
 * then checks the login state and that both TableAccount and AnzhiExternalDB hold the account as
 * current.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.priravan.usercenter.single.sdk.ProgramTest;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.db.AnzhiExternalDB;
import com.priravan.usercenter.single.sdk.db.TableAccount;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Register by user name, register by phone with the SMS code. */
public class RegisterJobsTest extends ProgramTest {

    /**
     * The application context is used for the DataControl and database singletons, which are
     * checked after the pages are gone.
     */
    private Context app() {
        return host.get().getApplicationContext();
    }

    /** Success ends as a login: callback 0 with 200, the stores hold the account, no page left. */
    private void assertLoggedInAs(String name) throws Exception {
        waitForHost("callbackSdk 0 ");
        // The substring strips the prefix, including its trailing space, so only the JSON payload
        // is parsed.
        JSONObject cb = new JSONObject(lastReceived("callbackSdk 0 ").substring("callbackSdk 0 ".length()));
        assertEquals(200, cb.getInt("code"));
        // The pages close after the callback arrives, so the test waits until top() is null rather
        // than asserting it at once.
        waitUntil("pages closed", new Callable<Boolean>() {
            public Boolean call() {
                return top() == null;
            }
        });
        assertTrue(proxy().getLoginState());
        assertEquals(name, TableAccount.getInstance(app()).getCurrentUserInfo().getLoginName());
        assertEquals(name, AnzhiExternalDB.getInstance(app()).getCurrentUser().getLoginName());
    }

    @Test
    public void registerByName() throws Exception {
        // An empty Intent is the host's plain start; with no stored account this ends on
        // RegisterPage.
        start(new Intent());
        waitForPage(RegisterPage.class);
        // The page fills in a generated name and a six-digit password; the test waits for both
        // before typing anything of its own.
        waitForRandomName();
        assertTrue(text("azplg_register_by_name_et_password_name").matches("\\d{6}"));

        // "ab" fails the 6–16 length rule locally, so the error text is shown at once, with no
        // server round trip.
        type("azplg_register_by_name_et_username", "ab");
        click("azplg_register_by_name_btn_register_by_name");
        assertEquals("用户名为6-16位字母、数字或下划线", text("azplg_register_by_name_tv_error_name_info"));

        // demo_user already exists on the fake server, so the same error arrives only after the
        // reply, shown both in the field's error text and as a toast.
        type("azplg_register_by_name_et_username", "demo_user");
        click("azplg_register_by_name_btn_register_by_name");
        waitForText("azplg_register_by_name_tv_error_name_info", "用户名已存在");
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        assertNull(lastReceived("callbackSdk"));
        // from the fifth failure on, a failure replaces the page with the failure page
        ReflectionHelpers.setField(top(), "registerFailTime", 4);
        click("azplg_register_by_name_btn_register_by_name");
        waitForPage(LoginOrRegisterFailPage.class);
        // "Got it" on the failure page leads to LoginPage, whose quick-register button opens a
        // fresh RegisterPage with a new generated name.
        click("azplg_login_or_register_fail_btn_got_it");
        assertTrue(top() instanceof LoginPage);

        click("azplg_azuc_login_btn_quick_register");
        waitForPage(RegisterPage.class);
        String randomName = waitForRandomName();
        // The field drops spaces as they are typed, so "pass 1234" reads back as "pass1234".
        type("azplg_register_by_name_et_password_name", "pass 1234");
        assertEquals("pass1234", text("azplg_register_by_name_et_password_name"));
        click("azplg_register_by_name_btn_register_by_name");
        assertLoggedInAs(randomName);
        // The toast count covers the whole test, the duplicate-name toast included.
        assertTrue(ShadowToast.shownToastCount() >= 2);
    }

    /**
     * Polls until the name field matches "uc" followed by six digits, then returns that name for
     * the later login check.
     */
    private String waitForRandomName() {
        waitUntil("random name", new Callable<Boolean>() {
            public Boolean call() {
                return text("azplg_register_by_name_et_username").matches("uc\\d{6}");
            }
        });
        return text("azplg_register_by_name_et_username");
    }

    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        start(new Intent());
        waitForPage(RegisterPage.class);
        // Switches the page to its phone form.
        click("azplg_azuc_register_window_tv_register_by_tel");
        type("azplg_register_by_tel_et_tel", "13900000001");
        type("azplg_register_by_tel_et_tel_code", "123456");
        type("azplg_register_by_tel_et_password", "tel123456");
        // Registering before any code has been requested is refused with the "get the code first"
        // error, and no request is made.
        click("azplg_register_by_tel_btn_register_by_tel");
        assertEquals("请先获取验证码", text("azplg_register_by_tel_tv_error_tel_info"));

        // 13800000000 is already taken on the fake server, so asking for a code only gives the
        // "number in use" toast.
        type("azplg_register_by_tel_et_tel", "13800000000");
        click("azplg_register_by_tel_btn_tel_getcode");
        waitForToast("该手机号已被使用");

        type("azplg_register_by_tel_et_tel", "13900000001");
        click("azplg_register_by_tel_btn_tel_getcode");
        // A code counts as issued only once the server has recorded it for the number and the
        // get-code button has turned disabled.
        waitUntil("code issued", new Callable<Boolean>() {
            public Boolean call() {
                return server.lastCode("13900000001") != null
                        && !((TextView) view("azplg_register_by_tel_btn_tel_getcode")).isEnabled();
            }
        });
        String code = server.lastCode("13900000001");
        // The wrong code is picked so it can never equal the real one: a real 000000 gives 111111,
        // and any other code gives 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type("azplg_register_by_tel_et_tel_code", wrong);
        click("azplg_register_by_tel_btn_register_by_tel");
        waitForText("azplg_register_by_tel_tv_error_tel_info", "验证码错误");
        assertNull(lastReceived("callbackSdk"));

        // The right code registers the account and logs in with the phone number as the login
        // name; the stored user info keeps the number as its tel.
        type("azplg_register_by_tel_et_tel_code", code);
        click("azplg_register_by_tel_btn_register_by_tel");
        assertLoggedInAs("13900000001");
        assertEquals("13900000001", DataControl.getInstance(app()).getUserInfo().getTel());
    }
}
