package com.priravan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.sdk.middle.single.manage.AgencyActivity;
import com.priravan.stubserver.StubServer;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Stack;

/**
 * The start command (left out of the normal test run):
 *
 * <pre>
 * mvn -q test -Dtest=Start [-Dstart.page=PayPage] [-Dstart.token=ANZHI_UCENTER]
 *     [-Dstart.extras=PAY_DATA=...,PAY_KEY=...] [-Dstart.seconds=6]
 * </pre>
 *
 * Starts the stand-in back end and the program as the host does (AgencyActivity), runs its UI
 * thread for start.seconds, prints each call the host receives as it arrives, and writes a PNG of
 * each page that comes on top to target/start-&lt;n&gt;-&lt;Page&gt;.png (the last page is drawn again at
 * the end, so its PNG shows it as last seen).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        AgencyActivity.RECEIVED.clear();
        try {
            run(intent(), Integer.parseInt(System.getProperty("start.seconds", "6")));
        } finally {
            server.stop();
        }
    }

    private static Intent intent() {
        Intent intent = new Intent();
        String page = System.getProperty("start.page", "");
        String token = System.getProperty("start.token", "");
        String extras = System.getProperty("start.extras", "");
        if (!page.isEmpty()) {
            intent.putExtra("PAGE", page);
        }
        if (!token.isEmpty()) {
            intent.putExtra("EXTRA_SWITCH", true);
            intent.putExtra("EXTRA_SWITCH_ACTIVITY", token);
        }
        // a comma before the next KEY= separates extras, so a JSON value may hold commas
        for (String pair : extras.split(",(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        System.out.println("[Start] host intent extras: " + intent.getExtras());
        return intent;
    }

    private void run(Intent intent, int seconds) throws Exception {
        ActivityController<AgencyActivity> host =
                Robolectric.buildActivity(AgencyActivity.class, intent).setup();
        MainActivityProxy proxy = ReflectionHelpers.getField(host.get(), "mProxy");
        View decor = host.get().getWindow().getDecorView();
        int printed = 0;
        int shots = 0;
        PluginPage shown = null;
        File shownFile = null;
        long last = System.currentTimeMillis();
        long end = last + seconds * 1000L;
        while (last < end && !host.get().isFinishing()) {
            // the UI clock runs with real time, so delayed posts and animations run as on a device
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            synchronized (AgencyActivity.RECEIVED) {
                for (; printed < AgencyActivity.RECEIVED.size(); printed++) {
                    System.out.println("[Start] host received: " + AgencyActivity.RECEIVED.get(printed));
                }
            }
            Stack<PluginPage> stack = proxy.getPageStack();
            PluginPage top = stack.isEmpty() ? null : stack.peek();
            if (top != shown) {
                shown = top;
                shownFile = null;
                if (top != null) {
                    shownFile = new File("target", "start-" + (++shots) + "-"
                            + top.getClass().getSimpleName() + ".png");
                    draw(decor, shownFile);
                    System.out.println("[Start] page " + top.getClass().getSimpleName() + " -> "
                            + shownFile.getAbsolutePath());
                }
            }
            Thread.sleep(20);
        }
        if (shown != null && !host.get().isFinishing()) {
            draw(decor, shownFile);
        }
        System.out.println("[Start] pages on the stack at the end: " + proxy.getPageStack());
    }

    /** Lays the host's window out at the screen size and draws it into a PNG. */
    private static void draw(View decor, File file) throws Exception {
        int w = decor.getResources().getDisplayMetrics().widthPixels;
        int h = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        bitmap.recycle();
    }
}
