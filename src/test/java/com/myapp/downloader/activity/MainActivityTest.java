/*
 * Drives MainActivity through Robolectric the way a user would. start() runs the splash, follows
 * the intent it fires and waits until the swipe refresh stops. Every later action is followed by
 * settle(), so assertions see a finished load. ids() and row() read the list back as plain values,
 * so whole rows can be compared as strings. Each test calls TestHost.serve() first, then checks
 * paging, the spinners, the jump dialog, the settings rows, search with its suggestions, and the
 * mode button, including what stays in place after a failed switch.
 */
package com.myapp.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.DatabaseManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-4: the main list as the splash opens it, with the web stand-in serving. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        Robolectric.buildActivity(StartingActivity.class).setup();
        // The main looper is advanced two seconds so the splash's posted work runs before its
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(main);
        return main;
    }

    private static void settle(MainActivity main) {
        // Idling first runs the posted callbacks that start a load. Only after that does waiting
        // on isRefreshing mean the load has finished rather than not yet begun.
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.waitFor(() -> !main.swipeRefresh.isRefreshing());
    }

    private static void scrollToEnd(MainActivity main) {
        // The list reaches its last row here. The two-second idle lets the smooth scroll end
        // before settle() waits for the page it loads.
        main.listView.smoothScrollToPosition(main.beatmaps.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(main);
    }

    private static List<Integer> ids(MainActivity main) {
        List<Integer> ids = new ArrayList<>();
        for (Object b : main.beatmaps) ids.add(((Beatmap) b).getId());
        return ids;
    }

    private static String row(MainActivity main, int i) {
        // The adapter builds a fresh view instead of reading a visible child, so any position can
        // be checked whether or not it is on screen.
        View v = main.listView.getAdapter().getView(i, null, main.listView);
        StringBuilder s = new StringBuilder();
        // Texts are joined with '|' and followed by one + or - for each mode icon, in standard,
        // taiko, catch, mania order. For example "+---" means only the first icon is visible.
        for (int id : new int[] {R.id.songTitle, R.id.songArtist, R.id.songCreator, R.id.beatmapId, R.id.songDate,
                R.id.modeName, R.id.bpm, R.id.playCount, R.id.videoLabel}) {
            s.append(((TextView) v.findViewById(id)).getText()).append('|');
        }
        for (int id : new int[] {R.id.standardIcon, R.id.taikoIcon, R.id.catchIcon, R.id.maniaIcon}) {
            s.append(v.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        return s.toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tapSetting(MainActivity main, int row) {
        // Clicking the row view inside the app_settings fragment runs its listener directly,
        // without the sliding menu having to be open.
        main.getSupportFragmentManager().findFragmentById(R.id.app_settings).getView().findViewById(row).performClick();
    }

    @Test
    public void recentListShowsRowsPagesToTheEndAndRefreshes() {
        TestHost.serve();
        DatabaseManager db = new DatabaseManager();
        db.open(RuntimeEnvironment.getApplication());
        // Marking 227245 before start makes its row's ninth text, the video label, read
        // "Downloaded".
        db.markBeatmapDownloaded(227245);
        MainActivity main = start();
        assertEquals(20, main.beatmaps.size());
        assertEquals("Page 1/2", toast());
        assertEquals("Lighthouse Keeper|Field Notes|Kibou|227245|2014.06.18|Ranked / Approved|bpm: 142|10350|Downloaded|+---",
                row(main, ids(main).indexOf(227245)));
        // The first scroll adds page 2's three sets (20 + 3 = 23). The second finds nothing more,
        // keeps 23 rows and leaves nextPage at 0, which marks the end of paging.
        scrollToEnd(main);
        assertEquals(23, main.beatmaps.size());
        assertEquals("Page 2/2", toast());
        scrollToEnd(main);
        assertEquals(23, main.beatmaps.size());
        assertEquals(0, main.nextPage);

        main.listView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A synthetic pull: down at y=10, ten moves of 60 pixels each reaching y=610, then up. The
        // 600-pixel drag starts a refresh, which reloads page 1 (20 rows) and sets nextPage back
        // to 2.
        main.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            main.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + i * 60, 0));
        }
        main.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 610, 0));
        settle(main);
        assertEquals(20, main.beatmaps.size());
        assertEquals(2, main.nextPage);
    }

    @Test
    public void storedStatusPicksItsSpinnerAndEachSpinnerReloadsWithItsValue() {
        TestHost.serve();
        // A stored status of "8" must select spinner position 5 at start. At the end, after status
        // position 1 and category 3 are chosen, "0" and "3" are expected in the preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("queryStates", "8").commit();
        MainActivity main = start();
        assertEquals(5, main.statusSpinner.getSelectedItemPosition());
        assertEquals(List.of(297110, 245073, 209420, 134075), ids(main));
        assertTrue(row(main, 0).contains("|Qualified|"));

        // Each spinner change reloads with the current values of all three. So sort 9 narrows
        // category 3's three sets to two.
        main.categorySpinner.setSelection(3);
        settle(main);
        assertEquals(List.of(297110, 285180, 169330), ids(main));
        // "---+" means only the last mode icon shows for that row.
        assertTrue(row(main, 1).endsWith("---+"));
        main.sortSpinner.setSelection(9);
        settle(main);
        assertEquals(List.of(285180, 169330), ids(main));
        main.statusSpinner.setSelection(0);
        settle(main);
        assertEquals(7, main.beatmaps.size());
        main.statusSpinner.setSelection(1);
        settle(main);
        assertEquals(List.of(264880), ids(main));
        assertEquals("0", main.prefs.getString("queryStates", null));
        assertEquals("3", main.prefs.getString("queryMode", null));
    }

    private static void jump(MainActivity main, String page) {
        // Opens the jump dialog, types into its EditText and presses the positive button. settle()
        // then waits for any load the input started.
        main.findViewById(R.id.jumpButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(page);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(main);
    }

    @Test
    public void jumpLoadsThePageAndRejectsBadNumbers() {
        TestHost.serve();
        MainActivity main = start();
        jump(main, "2");
        assertEquals(List.of(118044, 109530, 100412), ids(main));
        assertEquals("Page 2/2", toast());
        // Empty text, a word and 99999999999, which is past the int range, each give "No such
        // page" and keep page 2's 3 rows. ShadowToast.reset() keeps one case's toast from passing
        // for the next case.
        for (String bad : new String[] {"", "two", "99999999999"}) {
            ShadowToast.reset();
            jump(main, bad);
            assertEquals("No such page", toast());
            assertEquals(3, main.beatmaps.size());
        }
        // A negative number is not rejected; it loads page 1 with its 20 rows.
        jump(main, "-4");
        assertEquals(20, main.beatmaps.size());
        assertEquals("Page 1/2", toast());
    }

    @Test
    public void popularAndRecentFromTheSettingsRows() {
        TestHost.serve();
        MainActivity main = start();
        // The options row shows a list that starts with 182710 and hides the jump button.
        // Scrolling to its end adds nothing.
        tapSetting(main, R.id.options_setting_row);
        settle(main);
        assertEquals(182710, (int) ids(main).get(0));
        assertEquals(20, main.beatmaps.size());
        assertEquals(View.GONE, main.findViewById(R.id.jumpButton).getVisibility());
        scrollToEnd(main);
        assertEquals(20, main.beatmaps.size());
        main.listView.setSelection(0);
        // The gameplay row goes back to the paged list, so the jump button and the page toast
        // return.
        tapSetting(main, R.id.gameplay_setting_row);
        settle(main);
        assertEquals(307458, (int) ids(main).get(0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.jumpButton).getVisibility());
        assertEquals("Page 1/2", toast());
    }

    private static int suggestions(MainActivity main, String typed) {
        // Passing false types without submitting, so only the suggestions query runs. The wait is
        // on the adapter receiving its cursor.
        main.searchView.setQuery(typed, false);
        shadowOf(Looper.getMainLooper()).idle();
        TestHost.waitFor(() -> main.suggestionsAdapter.getCursor() != null);
        return main.suggestionsAdapter.getCount();
    }

    private static void search(MainActivity main, String text) {
        main.searchView.setQuery(text, true);
        settle(main);
    }

    @Test
    public void searchListsMatchesSuggestsFromHistoryAndSetsAndClears() {
        TestHost.serve();
        MainActivity main = start();
        assertEquals(1, suggestions(main, "light keep"));
        search(main, "zephyrine");
        assertEquals(List.of(156034), ids(main));
        search(main, "173801");
        assertEquals(List.of(173801), ids(main));
        // With "50% off" in the history, a lone "%" matches just one entry, which shows the
        // character is matched as typed.
        search(main, "50% off");
        assertEquals(1, suggestions(main, "%"));
        assertEquals(2, suggestions(main, "   "));
        // Keeps the cursor from the blank query so the test can check that the next query closes
        // it when the adapter swaps cursors.
        Cursor replaced = main.suggestionsAdapter.getCursor();
        assertEquals(2, suggestions(main, "zeph"));
        assertTrue(replaced.isClosed());
        // Picking the second suggestion searches its title, which is kept as lastQuery, and lists
        // the one matching set.
        main.onSuggestionClick(1);
        settle(main);
        assertEquals("Zephyrine Lullaby", main.lastQuery);
        assertEquals(List.of(156034), ids(main));

        // With the field emptied, the search button brings the last query back into it. Submitting
        // an empty query then starts no load and keeps the current list.
        main.searchView.setQuery("", false);
        main.searchView.findViewById(com.actionbarsherlock.R.id.abs__search_button).performClick();
        assertEquals("Zephyrine Lullaby", main.searchView.getQuery().toString());
        main.onQueryTextSubmit("");
        assertFalse(main.isLoading);
        assertEquals(List.of(156034), ids(main));

        tapSetting(main, R.id.delete_setting_row);
        assertEquals("Search history cleared", toast());
        assertEquals(0, main.searchHistory.getSearchHistory().getCount());
    }

    @Test
    public void modeButtonSwitchesToTheMirrorAndBack() {
        TestHost.serve();
        MainActivity main = start();
        // Two clicks before settling end on isBloodCat false with the ic_loli icon, so each click
        // flips the mode. The list then shows the other source's rows, including a Pending one.
        main.modeButton.performClick();
        main.modeButton.performClick();
        settle(main);
        assertFalse(main.isBloodCat);
        assertEquals(R.drawable.ic_loli, shadowOf(main.modeButton.getDrawable()).getCreatedFromResId());
        assertEquals(20, main.beatmaps.size());
        assertTrue(row(main, 0), row(main, 0).startsWith("Aurora Letters|Kanade|Sorawa|307458|2016.11.06|Ranked|"));
        assertTrue(row(main, 2), row(main, 2).contains("|Pending|"));
        // Three scrolls bring this source to 59 rows with nextPage at 0.
        scrollToEnd(main);
        scrollToEnd(main);
        scrollToEnd(main);
        assertEquals(59, main.beatmaps.size());
        assertEquals(0, main.nextPage);

        main.modeButton.performClick();
        settle(main);
        assertTrue(main.isBloodCat);
        assertEquals(R.drawable.ic_bloodcat, shadowOf(main.modeButton.getDrawable()).getCreatedFromResId());
        assertEquals(20, main.beatmaps.size());

        // Inside TestHost.offline the switch fails. isBloodCat stays true, the read-error toast
        // shows, the 20 rows remain and isAltMode stays false.
        TestHost.offline(() -> {
            main.modeButton.performClick();
            settle(main);
        });
        assertTrue(main.isBloodCat);
        assertEquals("Could not read the server's reply", toast());
        assertEquals(20, main.beatmaps.size());
        assertFalse(main.isAltMode);
    }
}
