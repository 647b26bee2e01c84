/*
 * Helpers shared by the Robolectric tests. They prepare the environment before an activity is
 * built, cut the network by pointing the default ProxySelector at a closed loopback port, read a
 * TextView's text, synthesize a sideways swipe, and pump the main looper while background threads
 * finish. serve is called before activities are built, and waitFor is how tests hand the main
 * thread time between assertions.
 */
package com.myapp.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.myapp.downloader.util.DatabaseManager;

import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.function.BooleanSupplier;

/** The tests' host: the web stand-in, and the main looper run until background work has landed. */
public final class TestHost {

    /**
     * Starts the web stand-in (once per JVM), mounts external storage as a device has it, and drops
     * the database kept open by an earlier test.
     */
    public static void serve() {
        standin.WebStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new DatabaseManager().close();
    }

    /** Runs the body with every host's connection refused (the network gone), then serves again. */
    public static void offline(Runnable body) {
        ProxySelector served = ProxySelector.getDefault();
        // Every connection that consults the default selector is sent through a proxy on loopback
        // port 1, where nothing is expected to listen, so those connections fail.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            body.run();
        } finally {
            // The selector is restored in finally so that a failing body does not leave later
            // tests offline.
            ProxySelector.setDefault(served);
        }
    }

    /** The text a view of the row or screen shows. */
    public static String text(View view, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the id is absent.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger's swipe across the activity's window, sideways from one x to another. */
    public static void swipe(Activity activity, float fromX, float toX) {
        View window = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // All four events share one down time; event i comes 20*i ms later at x = fromX + (toX
            // - fromX) * i / 3. For example, fromX 400 and toX 100 give 400, 300, 200 and 100,
            // with y fixed at 300 and meta state 0.
            window.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, actions[i], fromX + (toX - fromX) * i / 3, 300, 0));
        }
    }

    /** Runs the main looper until the condition holds, giving background threads time; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle runs only the tasks already due and does not move the looper clock.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked straight after each idle, so a condition that is already
            // true returns at once; waitFor(() -> true) therefore simply flushes the looper.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                // Real sleeping gives background threads time to post their results before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
