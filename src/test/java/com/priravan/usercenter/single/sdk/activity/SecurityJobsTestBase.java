package com.priravan.usercenter.single.sdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.priravan.usercenter.single.sdk.ProgramTest;
import com.priravan.usercenter.single.sdk.control.DataControl;
import com.priravan.usercenter.single.sdk.item.UserInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Shared steps of the security job tests: a login on the program's own LoginPage, text
 * of views and dialogs, the stored user, and calls of a web page's JS interface.
 */
abstract class SecurityJobsTestBase extends ProgramTest {

    /** Logs in on LoginPage as a user does (with no stored account LoginPage opens RegisterPage, which is closed first). */
    protected void logIn(String name, String pwd) {
        openLoginPage();
        loginOnPage(name, pwd);
        waitUntil("logged in", new Callable<Boolean>() {
            public Boolean call() {
                return proxy().getLoginState() && lastReceived("callbackSdk 0") != null;
            }
        });
    }

    protected void loginOnPage(String name, String pwd) {
        ShadowToast.reset();
        type("azplg_azuc_login_ed_name", name);
        type("azplg_azuc_login_ed_pwd", pwd);
        click("azplg_azuc_login_btn_login");
    }

    /** A view of the dialog shown last. */
    protected View dialogView(String tag) {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
    }

    protected UserInfo user() {
        return DataControl.getInstance(host.get().getApplicationContext()).getUserInfo();
    }

    /** Calls the web page's JS interface ("Android") as the page's script would (on a thread of its own there; posts wait for idle()). */
    protected Object js(WebView web, String method, String arg) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        return arg == null ? bridge.getClass().getMethod(method).invoke(bridge)
                : bridge.getClass().getMethod(method, String.class).invoke(bridge, arg);
    }
}
