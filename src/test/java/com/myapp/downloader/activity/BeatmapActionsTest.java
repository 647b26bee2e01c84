/*
 * Checks the actions of a main list row. Tapping a row opens a five-item dialog whose items open
 * difficulties, the song preview, the creator's user screen and a share chooser, or start the
 * download service. Long-pressing a row starts a download directly and marks it downloaded, and
 * tapping its cover opens the preview. The expected ids rely on the data behind TestHost.serve,
 * where rows 0 and 1 are sets 307458 and 305200.
 */
package com.myapp.downloader.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.bean.Beatmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BeatmapActionsTest {

    @Test
    public void rowDialogLongPressAndCoverStartTheirScreensAndTheDownload() {
        TestHost.serve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.listView;
        // At least two children are needed because row 1 is used later for the long press and the
        // cover.
        TestHost.waitFor(() -> list.getChildCount() > 1);
        ShadowApplication app = shadowOf(main.getApplication());
        // Drops the services started during setup so that getNextStartedService returns only those
        // started by the clicks below.
        app.clearStartedServices();
        Intent[] opened = new Intent[5];
        for (int which = 0; which < 5; which++) {
            // The row is tapped again on each pass because choosing an item closes the dialog;
            // which indexes both the dialog item and its slot in opened.
            list.performItemClick(list.getChildAt(0), 0, 0);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(5, dialog.getListView().getCount());
            shadowOf(dialog).clickOnItem(which);
            // Items 0 to 3 start activities and item 4 starts a service, so the last result is
            // read from the service queue instead.
            opened[which] = which < 4 ? app.getNextStartedActivity() : app.getNextStartedService();
        }
        assertEquals(".activity.DifficultyActivity", opened[0].getComponent().getShortClassName());
        assertEquals(307458, opened[0].getIntExtra("beatmapSetId", 0));
        assertEquals(".activity.SongPreviewActivity", opened[1].getComponent().getShortClassName());
        assertEquals(307458, set(opened[1]));
        assertEquals(".activity.UserActivity", opened[2].getComponent().getShortClassName());
        assertEquals("Sorawa", opened[2].getStringExtra("userName"));
        assertEquals(Intent.ACTION_CHOOSER, opened[3].getAction());
        Intent send = opened[3].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://bloodcat.com/osu/m/307458 (オーロラの手紙)", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(".service.DownloadService", opened[4].getComponent().getShortClassName());
        assertEquals(307458, set(opened[4]));
        // Flushing the looper lets row 0 redraw after its download starts, after which its
        // videoLabel reads with_video.
        TestHost.waitFor(() -> true);
        assertEquals(main.getString(R.string.with_video),
                ((TextView) list.getChildAt(0).findViewById(R.id.videoLabel)).getText().toString());

        // The listener is called directly; true means the long press is consumed.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0));
        assertEquals(305200, set(app.getNextStartedService()));
        assertTrue(((Beatmap) list.getItemAtPosition(1)).getDownloaded());

        list.getChildAt(1).findViewById(R.id.cover).performClick();
        Intent preview = app.getNextStartedActivity();
        assertEquals(".activity.SongPreviewActivity", preview.getComponent().getShortClassName());
        assertEquals(305200, set(preview));
    }

    /**
     * Reads the set id from the Beatmap parcelable stored under "beatmap"; throws
     * NullPointerException if the intent lacks that extra.
     */
    static int set(Intent intent) {
        return ((Beatmap) intent.getParcelableExtra("beatmap")).getId();
    }
}
