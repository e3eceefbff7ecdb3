package com.priravan.usercenter.single.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.stubserver.StubServer;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/**
 * Base of the tests that run the program as the host starts it: the stand-in back end on a free
 * port of this machine, then AgencyActivity, which opens the plug-in's MainActivityProxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProgramTest {

    protected StubServer server;
    protected ActivityController<AgencyActivity> host;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        AgencyActivity.RECEIVED.clear();
    }

    @After
    public void stopServer() {
        server.stop();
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

    protected void click(String tag) {
        view(tag).performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the condition holds (background work posts back to it). */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        }
        idle();
    }

    protected void waitForPage(final Class<? extends PluginPage> page) {
        waitUntil(page.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return page.isInstance(top());
            }
        });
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
