/*
 * Checks the folder scan started from the main screen's search_online_button. With no Songs folder
 * it only toasts. With one, it marks as downloaded the sets whose folders are named by an id
 * followed by a space, clears marks that no such folder backs, and leaves other names and archive
 * files aside. The scan runs behind a progress dialog and reports its count in a toast, and a
 * refresh of the main list then shows the new marks on the rows.
 */
package com.myapp.downloader.fragment;

import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.activity.MainActivity;
import com.myapp.downloader.util.DatabaseManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanFilesTaskTest {

    @Test
    public void scanMarksTheSongFoldersOnlyAndTheMainListShowsThem() throws Exception {
        TestHost.serve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.beatmapList);
        // The labels are read from laid-out children, so at least two must exist.
        TestHost.waitFor(() -> list.getChildCount() > 1);
        View scan = main.findViewById(R.id.search_online_button);
        // The Songs folder doesn't exist yet, so the scan stops with the not-found toast.
        scan.performClick();
        assertEquals(main.getString(R.string.songs_folder_not_found), ShadowToast.getTextOfLatestToast());

        File songs = new File(Environment.getExternalStorageDirectory(), "osu!droid/Songs");
        // Only the first two names start with an id followed by a space; a bare id, an id after a
        // word and an id with a trailing letter are not counted.
        for (String name : new String[] {"307458 Kanade - Aurora Letters", "12345 x", "305200", "Map 305200", "305200x Map"}) {
            assertTrue(new File(songs, name).mkdirs());
        }
        assertTrue(new File(songs, "289636 Rubber Duck Riot.osz").createNewFile());
        DatabaseManager database = new DatabaseManager();
        database.open(main);
        // 305200 is marked beforehand to show that the scan removes a mark when no folder
        // qualifies.
        database.markBeatmapDownloaded(305200);
        scan.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // 2 matches the two qualifying folders; the .osz entry is a file, not a folder, and adds
        // nothing.
        TestHost.waitFor(() -> "2 downloaded beatmaps found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(database.isBeatmapDownloaded(307458) && database.isBeatmapDownloaded(12345));
        assertFalse(database.isBeatmapDownloaded(305200) || database.isBeatmapDownloaded(289636));

        main.onRefresh();
        String downloaded = main.getString(R.string.with_video);
        // Row 0 is set 307458, now marked, and shows the with_video text; row 1, set 305200, is
        // blank after its mark was cleared.
        TestHost.waitFor(() -> downloaded.equals(label(list, 0)) && "".equals(label(list, 1)));
    }

    static String label(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.videoLabel)).getText().toString();
    }
}
