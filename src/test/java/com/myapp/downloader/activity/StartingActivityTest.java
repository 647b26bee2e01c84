/*
 * Checks the start-up path: the splash activity hands over to MainActivity after a delay and
 * finishes. The main screen it opens comes up with its list loaded, three spinners with fixed
 * entry counts, the settings fragment, and a sliding menu that a swipe opens and back closes. A
 * second test only inflates an ActionBarSherlock layout to confirm it yields an IcsLinearLayout.
 */
package com.myapp.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.fragment.SettingsFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    @Test
    public void splashOpensMainScreenWithListSpinnersAndSettingsMenu() {
        TestHost.serve();
        StartingActivity splash = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // Two seconds of main-looper time is enough for the splash's delayed hand-over to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The start is read from the application's shadow, and its intent is reused to build the
        // main screen below.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestHost.waitFor(() -> main.listView.getCount() > 0);
        assertEquals(6, ((Spinner) main.findViewById(R.id.statusSpinner)).getCount());
        // queryStates is compared as a string; "3" is what the main screen holds after start-up.
        assertEquals("3", main.queryStates);
        assertEquals(4, ((Spinner) main.findViewById(R.id.filterSpinner)).getCount());
        assertEquals(10, ((Spinner) main.findViewById(R.id.sortSpinner)).getCount());

        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.app_settings);
        assertNotNull(settings.getView().findViewById(R.id.setting_download_folder_row));
        assertTrue(!main.getSlidingMenu().isMenuShowing());
        // A drag from x 20 to x 250 opens the menu, and back then closes it.
        TestHost.swipe(main, 20, 250);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.onBackPressed();
        assertTrue(!main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void userSpinnerLayoutIsAnIcsLinearLayout() {
        StartingActivity splash = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertTrue(splash.getLayoutInflater().inflate(R.layout.abs__action_bar_tab_bar_view, null) instanceof IcsLinearLayout);
    }
}
