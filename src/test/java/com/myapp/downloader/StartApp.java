/*
 * Launches the app through its starting screen, follows the intent that screen fires into the main
 * screen, and waits until the beatmap list fills or a toast appears. It then prints the title, the
 * three spinner choices, every row's fields and the latest toast, and draws the decor view into a
 * PNG under target. The main looper is driven by hand throughout, so each step sees only the work
 * that the preceding idleFor or waitFor let run.
 */
package com.myapp.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.myapp.downloader.activity.MainActivity;
import com.myapp.downloader.activity.StartingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: the app as a user starts it, with Robolectric as the host and the
 * web stand-in serving. It prints what the main screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestHost.serve();
        Robolectric.buildActivity(StartingActivity.class).setup();
        // Advances the paused main looper's clock by two seconds so that delayed posts of the
        // starting activity run, among them the startActivity whose intent is read next; without
        // this, getNextStartedActivity would return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Building MainActivity with that intent gives it whatever extras the starting screen put
        // in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView list = (ListView) main.findViewById(R.id.beatmapList);
        // Either outcome ends the wait: rows mean the load landed and a toast means it failed; if
        // neither happens, waitFor fails the test after 15 s.
        TestHost.waitFor(() -> list.getCount() > 0 || ShadowToast.getLatestToast() != null);
        // A further second of looper time lets work posted after the load run before the screen is
        // read and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Screen: " + main.getTitle());
        for (int id : new int[] {R.id.statusSpinner, R.id.filterSpinner, R.id.sortSpinner}) {
            System.out.println("Spinner: " + ((Spinner) main.findViewById(id)).getSelectedItem());
        }
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh from the adapter with a null convertView instead of being
            // read from the visible children, so rows below the fold print too.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("Row " + (i + 1) + ": " + TestHost.text(row, R.id.songTitle) + " | " + TestHost.text(row, R.id.songArtist)
                    + " | " + TestHost.text(row, R.id.songCreator) + " | " + TestHost.text(row, R.id.beatmapId) + " | "
                    + TestHost.text(row, R.id.songDate) + " | " + TestHost.text(row, R.id.modeName) + " | " + TestHost.text(row, R.id.bpm)
                    + " | " + TestHost.text(row, R.id.playCount));
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
        // produce real pixels; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
