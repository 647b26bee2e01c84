/*
 * Tests the difficulties screen of a beatmap set, reached either from the main list's row dialog
 * or directly with a beatmapSetId extra. details builds the activity and waits until its adapter
 * has rows. offline runs a reload with connections refused, waits for the toast a failed load
 * shows, and only then runs the checks. The first test covers row order by stars, each row's
 * fields, the search history entry, opening scores, the cover download request and a failed
 * refresh; the second covers which approval states open scores and how lengths over an hour print.
 */
package com.myapp.downloader.activity;

import static com.myapp.downloader.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.adapter.DifficultyAdapter;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.bean.BeatmapDifficulty;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DifficultyActivityTest {

    /** Runs a load with the network gone (every host's connection refused), the host's part for a failed load. */
    static void offline(Runnable load, Runnable landed) {
        // The count is taken first so that the wait ends only on a new toast, not one left by an
        // earlier step.
        int toasts = ShadowToast.shownToastCount();
        TestHost.offline(() -> {
            load.run();
            // The wait sits inside offline so connections stay refused until the load has failed;
            // landed runs after the default selector is restored.
            TestHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        });
        landed.run();
    }

    static DifficultyActivity details(Intent intent) {
        DifficultyActivity details = Robolectric.buildActivity(DifficultyActivity.class, intent).setup().get();
        // If the load never yields rows, waitFor fails the test after 15 s.
        TestHost.waitFor(() -> details.adapter.getCount() > 0);
        return details;
    }

    @Test
    public void detailsFromListRowShowSortedDifficultiesOpenScoresAndDownloadCover() {
        TestHost.serve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(() -> main.listView.getCount() > 0);
        int position = 0;
        while (((Beatmap) main.listView.getItemAtPosition(position)).getId() != 182710) position++;
        main.listView.performItemClick(null, position, 0);
        // Dialog item 0 is the one that opens the difficulties screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DifficultyActivity details = details(shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) details.findViewById(R.id.list);

        // The service lists Normal, Hard, Insane, Oni; the rows go by stars.
        String[] versions = {"Normal", "Hard", "Oni", "Insane"};
        for (int i = 0; i < 4; i++) {
            // Rows are built from the adapter with a null convertView, so all four are checked
            // whether or not they are on screen.
            assertEquals("Difficulty: " + versions[i] + " (Sorawa)", text(details.adapter.getView(i, null, list), R.id.difficulty));
        }
        View oni = details.adapter.getView(2, null, list);
        assertEquals("Rating: 4.35", text(oni, R.id.difficultyLabel));
        // A RatingBar snaps to its step size, hence the 0.06 tolerance around 4.35.
        assertEquals(4.35f, ((RatingBar) oni.findViewById(R.id.starRatingBar)).getRating(), 0.06f);
        assertEquals("Length: 01:45  BPM: 165.0  Ranked", text(oni, R.id.time));
        assertEquals("Circle Size: 5.0", text(oni, R.id.overallDifficulty));
        assertEquals("Overall Difficulty: 6.0", text(oni, R.id.approachRate));
        assertEquals("Approach Rate: 5.0", text(oni, R.id.circleSize));
        assertEquals("HP Drain: 6.0", text(oni, R.id.hpDrain));
        assertEquals(6f, ((RatingBar) oni.findViewById(R.id.hpDrainBar)).getRating(), 0.01f);
        assertEquals("Hanabi Trail", text(oni, R.id.tags));
        assertEquals(R.drawable.rank_sh, shadowOf(((ImageView) oni.findViewById(R.id.modeIcon)).getDrawable()).getCreatedFromResId());
        // Opening the details recorded the set's title in the search history, so exactly one
        // suggestion matches.
        Cursor suggestions = details.helper.searchBeatmapHistory("Summer Rift");
        assertEquals(1, suggestions.getCount());
        suggestions.close();

        // Row 2 is Oni after the star sort, so it opens the scores of beatmap 439958 in mode 1.
        list.performItemClick(null, 2, 0);
        Intent scores = shadowOf(details).getNextStartedActivity();
        assertEquals(ScoresActivity.class.getName(), scores.getComponent().getClassName());
        assertEquals(439958, scores.getIntExtra("beatmapId", 0));
        assertEquals("Hanabi Trail", scores.getStringExtra("title"));
        assertEquals("Oni", scores.getStringExtra("difficulty"));
        assertEquals(1, scores.getIntExtra("mode", 0));

        // Long-pressing row 1 asks for confirmation; the positive button queues the cover download
        // for beatmap 439956.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the enqueue posted by the button before the request is read from the
        // download manager.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("https://bloodcat.com/osu/i/439956", shadowOf(request).getUri().toString());
        // Only the path from Download/ onward is compared, since the storage root in front of it
        // varies; the file is named set id, then beatmap id in brackets.
        assertEquals("Download/182710(439956).jpg", shadowOf(request).getDestination().getPath().replaceFirst(".*/Download/", "Download/"));

        // Pull to refresh with the network gone: the rows stay and error_network is toasted.
        offline(details::onRefresh, () -> {
            assertEquals(details.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
            assertEquals(4, list.getCount());
        });
    }

    @Test
    public void onlyRankedApprovedQualifiedOpenScoresAndLengthShowsHoursPastOne() {
        TestHost.serve();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DifficultyActivity.class).putExtra("beatmapSetId", 227245);
        DifficultyActivity details = details(intent);
        ListView list = (ListView) details.findViewById(R.id.list);
        int[] opened = new int[4];
        for (int i = 0; i < 4; i++) {
            list.performItemClick(null, i, 0);
            Intent next = shadowOf(details).getNextStartedActivity();
            // A click that starts nothing leaves next null, which is recorded as 0.
            opened[i] = next == null ? 0 : next.getIntExtra("beatmapId", 0);
        }
        // Approved 1, 2 and 3 open their scores; -1 (WIP) opens nothing.
        assertEquals("[552264, 552265, 552266, 0]", java.util.Arrays.toString(opened));
        // The queue is now empty, so none of the four clicks started a second activity.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("Length: 02:05  BPM: 142.0  Qualified", text(details.adapter.getView(2, null, list), R.id.time));

        // A row built by hand: 3725 s is 1 h 2 min 5 s, which prints as 01:02:05; the unset BPM
        // prints 0.0, and approved 2 prints Approved.
        BeatmapDifficulty marathon = new BeatmapDifficulty();
        marathon.setHitLength(3725);
        marathon.setApproved(2);
        ArrayList<BeatmapDifficulty> rows = new ArrayList<>();
        rows.add(marathon);
        assertEquals("Length: 01:02:05  BPM: 0.0  Approved", text(new DifficultyAdapter(details, rows).getView(0, null, list), R.id.time));
    }
}
