/*
 * Exercises UserActivity against the test host: a player's header and event list, switching game
 * mode, surviving recreation, a lookup from the main list's mapper entry, search with suggestions,
 * default and favourite players, and the sliding favourites list. Helpers build the activity and
 * wait until its refresh indicator stops, and they pop the next started activity from the
 * application. They reach the ActionBarSherlock menu by reflection, because the items' visibility
 * is what the menu actions change. Every test starts serving before building any activity.
 */
package com.myapp.downloader.activity;

import static com.myapp.downloader.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.fragment.SettingsFragment;
import com.myapp.downloader.fragment.UserListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /**
     * Each call pops the oldest queued start, so calls must follow the order in which the clicks
     * happened.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The activity's options menu as ActionBarSherlock holds it. */
    static Menu menu(UserActivity activity) {
        // getSherlock is called reflectively and its mMenu field read; the menu items' visibility
        // is how the tests see default and favourite state.
        return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(activity, "getSherlock"), "mMenu");
    }

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(() -> main.listView.getCount() > 0);
        return main;
    }

    static UserActivity open(Intent intent) {
        UserActivity user = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        // Setup starts a lookup; returning only once refreshing stops hands callers the finished
        // result, a failed one included.
        TestHost.waitFor(() -> !user.refreshLayout.isRefreshing());
        return user;
    }

    @Test
    public void settingsRowShowsDefaultPlayerWithHeaderEventsLinksAndModes() {
        TestHost.serve();
        SettingsFragment settings = (SettingsFragment) main().getSupportFragmentManager().findFragmentById(R.id.app_settings);
        settings.getView().findViewById(R.id.user_activity_row).performClick();
        // The controller is kept so the same activity can be recreated at the end.
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class, started()).setup();
        UserActivity user = controller.get();
        // Both conditions are awaited so the header below is read from a loaded player.
        TestHost.waitFor(() -> user.user != null && !user.refreshLayout.isRefreshing());

        assertEquals("sample_player", user.getTitle().toString());
        ListView list = user.listView;
        // Position 0 of the adapter is the player header; events start at position 1.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("sample_player", text(header, R.id.name_text));
        assertEquals("1399.16pp (#1)", text(header, R.id.pp_text));
        assertEquals("Germany", text(header, R.id.country_text));
        ImageView flag = (ImageView) header.findViewById(R.id.flag_image);
        // The flag is checked by the drawable resource it was created from, which ties the country
        // to its flag.
        assertEquals(R.drawable.flag_de, shadowOf(flag.getDrawable()).getCreatedFromResId());
        assertEquals("ID: 2154870", text(header, R.id.id_text));
        assertEquals("5,231", text(header, R.id.play_count_text));
        assertEquals("97.0458%", text(header, R.id.accuracy_text));
        assertEquals("64,903,765", text(header, R.id.ranked_score_text));
        assertEquals("812,345,678", text(header, R.id.total_score_text));
        assertEquals("49", text(header, R.id.level_text));
        assertEquals(82, ((ProgressBar) header.findViewById(R.id.level_progress)).getProgress());
        // The three rank counts are joined with spaces so one assertion compares them.
        assertEquals("1 4 4", text(header, R.id.ss_count_text) + " " + text(header, R.id.s_count_text) + " "
                + text(header, R.id.a_count_text));
        ImageView avatar = (ImageView) header.findViewById(R.id.user_image);
        // The avatar arrives later, so the test waits for a drawable instead of asserting at once.
        TestHost.waitFor(() -> avatar.getDrawable() != null);

        // 16 events below the header, newest first, each with its rank icon inline
        assertEquals(17, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        CharSequence title = ((TextView) row.findViewById(R.id.event_title)).getText();
        assertTrue(title.toString().contains("sample_player achieved rank #2 on Lila Moreau - Cafe Terrace [Hard]"));
        // Exactly one ImageSpan shows the rank icon sits inside the title text.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length);
        assertEquals("2016-10-25 20:30:00", text(row, R.id.message));
        ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
        TestHost.waitFor(() -> thumbnail.getDrawable() != null);

        // A row click opens the difficulties of the event's beatmap set, 305200 here, while a
        // click on its thumbnail opens the preview.
        list.performItemClick(row, 1, 0);
        Intent difficulties = started();
        assertEquals(DifficultyActivity.class.getName(), difficulties.getComponent().getClassName());
        assertEquals(305200, difficulties.getIntExtra("beatmapSetId", 0));
        thumbnail.performClick();
        assertEquals(SongPreviewActivity.class.getName(), started().getComponent().getClassName());
        // The flag border opens the performance ranking filtered by the header's country code.
        header.findViewById(R.id.flag_border).performClick();
        Intent ranking = started();
        assertEquals(PerformanceRankingActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals("DE", ranking.getStringExtra("country"));

        // the mode spinner reloads the player in that mode
        ((IcsSpinner) ((ViewGroup) user.getSupportActionBar().getCustomView()).getChildAt(0)).setSelection(1);
        // Waiting on the pp text as well makes sure the header shows the new mode's figures, not
        // the old ones.
        TestHost.waitFor(() -> user.mode == 1 && text(header, R.id.pp_text).equals("398.17pp (#1)"));

        // recreation keeps player, events and mode without a new lookup
        controller.recreate();
        UserActivity again = controller.get();
        assertEquals(1, again.mode);
        assertEquals("sample_player", again.user.getUsername());
        assertEquals(17, again.listView.getCount());
        assertFalse(again.refreshLayout.isRefreshing());
    }

    @Test
    public void mapperEntryOfListRowLooksUpMapperAndUnknownNameToasts() {
        TestHost.serve();
        MainActivity main = main();
        // Entry 2 of the row's dialog opens the player page of the set's mapper by name.
        main.listView.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent intent = started();
        assertEquals("Sorawa", intent.getStringExtra("userName"));
        UserActivity user = open(intent);
        // The host knows no player by that name, so the activity toasts error_no_user and keeps
        // user null.
        assertEquals(user.getString(R.string.error_no_user), ShadowToast.getTextOfLatestToast());
        assertEquals(null, user.user);
    }

    @Test
    public void searchSuggestionsDefaultFavouritesAndSlidingList() {
        TestHost.serve();
        // Without a userName extra the activity shows the default player; this intent is copied
        // later for a second start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class);
        UserActivity user = open(intent);
        UserListFragment favourites = (UserListFragment) user.getSupportFragmentManager().findFragmentById(R.id.empty_view);
        // The default entry is hidden because the shown player is already the default, while
        // favourite is offered because they are not in the list yet.
        assertFalse(menu(user).findItem(R.id.menu_default).isVisible());
        assertTrue(menu(user).findItem(R.id.menu_favorite).isVisible());

        shadowOf(user).clickMenuItem(R.id.menu_favorite);
        // Once the player is added, the favourite entry hides itself and the sliding list gains
        // that one player.
        TestHost.waitFor(() -> !menu(user).findItem(R.id.menu_favorite).isVisible());
        assertTrue(favourites.containsUser("sample_player"));
        assertEquals(1, favourites.getListView().getCount());

        // Item 0 of the menu carries the SearchView; setQuery with submit true runs the lookup as
        // a typed search would.
        SearchView search = (SearchView) menu(user).getItem(0).getActionView();
        search.setQuery("rival_kat", true);
        TestHost.waitFor(() -> "rival_kat".equals(user.getTitle().toString()) && !user.refreshLayout.isRefreshing());
        // A newly looked-up player is neither default nor favourite, so both entries show.
        assertTrue(menu(user).findItem(R.id.menu_default).isVisible() && menu(user).findItem(R.id.menu_favorite).isVisible());
        shadowOf(user).clickMenuItem(R.id.menu_default);
        // The default is stored under the default_user preference, which a later start reads.
        assertEquals("rival_kat", PreferenceManager.getDefaultSharedPreferences(user).getString("default_user", null));
        assertEquals("Default player set to rival_kat", ShadowToast.getTextOfLatestToast());

        // typing suggests the players looked up so far; picking one looks it up
        search.setQuery("SAM", false);
        // Without submitting, typing only queries suggestions; of the two players looked up so far
        // only one matches the typed text, so the adapter holds one row.
        TestHost.waitFor(() -> user.suggestionAdapter.getCursor() != null);
        assertEquals(1, user.suggestionAdapter.getCount());
        user.onSuggestionClick(0);
        TestHost.waitFor(() -> "sample_player".equals(user.getTitle().toString()) && !user.refreshLayout.isRefreshing());

        // the sliding list: a swipe opens it and a swipe back closes it, a tap looks the player up
        // and closes it, a long press removes the favourite
        user.search("rival_kat");
        TestHost.waitFor(() -> "rival_kat".equals(user.getTitle().toString()) && !user.refreshLayout.isRefreshing());
        // 20 to 250 is a rightward drag that opens the list, and 250 to 20 closes it.
        TestHost.swipe(user, 20, 250);
        assertTrue(favourites.getListView().isShown());
        TestHost.swipe(user, 250, 20);
        assertFalse(favourites.getListView().isShown());
        TestHost.swipe(user, 20, 250);
        // Tapping the only favourite closes the menu at once and starts that player's lookup.
        favourites.getListView().performItemClick(null, 0, 0);
        assertFalse(user.getSlidingMenu().isMenuShowing());
        TestHost.waitFor(() -> "sample_player".equals(user.getTitle().toString()) && !user.refreshLayout.isRefreshing());
        ListView slider = favourites.getListView();
        // The long-press listener returns true to consume the press, and it removes the player
        // from both the fragment and storage.
        assertTrue(slider.getOnItemLongClickListener().onItemLongClick(slider, null, 0, 0));
        assertFalse(favourites.containsUser("sample_player"));
        assertEquals(0, user.getStorage().getFavouriteUsers().size());

        // a later start without a name shows the default player
        UserActivity later = open(new Intent(intent));
        assertEquals("rival_kat", later.user.getUsername());
        assertFalse(menu(later).findItem(R.id.menu_default).isVisible());
    }
}
