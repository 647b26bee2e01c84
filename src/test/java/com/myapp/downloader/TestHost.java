package com.myapp.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.myapp.downloader.util.DatabaseManager;

import java.util.function.BooleanSupplier;

/** The tests' host: the web stand-in, and the main looper run until background work has landed. */
public final class TestHost {

    /** Starts the web stand-in (once per JVM) and drops the database kept open by an earlier test. */
    public static void serve() {
        standin.WebStandIn.start();
        new DatabaseManager().close();
    }

    /** Runs the main looper until the condition holds, giving background threads time; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
