/*
 * Exercises the downloads screen against a DownloadService built by hand and handed to bindService
 * through Robolectric. Downloads are started by long-pressing main list rows with the statically
 * imported longPress, and the resulting intents are fed to onStartCommand. Overriding the paused
 * AsyncTask executor collects tasks in held, so the tests see queued and connecting states before
 * that work runs. state reads getLength of a download record: the tests wait for 3 after a pause,
 * 2 once the file is complete, and 1 while a resumed download runs.
 */
package com.myapp.downloader.activity;

import static com.myapp.downloader.service.DownloadServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {
    /**
     * Created anew by each open; destroying it and calling open again tests that the list survives
     * a restart.
     */
    ServiceController<DownloadService> controller;
    DownloadsActivity downloads;
    /**
     * Tasks captured from the overridden AsyncTask executor, in submission order, until runHeld
     * runs them.
     */
    final List<Runnable> held = new ArrayList<>();

    /** Opens the downloads screen from the settings row, bound to a new service. */
    void open() {
        controller = Robolectric.buildService(DownloadService.class).create();
        // Makes any bindService for DownloadService receive this instance's binder, so the screen
        // talks to the service the test drives.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(controller.get(), DownloadService.class), controller.get().onBind(null));
        main.findViewById(R.id.view_downloads_button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        downloads = Robolectric.buildActivity(DownloadsActivity.class, intent).setup().get();
        // The adapter is set only once the screen is bound and has loaded its list.
        TestHost.waitFor(() -> downloads.adapter != null);
    }

    /** Long-presses rows 0 to 2 of the main list; their downloads start, held back until runHeld. */
    void start() {
        Intent[] intents = longPress(false, 0, 1, 2);
        open();
        assertEquals(View.VISIBLE, downloads.backgroundView.getVisibility());
        assertTrue(((AnimationDrawable) downloads.backgroundView.getBackground()).isRunning());
        // The override is installed after open so the screen's own loading ran normally; from here
        // on, new AsyncTasks wait in held.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        for (int i = 0; i < 3; i++) {
            // Each command gets a distinct start id, from 1 to 3.
            controller.get().onStartCommand(intents[i], 0, i + 1);
        }
        TestHost.waitFor(() -> downloads.listView.getChildCount() == 3);
    }

    void runHeld() {
        // The executor is reset before the held tasks run, so any tasks they start run normally
        // instead of being held again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(Runnable::run);
    }

    int state(int row) {
        return downloads.downloads.get(row).getLength();
    }

    String text(int row, int id) {
        // Flushing the looper first makes the row views show the latest state before they are
        // read.
        TestHost.waitFor(() -> true);
        return ((TextView) downloads.listView.getChildAt(row).findViewById(id)).getText().toString();
    }

    void tap(int row) {
        downloads.listView.performItemClick(downloads.listView.getChildAt(row), row, 0);
    }

    @Test
    public void tapPausesAndResumesByRangeLongPressRemoves() throws Exception {
        // The boolean preference is set false before any download starts, so the service reads it
        // from the beginning.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("fixDroidBugs", false).commit();
        start();
        assertEquals("オーロラの手紙", text(0, R.id.songTitle));
        assertEquals("307458", text(0, R.id.beatmapId));
        TestHost.waitFor(() -> ((ImageView) downloads.listView.getChildAt(0).findViewById(R.id.cover)).getDrawable() != null);
        assertEquals(downloads.getString(R.string.checking_availability), text(0, R.id.status));
        assertEquals(downloads.getString(R.string.connecting), text(2, R.id.status));
        tap(2);
        assertEquals(downloads.getString(R.string.not_logged_in), text(2, R.id.status));
        runHeld();
        tap(0);
        // the progress broadcasts come first: row 1 advances before its download ends
        shadowOf(Looper.getMainLooper()).runOneTask();
        View row = downloads.listView.getChildAt(1);
        // A file under 0.005 MB prints as 0.00 MB; the row shows 100 % while its state is still 1.
        assertEquals("0.00 MB/0.00 MB 100 % 1", ((TextView) row.findViewById(R.id.status)).getText() + " " + state(1));
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        TestHost.waitFor(() -> state(0) == 3 && state(1) == 2);
        assertEquals(downloads.getString(R.string.not_available), text(1, R.id.status));

        File tmp = songs("307458.tmp");
        byte[] whole = Files.readAllBytes(tmp.toPath());
        // getLastUpdate of a finished row equals the byte length of its .tmp file.
        assertEquals(downloads.downloads.get(0).getLastUpdate(), whole.length);
        // Cutting the .tmp to half its length and tapping again checks that the download completes
        // to exactly the original bytes.
        Files.write(tmp.toPath(), Arrays.copyOf(whole, whole.length / 2));
        tap(0);
        TestHost.waitFor(() -> state(0) == 2);
        assertArrayEquals(whole, Files.readAllBytes(songs("307458 Kanade - Aurora Letters.osz").toPath()));

        // Removing a completed row leaves its .osz file on disk.
        downloads.listView.getOnItemLongClickListener().onItemLongClick(downloads.listView, null, 1, 0);
        assertTrue(songs("305200 Lila Moreau - Cafe Terrace.osz").exists());
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        // Tasks already run by runHeld are dropped so the next runHeld runs only the resumed row's
        // task.
        held.clear();
        tap(1);
        runHeld();
        assertTrue(songs("289636.tmp").exists());
        // Removing a row whose download is partial deletes its .tmp file.
        downloads.listView.getOnItemLongClickListener().onItemLongClick(downloads.listView, null, 1, 0);
        TestHost.waitFor(() -> !songs("289636.tmp").exists());
        assertEquals(1, downloads.downloads.size());
        assertEquals(307458, downloads.downloads.getFirst().getId());
    }

    @Test
    public void resumeAllRestartsThePausedRowAndTheRunningRowStillPausesOnTap() {
        Intent[] intents = longPress(false, 0, 1);
        open();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        controller.get().onStartCommand(intents[0], 0, 1);
        controller.get().onStartCommand(intents[1], 0, 2);
        TestHost.waitFor(() -> downloads.listView.getChildCount() == 2);
        tap(1);
        TestHost.waitFor(() -> state(1) == 3 && !downloads.downloads.get(1).favorite);
        shadowOf(downloads).clickMenuItem(R.id.action_queue_all);
        // Runs only the last held task, which queue_all added for the paused row; row 0's task
        // stays held.
        held.remove(held.size() - 1).run();
        TestHost.waitFor(() -> state(1) == 1);
        tap(0);
        // Row 0's task never ran, yet a tap still pauses it.
        assertEquals(3, state(0));
    }

    @Test
    public void menuPausesAllQueuesAllRemovesCompletedAndTheListSurvivesARestart() {
        start();
        shadowOf(downloads).clickMenuItem(R.id.action_pause_all);
        TestHost.waitFor(() -> state(0) == 3 && state(1) == 3 && state(2) == 3);
        runHeld();
        // Destroying the service and opening again with a new one checks that the three paused
        // rows are restored.
        controller.destroy();
        open();
        assertEquals(3, downloads.listView.getCount());
        assertEquals(3, state(2));
        shadowOf(downloads).clickMenuItem(R.id.action_queue_all);
        TestHost.waitFor(() -> state(0) == 2 && state(1) == 2 && state(2) == 2);
        shadowOf(downloads).clickMenuItem(R.id.action_remove_completed);
        TestHost.waitFor(() -> downloads.listView.getCount() == 0);
        // With the list empty, the background animation is running again.
        assertTrue(((AnimationDrawable) downloads.backgroundView.getBackground()).isRunning());
        // Creating and destroying the main screen leaves the service with nothing to do, and it
        // then stops itself.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        TestHost.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
    }
}
