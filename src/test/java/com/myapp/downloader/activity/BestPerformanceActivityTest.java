/*
 * Covers the best performance and first place screens reached from a user profile's menu.
 * fromProfile opens UserActivity through UserActivityTest, replays the intent its menu item
 * started into a real BestPerformanceActivity, and waits until the loading flag clears. scroll
 * reports the list coming to rest, which is what triggers paging. The paging test expects five
 * rows, then nine after the second page, a single loadTask while one is in flight, and page reset
 * to 0 by an empty page so that no further load starts.
 */
package com.myapp.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BestPerformanceActivityTest {

    /** Opens the profile of a player in a mode, as a score or ranking row does, and picks a menu item. */
    static BestPerformanceActivity fromProfile(String name, int mode, int item) {
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class);
        // The mode extra carries through to the title: 0 gives "(osu!)" and 1 gives "(Taiko)".
        UserActivity user = UserActivityTest.open(profile.putExtra("userName", name).putExtra("mode", mode));
        shadowOf(user).clickMenuItem(item);
        BestPerformanceActivity best = Robolectric.buildActivity(BestPerformanceActivity.class,
                UserActivityTest.started()).setup().get();
        TestHost.waitFor(() -> !best.loading);
        return best;
    }

    static void scroll(ListView list) {
        // Only the idle state is reported; whether a load starts depends on the list's own layout
        // and position, which the listener reads itself.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void bestPerformancePagesUntilAnEmptyPageAndOpensLinks() {
        TestHost.serve();
        BestPerformanceActivity best = fromProfile("sample_player", 0, R.id.menu_bp);
        assertEquals("sample_player - Best Performance(osu!)", best.getTitle().toString());
        ListView list = (ListView) best.findViewById(R.id.list);
        assertEquals(5, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Yuki Kaze - Frostbite Waltz [Extra] (SH)", TestHost.text(row, R.id.title));
        assertEquals("367pp", TestHost.text(row, R.id.creator));
        assertEquals("weighted 100% (367pp)", TestHost.text(row, R.id.description));
        // The date is matched by pattern instead of exact text, accepting February or March.
        assertTrue(TestHost.text(row, R.id.artist).matches("2016-0[23]-\\d\\d \\d\\d:\\d\\d"));
        ImageView icon = (ImageView) row.findViewById(R.id.rankIcon);
        assertEquals(R.drawable.rank_sh_small, shadowOf(icon.getDrawable()).getCreatedFromResId());
        list.performItemClick(row, 0, 0);
        Intent link = UserActivityTest.started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("osu.ppy.sh/b/687045?m=0"));

        // near the end the next page loads, one load at a time
        list.layout(0, 0, 480, 2000);
        scroll(list);
        // loadTask is read by reflection only so that its identity can be compared after the
        // second scroll.
        Object load = ReflectionHelpers.getField(best, "loadTask");
        assertTrue(best.loading);
        scroll(list);
        // A second idle scroll while a load is running must leave the same task in place, so at
        // most one load is in flight.
        assertSame(load, ReflectionHelpers.getField(best, "loadTask"));
        TestHost.waitFor(() -> !best.loading);
        assertEquals(9, list.getCount());
        // page counts the pages loaded; the empty page below sets it to 0, and the following
        // scroll then starts nothing.
        assertEquals(2, best.page);
        // an empty page ends the paging: no further load starts
        scroll(list);
        TestHost.waitFor(() -> !best.loading);
        assertEquals(0, best.page);
        scroll(list);
        // loading is still false straight after the scroll, with no waitFor in between, which
        // shows that no load was started.
        assertFalse(best.loading);
        assertEquals(9, list.getCount());
    }

    @Test
    public void firstPlacesListAndEmptyListsToast() {
        TestHost.serve();
        BestPerformanceActivity top = fromProfile("sample_player", 0, R.id.menu_top);
        assertEquals("sample_player - First Place(osu!)", top.getTitle().toString());
        assertEquals(3, ((ListView) top.findViewById(R.id.list)).getCount());

        // rival_kat in mode 1 has no first places, so the list stays empty and a toast reports it.
        BestPerformanceActivity none = fromProfile("rival_kat", 1, R.id.menu_top);
        assertEquals("rival_kat - First Place(Taiko)", none.getTitle().toString());
        assertEquals(none.getString(R.string.error_no_recent_performance), ShadowToast.getTextOfLatestToast());
        // The returned activity is not needed; only the toast it shows is checked.
        fromProfile("rival_kat", 1, R.id.menu_bp);
        assertEquals(none.getString(R.string.error_no_best_performance), ShadowToast.getTextOfLatestToast());
    }
}
