/*
 * Checks the performance ranking list. open() builds the activity from an intent and waits until
 * its loading flag clears; scroll() gives the list a 480x2000 layout before passing it to
 * BestPerformanceActivityTest.scroll. The first test goes from the settings row through paging to
 * a player's profile and a country's list. The second switches mode with the action bar spinner
 * and recreates the activity. The third calls PerformanceLoadTask directly to check the page
 * limit, the flag lookup and a failed refresh.
 */
package com.myapp.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.bean.Performance;
import com.myapp.downloader.fragment.SettingsFragment;
import com.myapp.downloader.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerformanceRankingActivityTest {

    static PerformanceRankingActivity open(Intent intent) {
        PerformanceRankingActivity ranking = Robolectric.buildActivity(PerformanceRankingActivity.class, intent).setup().get();
        TestHost.waitFor(() -> !ranking.loading);
        return ranking;
    }

    static void scroll(ListView list) {
        // A list that was never laid out has no height and no child rows, so it is sized before
        // scrolling.
        list.layout(0, 0, 480, 2000);
        BestPerformanceActivityTest.scroll(list);
    }

    @Test
    public void settingsRowListsRankingPagesAndOpensProfilesAndCountries() {
        TestHost.serve();
        SettingsFragment settings = (SettingsFragment) UserActivityTest.main().getSupportFragmentManager()
                .findFragmentById(R.id.app_settings);
        settings.getView().findViewById(R.id.performance_setting_row).performClick();
        // The settings row only starts an intent; UserActivityTest.started() returns it and open()
        // builds the ranking from it.
        PerformanceRankingActivity ranking = open(UserActivityTest.started());
        ListView list = ranking.listView;
        assertEquals(5, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 reads rank, name, accuracy, the pp text, then the combo text, with thousands
        // grouped by commas.
        assertEquals("#1 sample_player 97.05% 1,399pp 5,231", TestHost.text(row, R.id.rank) + " "
                + TestHost.text(row, R.id.performanceItem) + " " + TestHost.text(row, R.id.accuracy) + " "
                + TestHost.text(row, R.id.score) + " " + TestHost.text(row, R.id.combo));
        ImageView flag = (ImageView) row.findViewById(R.id.flag);
        assertEquals(R.drawable.flag_de, shadowOf(flag.getDrawable()).getCreatedFromResId());
        // the players are stored as users for the profile's suggestions
        assertEquals(1, ranking.searchHistory.searchUserHistory("rival").getCount());

        // The first page holds 5 players. The next scroll adds 2 (7 in all) and sets nextPage to
        // 3, and the one after sets nextPage to 0. A third scroll then starts no load.
        scroll(list);
        TestHost.waitFor(() -> !ranking.loading);
        assertEquals(7, list.getCount());
        assertEquals(3, ranking.nextPage);
        scroll(list);
        TestHost.waitFor(() -> !ranking.loading);
        assertEquals(0, ranking.nextPage);
        scroll(list);
        assertFalse(ranking.loading);

        // a row opens that player's profile in the ranking's mode
        list.performItemClick(row, 0, 0);
        Intent profile = UserActivityTest.started();
        // The profile intent carries the ranking's own mode, 0, in its "mode" extra.
        assertEquals(0, profile.getIntExtra("mode", -1));
        UserActivity user = UserActivityTest.open(profile);
        assertEquals("sample_player", user.user.getUsername());

        // the flag lists that country's players
        flag.performClick();
        PerformanceRankingActivity germany = open(UserActivityTest.started());
        // The country list puts the country name in its title and lists only that country's 2
        // players.
        assertEquals("Germany - Performance ranking", germany.getTitle().toString());
        assertEquals(2, germany.listView.getCount());
        assertEquals("Otto Kern", ((Performance) germany.rankings.get(1)).getUserName());
    }

    @Test
    public void spinnerSwitchesModeAndRowsSurviveRecreation() {
        TestHost.serve();
        ActivityController<PerformanceRankingActivity> controller = Robolectric.buildActivity(PerformanceRankingActivity.class).setup();
        PerformanceRankingActivity ranking = controller.get();
        TestHost.waitFor(() -> !ranking.loading);
        ((IcsSpinner) ((ViewGroup) ranking.getSupportActionBar().getCustomView()).getChildAt(0)).setSelection(3);
        TestHost.waitFor(() -> ranking.mode == 3 && !ranking.loading);
        assertEquals(4, ranking.listView.getCount());
        assertEquals("hanbit", ((Performance) ranking.rankings.get(0)).getUserName());
        scroll(ranking.listView);
        TestHost.waitFor(() -> !ranking.loading);
        assertEquals(0, ranking.nextPage);

        // recreate() replaces the instance. The mode, the ended paging and all 4 rows must come
        // back in the new one.
        controller.recreate();
        PerformanceRankingActivity again = controller.get();
        TestHost.waitFor(() -> !again.loading);
        assertEquals(3, again.mode);
        assertEquals(0, again.nextPage);
        assertEquals(4, again.listView.getCount());
    }

    @Test
    public void pagingEndsAtPage200FlagsLookUpByCodeAndFailedLoadToasts() {
        TestHost.serve();
        PerformanceRankingActivity ranking = open(null);
        ArrayList<Performance> one = new ArrayList<>(Arrays.asList(new Performance()));
        // onPostExecute is called directly with one row. From 199 it moves to 200, and from 200 it
        // sets 0, so no page past 200 is asked for.
        ranking.nextPage = 199;
        new PerformanceLoadTask(ranking).onPostExecute(one);
        assertEquals(200, ranking.nextPage);
        new PerformanceLoadTask(ranking).onPostExecute(one);
        assertEquals(0, ranking.nextPage);

        // getIntFieldValue reads a static int field of R.drawable by name and returns -1 when no
        // such field exists. A row whose country yields -1 gets no click listener on its flag.
        assertEquals(R.drawable.flag_kr, AndroidUtils.getIntFieldValue("flag_kr", R.drawable.class));
        assertEquals(-1, AndroidUtils.getIntFieldValue("flag_xx", R.drawable.class));
        one.get(0).setCountry("xx");
        View row = ranking.rankingAdapter.getView(ranking.rankings.size() - 1, null, ranking.listView);
        assertFalse(row.findViewById(R.id.flag).hasOnClickListeners());

        // A refresh that fails shows the parsing error toast and keeps the rows already listed.
        TestHost.offline(() -> {
            int rows = ranking.listView.getCount();
            ranking.onRefresh();
            TestHost.waitFor(() -> !ranking.loading);
            assertEquals(ranking.getString(R.string.library_error_parsing), ShadowToast.getTextOfLatestToast());
            assertEquals(rows, ranking.listView.getCount());
        });
    }
}
