/*
 * Drives SongPreviewActivity under Robolectric against the test host, once opened from a main-list
 * row and once from a Beatmap built the way a profile event builds it. The media helper registers
 * a 60-second clip for a URL and makes every player created after it assert on wrong state calls,
 * so it must run before the activity is built. The preview helper then builds the activity and
 * waits until it either plays or finishes. Progress and seeking are checked as percents of that
 * 60000 ms length, with the main looper's clock advanced by hand.
 */
package com.myapp.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.CacheUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SongPreviewActivityTest {

    /** The host's part: the media a URL plays, 60 s long and prepared at once; wrong player states throw as on a device. */
    static void media(String url) {
        // The listener only reaches players created after this call, which is why media runs
        // before the activity is built.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // MediaInfo gives a 60000 ms duration and zero preparation delay; these are the numbers
        // behind the progress and seek assertions below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static SongPreviewActivity preview(Intent intent) {
        SongPreviewActivity preview = Robolectric.buildActivity(SongPreviewActivity.class, intent).setup().get();
        // Waiting for either condition lets the same helper serve the case where the activity
        // closes itself instead of playing.
        TestHost.waitFor(() -> preview.isFinishing() || preview.player.isPlaying());
        return preview;
    }

    static String text(SongPreviewActivity preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    @Test
    public void previewFromListRowPlaysOverCachedCoverAndClosesAtEnd() {
        TestHost.serve();
        media("http://b.ppy.sh/preview/307458.mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitFor(() -> main.listView.getCount() > 0);
        // The list's covers land in the "http" disk cache.
        File cover = new File(CacheUtils.getDiskCacheDir(main, "http"), CacheUtils.getCacheKey("http://b.ppy.sh/thumb/307458l.jpg") + ".0");
        TestHost.waitFor(cover::exists);
        main.listView.getAdapter().getView(0, null, main.listView).findViewById(R.id.cover).performClick();
        // The cover click and the dialog entry each queue a start, and getNextStartedActivity pops
        // them in order. This call takes the cover's intent, so the one passed to preview below is
        // the dialog's.
        assertEquals(SongPreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.listView.performItemClick(null, 0, 0);
        // Entry 1 of the row's dialog is the one that starts the preview.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        SongPreviewActivity preview = preview(shadowOf(main).getNextStartedActivity());

        assertEquals("オーロラの手紙", text(preview, R.id.preview_title));
        assertEquals("奏", text(preview, R.id.preview_artist));
        assertEquals(preview.getString(R.string.one_minute_preview), text(preview, R.id.current_mode));
        assertFalse(preview.player.isLooping());
        // PreviewBlur is 4 by default: the cover is blurred on a thread, then set as the background.
        TestHost.waitFor(() -> preview.findViewById(R.id.layout).getBackground() instanceof BitmapDrawable);
        assertEquals(0, preview.progressBar.getProgress());
        // 3 s of a 60000 ms clip is 3000 / 60000 = 5 percent, which is what the bar shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(5, preview.progressBar.getProgress());
        // Another 60 s runs past the end of the clip; with looping off the player completes and
        // the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void fullSongPlaysHardestDifficultyLoopsSeeksWithinBufferAndClosesWithoutDifficulties() {
        TestHost.serve();
        // commit writes synchronously, so the activity built below already reads both options.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("previewFullSong", true).putBoolean("loopingPreview", true).commit();
        media("https://bloodcat.com/osu/a/312956");
        // As a profile's event builds it (EventClickListener).
        Beatmap beatmap = new Beatmap();
        beatmap.setId(130288);
        beatmap.setMd5("http://b.ppy.sh/thumb/130288l.jpg");
        beatmap.setCreator("Moonlit Overture");
        SongPreviewActivity preview = preview(new Intent(RuntimeEnvironment.getApplication(), SongPreviewActivity.class).putExtra("beatmap", (Parcelable) beatmap));
        assertEquals(preview.getString(R.string.full_song_preview), text(preview, R.id.current_mode));
        assertEquals("Moonlit Overture", text(preview, R.id.preview_title));
        assertTrue(preview.player.isLooping());

        // With 30% buffered, releasing the bar at 20% seeks there, at 50% only to 30%.
        preview.onBufferingUpdate(preview.player, 30);
        // Only the action matters here, and the same UP event is reused for both releases.
        MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
        // 20 percent is inside the 30 percent buffered, so the seek goes to 0.20 × 60000 = 12000
        // ms.
        preview.progressBar.setProgress(20);
        preview.onTouch(preview.progressBar, up);
        // Queued main-thread work is run before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, preview.player.getCurrentPosition());
        // 50 percent is past the buffer, so the seek is held to 30 percent: 0.30 × 60000 = 18000
        // ms.
        preview.progressBar.setProgress(50);
        preview.onTouch(preview.progressBar, up);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18000, preview.player.getCurrentPosition());
        preview.findViewById(R.id.button_cancel).performClick();
        assertTrue(preview.isFinishing());

        // The same bean with a set id the host has no difficulties for makes the activity finish
        // rather than play, and preview accepts that outcome.
        beatmap.setId(999999);
        assertTrue(preview(new Intent(RuntimeEnvironment.getApplication(), SongPreviewActivity.class).putExtra("beatmap", (Parcelable) beatmap)).isFinishing());
    }
}
