/*
 * Drives three utility rules under Robolectric, one test each. The first checks that
 * BitmapBlur.blurBitmap returns a fresh bitmap of the same size, then forces Build.VERSION.SDK_INT
 * to 16 and pins the exact blurred pixels. The second pins CacheUtils.getCacheKey and
 * AndroidUtils.calculateInSampleSize against fixed numbers. The third shows that BackgroundTask
 * runs queued tasks one after another and delivers results on the main looper. The SDK override is
 * global static state, so it is restored in a finally block to keep other tests on the real level.
 */
package com.myapp.downloader.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageRulesTest {

    @Test
    public void blurGivesANewBitmapAndStackBlursBelowSdk17() {
        Bitmap edge = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        // Opaque black on the left four columns and half-transparent white on the right four make
        // one sharp vertical edge, so the blur's spread can be read from a single row.
        for (int x = 0; x < 8; x++) for (int y = 0; y < 4; y++) edge.setPixel(x, y, x < 4 ? 0xff000000 : 0x80ffffff);
        Bitmap copy = BitmapBlur.blurBitmap(RuntimeEnvironment.getApplication(), edge, 2);
        // At the default SDK only identity and size are required; exact pixels are asserted only
        // on the forced level below.
        assertTrue(copy != edge && copy.getWidth() == 8 && copy.getHeight() == 4);
        int sdk = Build.VERSION.SDK_INT;
        // ReflectionHelpers rewrites the static final field, so any code branching on SDK_INT
        // takes its level-16 path until the finally block restores it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            Bitmap blurred = BitmapBlur.blurBitmap(RuntimeEnvironment.getApplication(), edge, 2);
            String row = "";
            // In hex the fractions of the existing comment are 255/9 = 28 = 0x1c, 85 = 0x55, 170 =
            // 0xaa and 226 = 0xe2.
            for (int x = 0; x < 8; x++) row += Integer.toHexString(blurred.getPixel(x, 2)) + " ";
            // Weights 1 2 3 2 1 across the edge give 255 * 1/9, 3/9, 6/9, 8/9; alpha is kept.
            assertEquals("ff000000 ff000000 ff1c1c1c ff555555 80aaaaaa 80e2e2e2 80ffffff 80ffffff ", row);
            // The source still has its black pixel, so the blur wrote only into the copy.
            assertEquals(0xff000000, edge.getPixel(3, 2));
            // A radius of 0 yields null, not an unblurred copy.
            assertNull(BitmapBlur.blurBitmap(RuntimeEnvironment.getApplication(), edge, 0));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void cacheKeyIsTheHexMd5AndTheSampleSizeAPowerOfTwoWithinTwiceTheRequestedPixels() {
        // The leading "0c" shows each digest byte is padded to two lowercase hex digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", CacheUtils.getCacheKey("a"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Rows are width, height, requested width and height, expected sample size; one Options
        // object is reused with only outWidth and outHeight changed.
        int[][] cases = {{4000, 3000, 500, 32}, {400, 300, 500, 1}, {1000, 1000, 500, 2}};
        for (int[] c : cases) {
            options.outWidth = c[0];
            options.outHeight = c[1];
            assertEquals(c[3], AndroidUtils.calculateInSampleSize(options, c[2], c[2]));
        }
    }

    @Test
    public void tasksRunOneAtATimeInOrderAndDeliverOnTheMainThread() throws Exception {
        // Worker threads append while the test thread reads, hence the synchronized list.
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        List<BackgroundTask<Integer, Void, Integer>> tasks = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            tasks.add(new BackgroundTask<Integer, Void, Integer>() {
                protected Integer doInBackground(Integer... n) {
                    log.add("run " + n[0]);
                    // The first sleeps longest: run side by side, the second would end first.
                    try {
                        // Sleeps 20, 10 and 0 ms for tasks 1, 2 and 3.
                        Thread.sleep(30 - 10 * n[0]);
                    } catch (InterruptedException e) {
                        return null;
                    }
                    log.add("end " + n[0]);
                    return n[0] * 10;
                }

                protected void onPostExecute(Integer result) {
                    // " main" is appended only on the main looper, so the expected strings prove
                    // the delivery thread.
                    log.add("post " + result + (Looper.myLooper() == Looper.getMainLooper() ? " main" : ""));
                }

                protected void onCancelled() {
                    log.add("cancelled");
                }
            }.execute(i));
        }
        // Task 3 is cancelled while still queued behind task 1, so its doInBackground never runs
        // ("run 3" is absent) and only onCancelled is logged.
        tasks.get(2).cancel(false);
        // Task 2, still waiting for task 1, already reports RUNNING.
        assertEquals(TaskStatus.RUNNING, tasks.get(1).getStatus());
        // The loop waits for 7 entries (two runs, two ends, two posts and "cancelled") and polls
        // at most 250 times 20 ms. Main-looper callbacks run only when the test idles the looper.
        for (int i = 0; i < 250 && log.size() < 7; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The cancel callback may land anywhere among the others, so it is removed by value before
        // order is checked.
        assertTrue(log.remove("cancelled"));
        // Main-thread posts interleave with worker entries in timing-dependent order, so each
        // group's order is asserted separately.
        List<String> posts = new ArrayList<String>(log);
        posts.removeIf(line -> !line.startsWith("post"));
        log.removeAll(posts);
        assertEquals("[run 1, end 1, run 2, end 2]", log.toString());
        assertEquals("[post 10 main, post 20 main]", posts.toString());
        // A task cancelled before it ran still ends FINISHED.
        assertEquals(TaskStatus.FINISHED, tasks.get(2).getStatus());
    }
}
