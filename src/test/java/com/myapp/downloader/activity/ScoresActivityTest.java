/*
 * Tests ScoresActivity as reached from a set's difficulty list. scores() opens DifficultyActivity
 * for a set id, clicks a difficulty row, builds the activity from the intent that click started,
 * and waits until rows arrive. row() joins a score row's seven texts with " | " and appends the
 * resource id of its grade icon, so a whole row compares as one string. The tests cover the title,
 * the rows, the stored players, opening a profile, a failed refresh and switching mode.
 */
package com.myapp.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoresActivityTest {

    /** The scores of a difficulty, opened by tapping its row in the set's difficulties. */
    static ScoresActivity scores(int setId, int row) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DifficultyActivity.class).putExtra("beatmapSetId", setId);
        DifficultyActivity details = DifficultyActivityTest.details(intent);
        ((android.widget.ListView) details.findViewById(R.id.list)).performItemClick(null, row, 0);
        ScoresActivity scores = Robolectric.buildActivity(ScoresActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        TestHost.waitFor(() -> scores.listView.getCount() > 0);
        return scores;
    }

    static String row(ScoresActivity scores, int position) {
        View row = scores.scoresAdapter.getView(position, null, scores.listView);
        StringBuilder b = new StringBuilder();
        for (int id : new int[] {R.id.position, R.id.title, R.id.hp, R.id.mod, R.id.ac, R.id.count, R.id.artist}) {
            b.append(((TextView) row.findViewById(id)).getText()).append(" | ");
        }
        return b.append(shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId()).toString();
    }

    @Test
    public void scoresOfDifficultyShowPlayersStoreThemAndOpenProfiles() {
        TestHost.serve();
        ScoresActivity scores = scores(307458, 2);
        assertEquals("Aurora Letters(Insane)", scores.getTitle().toString());
        // Mods 576 (Nightcore and DoubleTime) show as Nightcore alone; 0 as None. Accuracy weighs
        // the 300, 100 and 50 counts: (300*520+100*20)/(540*300) and (300*510+100*30+50)/(541*300).
        assertEquals("#1 | ChenFeng | Score: 7,200,000 (540x) | NC | 97.53% | 300:520  100:20  50:0  Miss:0    Mod:Nightcore | "
                + "2016-12-01 06:30:00 | " + R.drawable.grade_s, row(scores, 0));
        // Worked numbers: the first row's 158,000 over 162,000 gives 97.53%. The second row's
        // 153,000 + 3,000 + 50 = 156,050 over 162,300 gives 96.15%, and its mod column is blank
        // where the first shows NC.
        assertEquals("#2 | rival_kat | Score: 6,540,200 (541x) |  | 96.15% | 300:510  100:30  50:1  Miss:0    Mod:None | "
                + "2016-11-20 04:05:00 | " + R.drawable.grade_s, row(scores, 1));
        // A fresh view is built for row 0, and the wait is on its cover image, which arrives after
        // the row is drawn.
        View first = scores.scoresAdapter.getView(0, null, scores.listView);
        TestHost.waitFor(() -> ((ImageView) first.findViewById(R.id.cover)).getDrawable() != null);
        // An empty prefix matches every stored user, so a count of 2 shows both players were saved
        // when the scores loaded.
        Cursor users = scores.searchHistory.searchUserHistory("");
        assertEquals(2, users.getCount());
        users.close();

        // Clicking row 1 opens that player's profile with the list's mode, 0.
        scores.listView.performItemClick(null, 1, 0);
        Intent profile = shadowOf(scores).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("rival_kat", profile.getStringExtra("userName"));
        assertEquals(0, profile.getIntExtra("mode", -1));

        // DifficultyActivityTest.offline runs the refresh first and the check after it.
        DifficultyActivityTest.offline(scores::onRefresh, () -> {
            assertEquals(scores.getString(R.string.library_error_parsing), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void accuracyOnlyForOsuModeAndSpinnerSwitchesModeAndReloads() {
        TestHost.serve();
        ScoresActivity scores = scores(138502, 2);
        // On this difficulty the accuracy column is empty while the hit counts still show.
        assertEquals("#1 | Mirai_Tsuki | Score: 6,900,000 (772x) |  |  | 300:760  100:12  50:0  Miss:0    Mod:None | "
                + "2015-12-24 09:10:00 | " + R.drawable.grade_s, row(scores, 0));
        // The mode spinner is the first child of the action bar's custom view, and it starts at 1
        // for this difficulty.
        IcsSpinner spinner = (IcsSpinner) ((IcsLinearLayout) scores.getSupportActionBar().getCustomView()).getChildAt(0);
        assertEquals(1, spinner.getSelectedItemPosition());
        spinner.setSelection(0);
        // Idling runs the selection callback that starts the reload before the wait on the refresh
        // indicator.
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.waitFor(() -> !scores.refreshLayout.isRefreshing());
        // The osu! mode holds no scores on this taiko difficulty.
        assertEquals(0, scores.mode);
        assertEquals(0, scores.listView.getCount());
    }
}
