/*
 * Runs the login flows against the test server through the plugin pages: login by name and
 * password, refusals and the failure page, auto-login from a stored account, the steps after a
 * successful login, login through a web page's script bridge, forgotten passwords, and merging of
 * stored accounts. Outcomes are read from the host's received lines of the form "callbackSdk
 * <code> <json>", from the local account table, from the external store shared with other games,
 * and from DataControl. Several tests log in once, destroy the host activity and start it again,
 * so the second start works only from what the first run stored.
 */
package com.priravan.usercenter.single.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.usercenter.single.sdk.ProgramTest;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.db.AnzhiExternalDB;
import com.priravan.usercenter.single.sdk.db.TableAccount;
import com.priravan.usercenter.single.sdk.db.TableAdvertInfo;
import com.priravan.usercenter.single.sdk.db.TableMessage;
import com.priravan.usercenter.single.sdk.item.UserInfo;
import com.priravan.usercenter.single.sdk.javaprotocol.LoginProtocol;
import com.priravan.usercenter.single.sdk.javaprotocol.RegisterProtocol;
import com.priravan.usercenter.single.sdk.util.Des3Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Auto-login, log in by name and password (with the stored-account merge), open login,
 * the login-success steps, forgot password
, too many failures.
 */
public class LoginJobsTest extends ProgramTest {

    private Context app() {
        // The application context reaches the same singleton stores that the pages use.
        return host.get().getApplicationContext();
    }

    /** Fresh install: the start page sends the user to registration; back leads to LoginPage. */
    private void toLoginPage() {
        openLoginPage();
    }

    /**
     * The fields are filled before the click, so passing an empty string tests the refusal for
     * that field.
     */
    private void pressLogin(String name, String pwd) {
        type("azplg_azuc_login_ed_name", name);
        type("azplg_azuc_login_ed_pwd", pwd);
        click("azplg_azuc_login_btn_login");
    }

    private JSONObject loginCallback() throws Exception {
        // Waits for a received line with code 0, then parses everything after the prefix as JSON;
        // for "callbackSdk 0 {\"code\":200}" that leaves {"code":200}.
        waitForHost("callbackSdk 0 ");
        return new JSONObject(lastReceived("callbackSdk 0 ").substring("callbackSdk 0 ".length()));
    }

    /**
     * Polls until the top page is no longer of that class, whatever page replaced it.
     */
    private void waitGone(final Class<?> page) {
        waitUntil(page.getSimpleName() + " gone", new Callable<Boolean>() {
            public Boolean call() {
                return !(page.isInstance(top()));
            }
        });
    }

    @Test
    public void logInByNameAndPassword() throws Exception {
        toLoginPage();
        pressLogin("demo_user", "demo123456");
        // The account label is filled as soon as the login is pressed, during the pending delay
        // and before any callback.
        assertEquals("安智账号：demo_user", ((TextView) view("azplg_azuc_login_tv_account")).getText().toString());
        JSONObject cb = loginCallback();
        assertEquals(200, cb.getInt("code"));
        assertFalse(cb.optString("cptoken").isEmpty());
        waitGone(LoginPage.class);
        assertTrue(proxy().getLoginState());
        // A successful login is recorded both in the game's account table and in the shared
        // external store, together with a non-empty sid.
        assertEquals("demo_user", TableAccount.getInstance(app()).getCurrentUserInfo().getLoginName());
        assertEquals("demo_user", AnzhiExternalDB.getInstance(app()).getCurrentUser().getLoginName());
        assertFalse(AnzhiExternalDB.getInstance(app()).getCurrentSid().isEmpty());
    }

