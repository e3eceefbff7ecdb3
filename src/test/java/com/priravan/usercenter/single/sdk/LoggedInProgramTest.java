package com.priravan.usercenter.single.sdk;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priravan.common.async.ThreadPool;
import com.priravan.usercenter.single.sdk.activity.GiftDetailPage;
import com.priravan.usercenter.single.sdk.activity.LoginPage;
import com.priravan.usercenter.single.sdk.activity.RegisterPage;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;
import com.priravan.usercenter.single.sdk.item.GiftbagInfo;

import org.junit.After;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the message, notice and gift job tests: logs the seed account in through the program's
 * own login page, and lets the test's background requests finish before the next test.
 */
public abstract class LoggedInProgramTest extends ProgramTest {

    protected static final String USER = "demo_user";
    protected static final String PASSWORD = "demo123456";
    protected static final String PID = "10001";

    @After
    public void finishBackgroundWork() {
        LoginSuccessManage.release();
        waitForBackgroundWork();
    }

    /** Lets the program's background requests of this test finish before the next test starts. */
    private void waitForBackgroundWork() {
        waitUntil("background work of the test", new Callable<Boolean>() {
            public Boolean call() {
                ThreadPoolExecutor shared = ReflectionHelpers.getStaticField(ThreadPool.class, "sSharedThreads");
                if (shared != null && shared.getActiveCount() > 0) {
                    return false;
                }
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.isAlive() && t.getName().startsWith("UnimportantTaskExecutor")) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Logs in on the login page (the host's first start, no stored account: register page first). */
    protected void logIn() {
        openLoginPage();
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

    /** The first view of that type under root, or null. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T v = findView(((ViewGroup) root).getChildAt(i), type);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The texts of the visible text views under root, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
