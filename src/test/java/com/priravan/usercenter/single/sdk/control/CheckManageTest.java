/*
 * Runs the static input checks in CheckManage against an ActionBarPage, which is opened before
 * each test and receives any refusal toast. The boolean checks are asserted through assertRefused,
 * which checks both the false result and the toast left behind. The register checks instead return
 * their message, with an empty string meaning accepted. The last test installs packages into the
 * shadow package manager and stores a host list in DataControl, so the checks that read device or
 * stored state are seen both before and after.
 */
package com.priravan.usercenter.single.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import com.priravan.usercenter.single.sdk.ProgramTest;
import com.priravan.usercenter.single.sdk.activity.ActionBarPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The input rules the forms call: each accepts good input and gives its own message for bad input. */
public class CheckManageTest extends ProgramTest {

    /**
     * Set anew in openAPage before every test; each check takes it as the page argument.
     */
    private ActionBarPage page;

    @Before
    public void openAPage() {
        // The page is started by name and taken from the top of the stack; the cast fails if top()
        // returns a page that is not an ActionBarPage.
        start(page("LoginOrRegisterFailPage"));
        page = (ActionBarPage) top();
    }

    /**
     * A refusal means two things: the check returned false, and the latest toast is exactly the
     * expected message, which also serves as the assertion text.
     */
    private void assertRefused(boolean accepted, String message) {
        assertFalse(message, accepted);
        // Pending main-thread work runs before the toast is read, so a toast the check queues
        // instead of showing at once is still counted.
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginForm() {
        // Login only requires both fields to be present, so the one-character password "x" is
        // accepted, while the register checks demand 6 to 16.
        assertTrue(CheckManage.checklogin("demo_user", "x", page));
        assertRefused(CheckManage.checklogin("", "demo123456", page), "请输入账号");
        assertRefused(CheckManage.checklogin("demo_user", "", page), "请输入密码");
    }

    @Test
    public void registerByName() {
        // An empty string means accepted; "a!b~c1" has six characters mixing letters, a digit and
        // symbols.
        assertEquals("", CheckManage.checkNameRgSt("user_01", "a!b~c1", page));
        assertEquals("请输入用户名", CheckManage.checkNameRgSt("", "123456", page));
        // "abcde" has 5 characters and "abcdefghijklmnopq" has 17, each just outside 6-16, and
        // both get the same message as a bad character set.
        assertEquals("用户名为6-16位字母、数字或下划线", CheckManage.checkNameRgSt("abcde", "123456", page));
        assertEquals("用户名为6-16位字母、数字或下划线", CheckManage.checkNameRgSt("abcdefghijklmnopq", "123456", page));
        // "用户名字太长了" has 7 characters, within the length, so it is refused only because Chinese
        // characters are not allowed.
        assertEquals("用户名为6-16位字母、数字或下划线", CheckManage.checkNameRgSt("用户名字太长了", "123456", page));
        assertEquals("请输入6-16位密码", CheckManage.checkNameRgSt("user_01", "", page));
        // Password length is judged first: 5 and 17 characters get the length message, and only
        // the 7-character "123 456" reaches the character rule because of its space.
        assertEquals("密码为6-16位字符", CheckManage.checkNameRgSt("user_01", "12345", page));
        assertEquals("密码为6-16位字符", CheckManage.checkNameRgSt("user_01", "12345678901234567", page));
        assertEquals("密码只能由字母、数字和英文符号组成", CheckManage.checkNameRgSt("user_01", "123 456", page));
        // checkpwd judges one character at a time: ASCII symbols pass, while a space and a Chinese
        // character fail.
        assertTrue(CheckManage.checkpwd('~') && CheckManage.checkpwd('!'));
        assertFalse(CheckManage.checkpwd(' ') || CheckManage.checkpwd('密'));
    }

    @Test
    public void registerByPhone() {
        // The final flag is whether a code was requested; with it true, an 11-digit number
        // starting with 1, a 6-digit code and a 6-character password are accepted.
        assertEquals("", CheckManage.checkTelRgSt("13900000001", "123456", "654321", page, true));
        assertEquals("请输入手机号码", CheckManage.checkTelRgSt("", "123456", "654321", page, true));
        // A leading 2 and a 10-digit number are both refused with the same message.
        assertEquals("请输入正确的手机号码", CheckManage.checkTelRgSt("23900000001", "123456", "654321", page, true));
        assertEquals("请输入正确的手机号码", CheckManage.checkTelRgSt("1390000000", "123456", "654321", page, true));
        // With the flag false, the check refuses even though "654321" is a valid code.
        assertEquals("请先获取验证码", CheckManage.checkTelRgSt("13900000001", "123456", "654321", page, false));
        assertEquals("请输入验证码", CheckManage.checkTelRgSt("13900000001", "123456", "", page, true));
        assertEquals("请输入6位验证码", CheckManage.checkTelRgSt("13900000001", "123456", "65432", page, true));
        // With a valid phone and code, a 4-character password gets the same length message as the
        // name form.
        assertEquals("密码为6-16位字符", CheckManage.checkTelRgSt("13900000001", "1234", "654321", page, true));
    }

    @Test
    public void phoneEmailAndBinding() {
        assertTrue(CheckManage.checkTel("13900000001", page));
        assertRefused(CheckManage.checkTel("", page), "请输入手机号码");
        // Twelve digits are refused as incorrect, not cut down to eleven.
        assertRefused(CheckManage.checkTel("139000000012", page), "请输入正确的手机号码");
        assertTrue(CheckManage.checkEmail("a.b@example.com", page));
        assertRefused(CheckManage.checkEmail("", page), "请输入邮箱地址");
        assertRefused(CheckManage.checkEmail("a@b", page), "请输入正确的邮箱地址");
        assertTrue(CheckManage.bindTelCheck("13900000001", "123456", page));
        // "12a456" has six characters but contains a letter, and it gets the 6-digit message.
        assertRefused(CheckManage.bindTelCheck("13900000001", "12a456", page), "请输入6位验证码");
        // No length rule shows for the email binding code: the 4-letter "code" passes, and only an
        // empty one is refused.
        assertTrue(CheckManage.bindEmailCheck("a.b@example.com", "code", page));
        assertRefused(CheckManage.bindEmailCheck("a.b@example.com", "", page), "请输入验证码");
    }

    @Test
    public void nicknameAndPayPassword() {
        // Chinese characters, letters, digits and an underscore pass together, while a space is
        // refused.
        assertTrue(CheckManage.checkNickName("新昵称_a1", page));
        assertRefused(CheckManage.checkNickName("", page), "请输入昵称");
        assertRefused(CheckManage.checkNickName("nick name", page), "昵称只能包含中文、字母、数字或下划线");
        // The pay password has the register password's rules with its own messages: "pay#123"
        // passes, 5 characters fail on length, and 7 Chinese characters fail on the character set.
        assertTrue(CheckManage.checkPwd("pay#123", page));
        assertRefused(CheckManage.checkPwd("", page), "请输入6-16位支付密码");
        assertRefused(CheckManage.checkPwd("12345", page), "支付密码为6-16位字符");
        assertRefused(CheckManage.checkPwd("支付密码一二三", page), "支付密码只能由字母、数字和英文符号组成");
    }

    @Test
    public void installedAppsAndAddresses() {
        // With nothing installed, checkWeixin refuses with a toast, while checkQQ only returns
        // false without one being asserted.
        assertRefused(CheckManage.checkWeixin(page), "您尚未安装微信，请安装后重试");
        assertFalse(CheckManage.checkQQ(page));
        // Only the package name is set; installing the two infos is enough to turn both checks
        // true.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.qqlite";
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(page.getApplicationContext().getPackageManager()).installPackage(qq);
        shadowOf(page.getApplicationContext().getPackageManager()).installPackage(weixin);
        assertTrue(CheckManage.checkQQ(page));
        assertTrue(CheckManage.checkWeixin(page));

        // CheckUrl returns the URL itself when it lies under the running server's base URL, and
        // null for another host, a javascript: URL or an empty string.
        String base = server.baseUrl();
        assertEquals(base + "web/faq", CheckManage.CheckUrl(base + "web/faq"));
        assertNull(CheckManage.CheckUrl("http://example.com/web/faq"));
        assertNull(CheckManage.CheckUrl("javascript:alert(1)"));
        assertNull(CheckManage.CheckUrl(""));
        // The host list is comma-separated with a space after the comma. A URL matches its exact
        // host or a subdomain such as "m.bbs.example.com", but not a host that only ends in the
        // same letters, such as "evilbbs.example.com".
        DataControl.getInstance(page.getApplicationContext()).putUrls("bbs.example.com, forum.example.org");
        assertTrue(CheckManage.checkUrlToBss(page.getApplicationContext(), "http://m.bbs.example.com/t/1"));
        assertTrue(CheckManage.checkUrlToBss(page.getApplicationContext(), "https://forum.example.org/"));
        assertFalse(CheckManage.checkUrlToBss(page.getApplicationContext(), "http://evilbbs.example.com/"));
    }
}
