package com.priravan.usercenter.single.sdk;

import android.content.Intent;

import com.priravan.usercenter.single.sdk.activity.GiftDetailPage;
import com.priravan.usercenter.single.sdk.activity.LoginPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.activity.RegisterPage;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Base of the message, notice and gift job tests: each test starts from a fresh program state and
 * logs the seed account in through the program's own login page.
 * <p>
 * Robolectric keeps one class loader for all tests, so the program's singletons (the stores, the
 * login state, the game-side views, the poll timer) would otherwise carry one test's account,
 * database and activity into the next. They are dropped before and after each test here.
 */
public abstract class LoggedInProgramTest extends ProgramTest {

    protected static final String USER = "demo_user";
    protected static final String PASSWORD = "demo123456";
    protected static final String PID = "10001";

    @Before
    public void freshProgram() {
        resetProgramState();
    }

    @After
    public void dropProgram() {
        resetProgramState();
    }

    /** Logs in on the login page (the host's first start, no stored account: register page first). */
    protected void logIn() {
        start(new Intent());
        waitForPage(RegisterPage.class);
        click("azplg_azuc_register_window_iv_register_back");
        waitForPage(LoginPage.class);
        typeAndLogIn();
    }

    /**
     * Opens the detail page of a gift while logged out: the page sends the user to the login page
     * (register page first), and after the login the gift's detail page is back on top. The host
     * activity keeps a page, so the game-side views made at login (floating icon, gift ball, text
     * link) stay on a live activity.
     */
    protected void logInThroughGiftDetail(long giftId, String giftName) {
        GiftbagInfo gift = new GiftbagInfo();
        gift.setGiftId(giftId);
        gift.setGiftName(giftName);
        Intent intent = page("GiftDetailPage");
        intent.putExtra("GIFTINFO", gift);
        start(intent);
        waitForPage(RegisterPage.class);
        click("azplg_azuc_register_window_iv_register_back");
        waitForPage(LoginPage.class);
        typeAndLogIn();
        waitForPage(GiftDetailPage.class);
    }

    /** Types the seed account into the login page on top and presses login (the page waits 3 s). */
    protected void typeAndLogIn() {
        type("azplg_azuc_login_ed_name", USER);
        type("azplg_azuc_login_ed_pwd", PASSWORD);
        click("azplg_azuc_login_btn_login");
        waitForHost("callbackSdk 0");
    }

    private static void resetProgramState() {
        LoginSuccessManage.release();
        for (String name : new String[]{"sFloaticonMgr", "sGiftBall", "sTextLink", "sHeaderBmp"}) {
            ReflectionHelpers.setStaticField(MainActivityProxy.class, name, null);
        }
        ReflectionHelpers.setStaticField(MainActivityProxy.class, "sLoginState", false);
        MainActivityProxy.isStartOtherActivity = false;
        for (String list : new String[]{"sGameExitObservers", "sLoginStateObservers"}) {
            ((List<?>) ReflectionHelpers.getStaticField(MainActivityProxy.class, list)).clear();
        }
        String[][] singletons = {
                {"com.priravan.usercenter.single.sdk.control.DataControl", "dControl"},
                {"com.priravan.usercenter.single.sdk.control.GiftManager", "sInstance"},
                {"com.priravan.usercenter.single.sdk.control.NotiManager", "sInstance"},
                {"com.priravan.usercenter.single.sdk.db.AnzhiInnerDB", "sInstance"},
                {"com.priravan.usercenter.single.sdk.db.AnzhiExternalDB", "sInstance"},
                {"com.priravan.usercenter.single.sdk.db.TableAccount", "mAccount"},
                {"com.priravan.usercenter.single.sdk.db.TableMessage", "sInstance"},
                {"com.priravan.usercenter.single.sdk.db.TableCertificateBallShow", "certificateBallShow"},
                {"com.priravan.usercenter.single.sdk.db.TableAdvertInfo", "sInstance"},
                {"com.priravan.usercenter.single.sdk.util.AppManager", "sInstance"},
                {"com.priravan.common.net.Connectivity", "sInstance"},
                {"com.priravan.common.async.AsyncImageLoader", "sInstance"},
                {"com.priravan.download.lib.AnzhiDownloadManager", "sInstance"},
        };
        for (String[] s : singletons) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(s[0]), s[1], null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