    @Test
    public void loginRefusalsAndTheFailurePage() throws Exception {
        toLoginPage();
        pressLogin("demo_user", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        pressLogin("", "demo123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends anything to the host.
        assertTrue(AgencyActivity.RECEIVED.isEmpty());

        // "switch account" within the three seconds drops the pending login
        pressLogin("demo_user", "demo123456");
        // The pending-login panel shows while the login waits, and switching account hides it and
        // brings back the form.
        assertEquals(View.VISIBLE, view("azplg_azuc_login_ll_login_now").getVisibility());
        click("azplg_azuc_login_cut_account");
        assertEquals(View.VISIBLE, view("azplg_azuc_login_rl_login").getVisibility());
        assertEquals(View.GONE, view("azplg_azuc_login_ll_login_now").getVisibility());

        pressLogin("demo_user", "wrong-pass");
        assertEquals(400, loginCallback().getInt("code"));
        // A wrong password gives code 400, and no received line carries code 200.
        assertFalse(AgencyActivity.RECEIVED.toString(), AgencyActivity.RECEIVED.toString().contains("\"code\":200"));
        waitForToast("用户名或密码错误");
        TextView error = view("azplg_azuc_login_tv_error_info");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("用户名或密码错误", error.getText().toString());
        // The failed attempt leaves the user's sid empty.
        assertEquals("", DataControl.getInstance(app()).getUserInfo().getSid());
        assertFalse(proxy().getLoginState());

        // four failures already on this page: the fifth opens the failure page
        ReflectionHelpers.setField(top(), "loginFailTime", 4);
        // Clearing the received lines makes the later checks see only what this attempt sends.
        AgencyActivity.RECEIVED.clear();
        pressLogin("demo_user", "wrong-again");
        waitForPage(LoginOrRegisterFailPage.class);
        click("azplg_login_or_register_fail_tv_need_help");
        waitForPage(AanzhiServiceWebPage.class);
        String url = shadowOf(waitForWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "weblogin/mweb/customer/index?serviceId=043&"));
        assertTrue(url, url.contains("&appkey=" + AgencyActivity.APP_KEY));
    }

    @Test
    public void autoLoginWithTheStoredAccountOrSwitch() throws Exception {
        toLoginPage();
        pressLogin("demo_user", "demo123456");
        loginCallback();
        waitGone(LoginPage.class);
        // Destroying the host ends this run, so the next start(new Intent()) begins from the
        // stored account alone.
        host.pause().stop().destroy();

        AgencyActivity.RECEIVED.clear();
        start(new Intent());
        // A start with no page named opens the auto-login screen because an account is stored.
        assertTrue(top() instanceof AutoLoginActivity);
        waitForText("azplg_logo_tv_account", "安智账号：demo_user");
        assertEquals(200, loginCallback().getInt("code"));
        waitGone(AutoLoginActivity.class);
        assertTrue(proxy().getLoginState());
        host.pause().stop().destroy();

        AgencyActivity.RECEIVED.clear();
        start(new Intent());
        // Switching account during auto-login stops it: no login state, auto-login turned off, and
        // the name kept in the form.
        click("azplg_logo_cut_account");
        waitForPage(LoginPage.class);
        assertFalse(proxy().getLoginState());
        assertFalse(DataControl.getInstance(app()).getIsAutoLogin());
        assertEquals("demo_user", ((TextView) view("azplg_azuc_login_ed_name")).getText().toString());
        assertNull(lastReceived("callbackSdk 0 "));
        // Backing out of the login page then reports code 7 with the cancel text to the host.
        host.get().onBackPressed();
        idle();
        assertTrue(lastReceived("callbackSdk 7 ").contains("取消登录"));
    }

    @Test
    public void loginSuccessSteps() throws Exception {
        // Starts at -1 so the wait below only passes once the observer has received the login type
        // 1.
        final int[] told = {-1};
        toLoginPage();
        proxy().registerLoginStateObserver(new MainActivityProxy.OnLoginStateObserver() {
            public void onLoginSuccess(int type) {
                told[0] = type;
            }

            public void onLogoutSuccess() {
            }
        });
        pressLogin("demo_user", "demo123456");
        loginCallback();
        // The steps after login finish asynchronously, so they are polled together: gift and
        // coupon counts above zero, the observer called, exactly one ad row, and unread messages
        // stored.
        waitUntil("gift count, coupon count, ad, messages, observers", new Callable<Boolean>() {
            public Boolean call() {
                DataControl dc = DataControl.getInstance(app());
                return dc.getGiftbagNum() > 0 && dc.getCerNum() > 0 && told[0] == 1
                        && TableAdvertInfo.getInstance(app()).find(null, null, null, null).size() == 1
                        && TableMessage.getInstance(app()).queryNewMessageCount(app()) > 0;
            }
        });
        assertTrue(DataControl.getInstance(app()).getIsLogin());
    }

    @Test
    public void openLoginByQq() throws Exception {
        toLoginPage();
        click("azplg_azuc_login_iv_qq_login");
        waitForPage(OpenLoginPage.class);
        OpenLoginPage page = (OpenLoginPage) top();
        assertEquals(server.baseUrl() + "web/open-login/qq?appKey=" + AgencyActivity.APP_KEY + "&token=null&type=0",
                page.getURL());
        // The post data is an envelope with serviceId 043 whose data field is Des3-encrypted with
        // the app secret; once decrypted it holds params and cAppchannel.
        JSONObject envelope = new JSONObject(page.getPostData());
        assertEquals("043", envelope.getString("serviceId"));
        JSONObject data = new JSONObject(Des3Util.decrypt(envelope.getString("data"), AgencyActivity.APP_SECRET));
        assertTrue(data.has("params") && data.has("cAppchannel"));

        // the page's script hands over what the server answered for the account
        LoginProtocol server = new LoginProtocol(proxy(), "demo_user", "demo123456", 0);
        assertEquals(200, server.request());
        // The raw reply is read from the protocol's private field and passed to authlogin on the
        // "Android" script interface, as the web page's own script would pass it.
        final String reply = ReflectionHelpers.getField(server, "mResponse").toString();
        final Object js = shadowOf(waitForWebView()).getJavascriptInterface("Android");
        ReflectionHelpers.callInstanceMethod(js, "authlogin", ReflectionHelpers.ClassParameter.from(String.class, reply));
        JSONObject cb = loginCallback();
        assertEquals(200, cb.getInt("code"));
        waitGone(OpenLoginPage.class);
        assertTrue(proxy().getLoginState());
        assertEquals("demo_user", AnzhiExternalDB.getInstance(app()).getCurrentUser().getLoginName());
    }

    @Test
    public void forgotPassword() throws Exception {
        toLoginPage();
        pressLogin("demo_user", "demo123456");
        loginCallback();
        waitGone(LoginPage.class);
        host.pause().stop().destroy();

        // LoginPage is started directly and its name field emptied, so the reset link falls back
        // on the stored account alone.
        start(page("LoginPage"));
        type("azplg_azuc_login_ed_name", "");
        click("azplg_azuc_login_tv_forget_pwd");
        waitForPage(ForgetPwdwebPage.class);
        String url = shadowOf(waitForWebView()).getLastLoadedUrl();
        assertTrue(url, url.contains("&account=demo_user&appkey="));
        top().finishPage();
        idle();

        type("azplg_azuc_login_ed_name", "other_name");
        click("azplg_azuc_login_tv_forget_pwd");
        waitForPage(ForgetPwdwebPage.class);
        url = shadowOf(waitForWebView()).getLastLoadedUrl();
        ForgetPwdwebPage page = (ForgetPwdwebPage) top();
        assertTrue(url, url.startsWith(server.baseUrl() + "weblogin/mweb/account/1/password/resetpwd?serviceId=043&"));
        // With a name typed, the account parameter lists the typed name first, then the stored
        // one, comma separated.
        assertTrue(url, url.contains("&account=other_name,demo_user&appkey=" + AgencyActivity.APP_KEY + "&"));

        Object js = shadowOf(waitForWebView()).getJavascriptInterface("AnzhiActivitys");
        // The page script's success call takes the account name and the message text; the page
        // then returns to the login page, shows that text as a toast and leaves the page stack.
        ReflectionHelpers.callInstanceMethod(js, "resetPasswordSuccess",
                ReflectionHelpers.ClassParameter.from(String.class, "other_name"),
                ReflectionHelpers.ClassParameter.from(String.class, "密码已重置"));
        waitForPage(LoginPage.class);
        waitForToast("密码已重置");
        assertFalse(proxy().getPageStack().contains(page));
    }

    @Test
    public void storedAccountsMergedAndDeletedOnLoginPage() throws Exception {
        // The stores are filled while another page is on top, so LoginPage reads them only when it
        // is started at the end.
        start(page("LoginOrRegisterFailPage"));
        RegisterProtocol register = new RegisterProtocol(proxy(), "fresh123", "0", "fresh_user", "", "", "", 0);
        assertEquals(200, register.request());
        UserInfo fresh = register.getData();
        // Login times 1000 and 2000 make demo_user the newest, so it is shown first and fresh_user
        // takes list position 1.
        fresh.setLoginTime(1000);
        LoginProtocol login = new LoginProtocol(proxy(), "demo_user", "demo123456", 0);
        assertEquals(200, login.request());
        UserInfo demo = login.getData();
        demo.setLoginTime(2000);
        String serverToken = demo.getUserToken();
        // the store shared with other games holds the newest token; this game's table an old one
        AnzhiExternalDB.getInstance(app()).insertUser(fresh);
        AnzhiExternalDB.getInstance(app()).insertUser(demo);
        TableAccount.getInstance(app()).insertUserInfo(app(), fresh);
        // The token is changed only after the shared store received the server's token, so the
        // game's table holds the stale one.
        demo.setUserToken("stale-token-0000000000");
        TableAccount.getInstance(app()).insertUserInfo(app(), demo);
        host.pause().stop().destroy();

        start(page("LoginPage"));
        assertTrue(top() instanceof LoginPage);
        assertEquals("demo_user", ((TextView) view("azplg_azuc_login_ed_name")).getText().toString());
        String shown = ((TextView) view("azplg_azuc_login_ed_pwd")).getText().toString();
        // The password field shows 8 characters taken from the server's token, which shows the
        // shared store's token was preferred over the stale one.
        assertEquals(8, shown.length());
        assertTrue(serverToken.contains(shown));

        click("azplg_azuc_login_account_arrow");
        ListView list = ReflectionHelpers.getField(top(), "account_list");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("fresh_user", ((UserInfo) list.getAdapter().getItem(1)).getLoginName());
        // Deleting fresh_user's row must remove it from both stores, after which the arrow is
        // hidden because one account is left.
        list.getAdapter().getView(1, null, list).findViewWithTag("azplg_account_history_item_iv_account_delete")
                .performClick();
        waitUntil("fresh_user removed from both stores", new Callable<Boolean>() {
            public Boolean call() {
                return TableAccount.getInstance(app()).getallUserinfo().size() == 1
                        && AnzhiExternalDB.getInstance(app()).getUsertokenByloginName("fresh_user") == null;
            }
        });
        assertEquals(View.GONE, view("azplg_azuc_login_account_arrow").getVisibility());

        // Logging in with the merged account and its token succeeds without typing a password.
        click("azplg_azuc_login_btn_login");
        assertEquals(200, loginCallback().getInt("code"));
    }

    @Test
    public void firstRunAutoLoginWithTheAccountAnotherGameStored() throws Exception {
        start(page("LoginOrRegisterFailPage"));
        // A real login supplies the user's fields; clearing DataControl then makes the next run a
        // first login.
        LoginProtocol other = new LoginProtocol(proxy(), "demo_user", "demo123456", 0);
        assertEquals(200, other.request());
        DataControl.getInstance(app()).clearUserInfo();
        host.pause().stop().destroy();
        assertTrue(DataControl.getInstance(app()).isFirstLogin());
        // another game wrote the shared store in its folder on the mounted external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), AutoLoginActivity.SD_FEIL_PATH);
        assertTrue(dir.mkdirs());
        SQLiteDatabase store = SQLiteDatabase.openOrCreateDatabase(new File(dir, "anzhi_external_user.db"), null);
        store.execSQL("CREATE TABLE ext_user (_id INTEGER PRIMARY KEY AUTOINCREMENT, login_name TEXT, account TEXT,"
                + " sid TEXT, pid TEXT, usertoken TEXT, session_id TEXT, session_sign TEXT, tel TEXT,"
                + " login_type INTEGER, login_time INTEGER, is_current INTEGER)");
        UserInfo u = other.getData();
        // The row is marked current with is_current 1 and login time 1000, so the auto-login has
        // exactly one account to pick.
        store.execSQL("INSERT INTO ext_user (login_name, account, sid, pid, usertoken, login_time, is_current)"
                + " VALUES (?, ?, ?, ?, ?, ?, 1)", new Object[]{u.getLoginName(), u.getAccount(), u.getSid(),
                u.getPid(), u.getUserToken(), 1000});
        store.setVersion(1);
        store.close();
        // Called after the file is written, so the next start does not reuse state from the
        // earlier run in this process.
        resetPluginState();

        start(new Intent());
        assertTrue(top() instanceof AutoLoginActivity);
        waitForText("azplg_logo_tv_account", "安智账号：demo_user");
        assertEquals(200, loginCallback().getInt("code"));
        waitGone(AutoLoginActivity.class);
        assertTrue(proxy().getLoginState());
        assertEquals("demo_user", TableAccount.getInstance(app()).getCurrentUserInfo().getLoginName());
    }
}
