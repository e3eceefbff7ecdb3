package com.priravan.usercenter.single.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.stubserver.StubServer;
import com.priravan.usercenter.single.sdk.activity.BaseWebViewPage;
import com.priravan.usercenter.single.sdk.activity.LoginPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;
import com.priravan.usercenter.single.sdk.activity.RegisterPage;
import com.priravan.usercenter.single.sdk.control.LoginSuccessManage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests that run the program as the host starts it: the stand-in back end on a free
 * port of this machine, then AgencyActivity, which opens the plug-in's MainActivityProxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProgramTest {

    protected StubServer server;
    protected ActivityController<AgencyActivity> host;

    @Before
    public void startServer() throws Exception {
        resetPluginState();
        server = StubServer.start(0);
        AgencyActivity.RECEIVED.clear();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetPluginState();
    }

    private static final String[] SINGLETONS = {
            "control.DataControl", "control.GiftManager", "control.NotiManager", "control.UcdownLoadManage",
            "db.AnzhiExternalDB", "db.AnzhiInnerDB", "db.AnzhiPushDB", "db.TableAccount", "db.TableAdvertInfo",
            "db.TableCDNPush", "db.TableCertificateBallShow", "db.TableMessage", "db.TablePushAPI",
            "db.TableQuestion", "db.TableQuestionCategory", "db.TableRecommendAppInfo", "db.TableStrategy",
            "util.AppManager"};

    /**
     * Robolectric keeps the classes (and so their static fields) from one test to the next while
     * each test gets a new application and data directory: the plug-in's singletons and login
     * state start empty in every test.
     */
    protected void resetPluginState() throws Exception {
        // A poll of the login timer that is running now finishes first: a late one would set the
        // text link's shown state again after the next login cleared it.
        Timer polls = ReflectionHelpers.getStaticField(LoginSuccessManage.class, "mTimer");
        if (polls != null) {
            final CountDownLatch done = new CountDownLatch(1);
            try {
                polls.schedule(new TimerTask() {
                    public void run() {
                        done.countDown();
                    }
                }, 0);
                done.await(30, TimeUnit.SECONDS);
            } catch (IllegalStateException cancelled) {
                // already stopped
            }
        }
        LoginSuccessManage.release();
        // Made again at once on this test's application: work an earlier test left running
        // (polls, requests) must not bind them to that test's application and stores. Such work
        // may still make one itself while they are dropped: then they are dropped and made again.
        Context app = RuntimeEnvironment.getApplication();
        do {
            for (String name : SINGLETONS) {
                Class<?> c = Class.forName("com.priravan.usercenter.single.sdk." + name);
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (f.getType() == c
                            || Context.class.isAssignableFrom(f.getType())
                            || SQLiteOpenHelper.class.isAssignableFrom(f.getType()))) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            for (String name : SINGLETONS) {
                try {
                    Class.forName("com.priravan.usercenter.single.sdk." + name)
                            .getMethod("getInstance", Context.class).invoke(null, app);
                } catch (NoSuchMethodException e) {
                    // made from a page later
                }
            }
        } while (!singletonsOn(app));
        for (Field f : MainActivityProxy.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || f.getType().isPrimitive() && Modifier.isFinal(m)) {
                continue;
            }
            f.setAccessible(true);
            if (List.class.isAssignableFrom(f.getType())) {
                ((List<?>) f.get(null)).clear();
            } else if (!Modifier.isFinal(m) && f.getName().startsWith("s") && !f.getType().isPrimitive()
                    && f.getType() != String.class) {
                f.set(null, null);
            } else if (f.getType() == boolean.class && f.getName().startsWith("s")) {
                f.setBoolean(null, false);
            }
        }
        MainActivityProxy.isStartOtherActivity = false;
        AgencyActivity.sGameActivity = null;
    }

    /** Whether every singleton there is holds no context but app (in its static or own fields). */
    private static boolean singletonsOn(Context app) throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName("com.priravan.usercenter.single.sdk." + name);
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof Context && v != app) {
                    return false;
                }
                for (Class<?> k = v == null || f.getType() != c ? null : v.getClass();
                        k != null && k.getName().startsWith("com.priravan."); k = k.getSuperclass()) {
                    for (Field g : k.getDeclaredFields()) {
                        if (!Modifier.isStatic(g.getModifiers()) && Context.class.isAssignableFrom(g.getType())) {
                            g.setAccessible(true);
                            if (g.get(v) != null && g.get(v) != app) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }


    /** Starts the host with the given extras (page name, token, pay data) and lets the first page settle. */
    protected AgencyActivity start(Intent intent) {
        host = Robolectric.buildActivity(AgencyActivity.class, intent).setup();
        idle();
        return host.get();
    }

    protected MainActivityProxy proxy() {
        return ReflectionHelpers.getField(host.get(), "mProxy");
    }

    protected PluginPage top() {
        return proxy().getPageStack().isEmpty() ? null : proxy().getPageStack().peek();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String tag) {
        View v = top().getRootView().findViewWithTag(tag);
        assertTrue("no view tagged " + tag + " on " + top().getClass().getSimpleName(), v != null);
        return (T) v;
    }

    protected void type(String tag, String text) {
        ((TextView) view(tag)).setText(text);
    }

    protected String text(String tag) {
        return ((TextView) view(tag)).getText().toString();
    }

    /** Waits until the page on top shows the text in the tagged view (it may not be built yet). */
    protected void waitForText(final String tag, final String expected) {
        waitUntil(tag + " = " + expected, new Callable<Boolean>() {
            public Boolean call() {
                View v = top() == null ? null : top().getRootView().findViewWithTag(tag);
                return v instanceof TextView && expected.equals(((TextView) v).getText().toString());
            }
        });
    }

    protected void click(String tag) {
        view(tag).performClick();
        idle();
    }

    /**
     * Runs what is due on the UI thread. Animations repost themselves each frame, so the clock
     * moves on a frame with every task, as it would on a device.
     */
    protected void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && !looper.isIdle(); i++) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /** Runs the UI thread until the condition holds (background work posts back to it). */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                idle();
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        idle();
    }

    /**
     * Opens LoginPage from the host's start. With no stored account it comes up under RegisterPage,
     * which is closed; work an earlier test left running may have stored one, and then it does not.
     */
    protected void openLoginPage() {
        start(new Intent());
        waitUntil("login or register page", new Callable<Boolean>() {
            public Boolean call() {
                return top() instanceof LoginPage || top() instanceof RegisterPage;
            }
        });
        if (top() instanceof RegisterPage) {
            click("azplg_azuc_register_window_iv_register_back");
        }
        waitForPage(LoginPage.class);
    }

    protected void waitForPage(final Class<? extends PluginPage> page) {
        waitUntil(page.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return page.isInstance(top());
            }
        });
    }

    /** Waits until a view with that tag is on the page on top (pages fill in after their background load). */
    protected void waitForView(final String tag) {
        waitUntil("view " + tag, new Callable<Boolean>() {
            public Boolean call() {
                return top() != null && top().getRootView() != null
                        && top().getRootView().findViewWithTag(tag) != null;
            }
        });
    }

    /**
     * The web view of the web page on top, once the page's loading frame has built it in the
     * background (it is told what to load as it is built).
     */
    protected WebView waitForWebView() {
        waitUntil("web view", new Callable<Boolean>() {
            public Boolean call() {
                return top() instanceof BaseWebViewPage && ((BaseWebViewPage) top()).getWebView() != null;
            }
        });
        return ((BaseWebViewPage) top()).getWebView();
    }

    protected void waitForToast(final String part) {
        waitUntil("toast " + part, new Callable<Boolean>() {
            public Boolean call() {
                String t = ShadowToast.getTextOfLatestToast();
                return t != null && t.contains(part);
            }
        });
    }

    protected void waitForHost(final String prefix) {
        waitUntil("host call " + prefix, new Callable<Boolean>() {
            public Boolean call() {
                return lastReceived(prefix) != null;
            }
        });
    }

    /** The last call the plug-in made to the host that starts with prefix, or null. */
    protected String lastReceived(String prefix) {
        synchronized (AgencyActivity.RECEIVED) {
            for (int i = AgencyActivity.RECEIVED.size() - 1; i >= 0; i--) {
                if (AgencyActivity.RECEIVED.get(i).startsWith(prefix)) {
                    return AgencyActivity.RECEIVED.get(i);
                }
            }
        }
        return null;
    }

    protected static Intent page(String name) {
        Intent intent = new Intent();
        intent.putExtra("PAGE", name);
        return intent;
    }

    protected static Intent token(String token) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SWITCH", true);
        intent.putExtra("EXTRA_SWITCH_ACTIVITY", token);
        return intent;
    }
}
