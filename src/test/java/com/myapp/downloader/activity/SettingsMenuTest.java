/*
 * Exercises the settings in MainActivity's sliding menu and what each row changes elsewhere.
 * open() starts the activity, waits for list rows, opens the menu through the home item, and keeps
 * the menu view and default preferences for the tests. Folder choice runs the
 * SelectDownloadFolderActivity that the row starts. download() long-clicks the first set and
 * starts DownloadService by hand with the intent that click produced. The remaining tests cover
 * the toggles and their effects on the list, the extracted files and the preview, then the dialog
 * and action rows, a picked background through cropping and blurring, and the image loader's
 * caches.
 */
package com.myapp.downloader.activity;

import static com.myapp.downloader.TestHost.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.service.DownloadService;
import com.myapp.downloader.util.BitmapDrawables;
import com.myapp.downloader.util.CacheUtils;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The settings in MainActivity's sliding menu, the backgrounds and the images, with the web stand-in serving and an SD card mounted. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuTest {

    /**
     * Kept so a test can pause, resume or destroy the same MainActivity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View menu;
    private SharedPreferences prefs;

    private void open() {
        TestHost.serve();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestHost.waitFor(() -> main.listView.getCount() > 0);
        // Selecting the home item opens the sliding menu. The menu view is then taken from the
        // app_settings fragment.
        main.onOptionsItemSelected(new ActionMenuItem(main, 0, android.R.id.home, 0, 0, ""));
        menu = main.getSupportFragmentManager().findFragmentById(R.id.app_settings).getView();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    private void tap(int id) {
        menu.findViewById(id).performClick();
    }

    private String toggles(int... ids) {
        // One digit per id, in the order passed: 1 for checked, 0 for unchecked.
        String states = "";
        for (int id : ids) states += ((ToggleButton) menu.findViewById(id)).isChecked() ? 1 : 0;
        return states;
    }

    private ListView browse() {
        tap(R.id.setting_download_folder_row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The folder row only starts an intent, so the picker is built from it to drive its
        // folder_list.
        return (ListView) Robolectric.buildActivity(SelectDownloadFolderActivity.class, intent).setup().get().findViewById(R.id.folder_list);
    }

    private static void enter(ListView browser, String name) {
        // A null entry is the parent row and matches ".."; a name that matches no entry clicks
        // nothing.
        for (int i = 0; i < browser.getCount(); i++) {
            File entry = (File) browser.getItemAtPosition(i);
            if (name.equals(entry == null ? ".." : entry.getName())) {
                browser.performItemClick(null, i, i);
                return;
            }
        }
    }

    private void download() {
        // Long-clicking row 0 may start other services first, so started intents are skipped until
        // one carries "beatmap". Robolectric does not run started services, so the service is
        // created and given the command here.
        main.listView.getOnItemLongClickListener().onItemLongClick(main.listView, null, 0, 0);
        Intent intent;
        while (!(intent = shadowOf(main).getNextStartedService()).hasExtra("beatmap"));
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void downloadFolderIsBrowsedSavedShownAndUsedByTheNextDownload() {
        open();
        // The picker title shows the current folder with a trailing slash, for example maps +
        // "/new/" inside new.
        File root = Environment.getExternalStorageDirectory(), maps = new File(root, "maps");
        new File(maps, "new").mkdirs();
        new File(maps, "gone/deeper").mkdirs();
        ListView browser = browse();
        Activity picker = (Activity) browser.getContext();
        enter(browser, "maps");
        enter(browser, "new");
        assertEquals(maps + "/new/", picker.getTitle().toString());
        enter(browser, "..");
        assertEquals(maps + "/", picker.getTitle().toString());
        // a folder removed while browsing lists as empty
        enter(browser, "gone");
        // Both folders are deleted while deeper is open. Going up then lands in a gone folder that
        // no longer exists and lists only the ".." row.
        enter(browser, "deeper");
        new File(maps, "gone/deeper").delete();
        new File(maps, "gone").delete();
        enter(browser, "..");
        assertEquals(1, browser.getCount());
        enter(browser, "..");
        // Tests run as root here, which reads every folder: the host's file system refuses this one.
        List<File> entries = ReflectionHelpers.getField(browser, "entries");
        entries.set(1, new File(maps, "new") { public boolean canRead() { return false; } });
        browser.performItemClick(null, 1, 1);
        assertEquals(main.getString(R.string.pref_cant_read_folder), ShadowToast.getTextOfLatestToast());
        assertEquals(maps + "/", picker.getTitle().toString());
        // OK finishes the picker. Pausing and resuming main makes the menu show the saved path.
        picker.findViewById(R.id.button_ok).performClick();
        assertTrue(picker.isFinishing());
        controller.pause().resume();
        assertEquals(maps + "/", text(menu, R.id.download_path_text));

        // On a second visit, Cancel leaves the stored path at maps + "/". The next download is
        // expected there, in a folder whose name starts with "307458 ".
        browser = browse();
        enter(browser, "maps");
        enter(browser, "new");
        ((Activity) browser.getContext()).findViewById(R.id.button_cancel).performClick();
        assertEquals(maps + "/", prefs.getString("download_path", null));
        download();
        TestHost.waitFor(() -> Arrays.stream(maps.list()).anyMatch(name -> name.startsWith("307458 ")));
    }

    private String row() {
        View row = main.listView.getChildAt(0);
        return text(row, R.id.songTitle) + " " + text(row, R.id.songArtist);
    }

    @Test
    public void menuShowsTheValuesTogglesFlipPersistAndReachTheListTheNextDownloadAndThePreview() {
        open();
        assertTrue(main.getSlidingMenu().isMenuShowing() && menu.isShown());
        assertEquals(Environment.getExternalStorageDirectory() + "/osu!droid/Songs", text(menu, R.id.download_path_text));
        // The toggle order is nonEnglish, fixDroidBugs, clearVideoSb, clearSkin, pauseResume,
        // loop, unzip, previewFullSong. The unzip row stays hidden while fixDroidBugs is on, and
        // the blur bar starts at 4.
        assertEquals("11111000", toggles(R.id.nonEnglish_toggle, R.id.fixDroidBugs_toggle, R.id.clearVideoSb_toggle, R.id.clearSkin_toggle,
                R.id.pause_resume_toggle, R.id.loop_toggle, R.id.unzip_toggle, R.id.previewFullSong_toggle));
        assertEquals(main.getString(R.string.fix_droid_bugs_on), text(menu, R.id.fix_droid_bugs_setting_textview));
        assertEquals(View.GONE, menu.findViewById(R.id.unzip_setting_row).getVisibility());
        assertEquals(4, ((SeekBar) menu.findViewById(R.id.blur_seekbar)).getProgress());
        // Back closes the open menu, and the menu key opens it again.
        main.onBackPressed();
        assertFalse(main.getSlidingMenu().isMenuShowing());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(main.getSlidingMenu().isMenuShowing());

        assertEquals("オーロラの手紙 奏", row());
        // The non_english row flips row 0 between its original title and artist and the romanised
        // pair. Idling lets the list redraw before its first child is read.
        tap(R.id.non_english_setting_row);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("Aurora Letters Kanade", row());
        tap(R.id.non_english_setting_row);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("オーロラの手紙 奏", row());

        // Turning fixDroidBugs off reveals the unzip row.
        tap(R.id.fix_droid_bugs_setting_row);
        assertEquals(main.getString(R.string.fix_droid_bugs_off), text(menu, R.id.fix_droid_bugs_setting_textview));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.unzip_setting_row).getVisibility());
        // Trace of the six taps: unzip 0 to 1, clearVideoSb 1 to 0, clearSkin 1 to 0, pauseResume
        // 1 to 0, loop 0 to 1, previewFullSong 0 to 1. With fixDroidBugs already 0, the keys as
        // listed read "0000111".
        for (int id : new int[] {R.id.unzip_setting_row, R.id.clear_video_sb_row, R.id.clear_skin_row, R.id.pause_resume_row,
                R.id.looping_preview_row, R.id.previewFullSong_setting_row}) tap(id);
        String saved = "";
        for (String key : "fixDroidBugs clearVideoSb clearSkin pauseResumeSupport unzip loopingPreview previewFullSong".split(" ")) {
            saved += prefs.getBoolean(key, false) ? 1 : 0;
        }
        assertEquals("0000111", saved);

        // With unzip on and both clearing options off, the set is expected as an extracted folder
        // that still holds video.avi and hitcircle.png.
        download();
        File set = new File(Environment.getExternalStorageDirectory(), "osu!droid/Songs/307458 Kanade - Aurora Letters");
        TestHost.waitFor(() -> new File(set, "video.avi").exists() && new File(set, "hitcircle.png").exists());

        // A 1000 ms track is registered for the preview address so the player can prepare. The
        // preview must pick that address, loop, and show the full-song label.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://bloodcat.com/osu/a/754433"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        main.listView.getChildAt(0).findViewById(R.id.cover).performClick();
        SongPreviewActivity preview = Robolectric.buildActivity(SongPreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestHost.waitFor(() -> preview.previewUrl.endsWith("/754433"));
        assertTrue(preview.player.isLooping());
        assertEquals(main.getString(R.string.full_song_preview), text(preview.getWindow().getDecorView(), R.id.current_mode));
    }

    private int firstSet() {
        // An empty list reads as 0, so waitFor can poll while a reload has cleared the list.
        return main.beatmaps.isEmpty() ? 0 : ((Beatmap) main.beatmaps.get(0)).getId();
    }

    @Test
    public void actionRowsShowPopularAndRecentListsAndClearTheSearchHistory() {
        open();
        tap(R.id.options_setting_row);
        // A settings row closes the menu, and main.toggle() reopens it before the next row is
        // tapped.
        assertFalse(main.getSlidingMenu().isMenuShowing());
        TestHost.waitFor(() -> firstSet() == 182710);
        assertEquals(View.GONE, main.findViewById(R.id.jumpButton).getVisibility());
        main.toggle();
        tap(R.id.gameplay_setting_row);
        TestHost.waitFor(() -> firstSet() == 307458 && !main.isLoading);
        assertEquals(View.VISIBLE, main.findViewById(R.id.jumpButton).getVisibility());

        // Submitting adds one history entry, which the delete row then removes.
        main.onQueryTextSubmit("lantern");
        assertEquals(1, main.searchHistory.getSearchHistory().getCount());
        tap(R.id.delete_setting_row);
        assertEquals(main.getString(R.string.search_history_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.searchHistory.getSearchHistory().getCount());
    }

    private String pageShown(int row) throws Exception {
        // Taps a row, checks that its dialog is showing a WebView, and opens the asset named by
        // the URL's last path segment, which throws if that page is not packaged.
        tap(row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String url = shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl();
        main.getAssets().open(url.substring(url.lastIndexOf('/') + 1)).close();
        return url;
    }

    @Test
    public void aboutAndLicenceDialogsAndTheScreenRows() throws Exception {
        open();
        tap(R.id.update_setting_row);
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // The about message ends with the version line and holds one link, made tappable by
        // LinkMovementMethod.
        assertTrue(message.getText().toString().endsWith("Version: 1.0"));
        assertEquals(1, ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class).length);
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("file:///android_asset/licenses.html", pageShown(R.id.about_setting_row));
        // The FAQ row is hidden under the default locale; the zh-rCN test shows it.
        assertEquals(View.GONE, menu.findViewById(R.id.faq).getVisibility());

        Object[][] rows = {{R.id.view_downloads_button, DownloadsActivity.class}, {R.id.user_activity_row, UserActivity.class},
                {R.id.performance_setting_row, PerformanceRankingActivity.class}};
        // The started intents are read in tap order, so each row must start exactly its own
        // activity.
        for (Object[] row : rows) {
            tap((Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void faqShowsWithAChineseLocale() throws Exception {
        open();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.cn_container).getVisibility());
        assertEquals("file:///android_asset/faq.html", pageShown(R.id.faq));
    }

    /** The host's MediaStore: the picked image's DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set before each picked result. A null path gives a row without a file path.
         */
        static String path;
        public boolean onCreate() { return true; }
        /**
         * The uri and selection are ignored: one row holding path is returned under whatever
         * projection was asked for.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {path});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Bitmap shown(ImageView view) {
        // Returns null when no drawable, or a non-bitmap drawable, is set.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static Object actionBarBackground(Activity a) {
        // The bar container is looked up by its id in the android package, and its private
        // mBackground is read by reflection.
        View bar = a.getWindow().getDecorView().findViewById(a.getResources().getIdentifier("action_bar_container", "id", "android"));
        return ReflectionHelpers.getField(bar, "mBackground");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsCroppedSplitBlurredShownEverywhereReblurredAndReset() throws Exception {
        open();
        File dir = main.getExternalFilesDir(null), picked = new File(dir, "gallery.jpg"), normal = new File(dir, "normal_image.jpg");
        File top = new File(dir, "blurred_actionbar_image.jpg"), bottom = new File(dir, "blurred_image.jpg");
        tap(R.id.setting_aspect_ratio_row);
        // Item 0 of the aspect ratio dialog starts an image pick; item 1 resets everything at the
        // end.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        BitmapDrawables.saveToFile(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888), picked);
        Robolectric.setupContentProvider(Gallery.class, "media");
        // a provider without a file path: the cropper gets the content uri itself
        Uri image = Uri.parse("content://media/external/images/media/7");
        Gallery.path = null;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, shadowOf(main).getNextStartedActivityForResult().intent.getData());
        // With a file path, the crop receives a file uri for the picked image instead.
        Gallery.path = picked.getPath();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop asks for backgroundWidth x headerHeight written to normal_image.jpg. A blank
        // bitmap of that size written there plays the cropper's result.
        int w = crop.getIntExtra("outputX", 0), h = crop.getIntExtra("outputY", 0), bar = main.actionBarHeight;
        assertEquals(main.getBackgroundWidth() + "x" + main.getHeaderHeight(), w + "x" + h);
        assertEquals(Uri.fromFile(normal), crop.getParcelableExtra("output"));
        BitmapDrawables.saveToFile(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), normal);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
        TestHost.waitFor(() -> shown(main.backgroundImage) != null);
        // The image is split at the action bar height: top is w x bar and bottom is w x (h - bar).
        // For example, h 600 with bar 56 gives 56 and 544 rows. The background shows the bottom
        // part.
        Bitmap t = BitmapFactory.decodeFile(top.getPath()), b = BitmapFactory.decodeFile(bottom.getPath());
        assertEquals(w + "x" + bar + " " + w + "x" + (h - bar), t.getWidth() + "x" + t.getHeight() + " " + b.getWidth() + "x" + b.getHeight());
        assertEquals(h - bar, shown(main.backgroundImage).getHeight());
        assertTrue(actionBarBackground(main) instanceof BitmapDrawable);
        // The ranking screen and a newly started MainActivity read the same saved files at start,
        // so they show the same heights.
        tap(R.id.performance_setting_row);
        Activity ranking = Robolectric.buildActivity(PerformanceRankingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(h - bar, shown((ImageView) ranking.findViewById(R.id.background)).getHeight());
        assertTrue(actionBarBackground(ranking) instanceof BitmapDrawable);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(h - bar, shown(restarted.backgroundImage).getHeight());
        assertTrue(actionBarBackground(restarted) instanceof BitmapDrawable);

        SeekBar blur = (SeekBar) menu.findViewById(R.id.blur_seekbar);
        // Stopping at 0 saves the raw 0 while previewBlur reads 1, and the background is redrawn
        // with a different bitmap.
        blur.setProgress(0);
        Bitmap before = shown(main.backgroundImage);
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        assertEquals(0, prefs.getInt("PreviewBlur", -1));
        assertEquals(1, main.previewBlur);
        TestHost.waitFor(() -> shown(main.backgroundImage) != before);

        tap(R.id.setting_aspect_ratio_row);
        // Item 1 deletes all three files and leaves the background without an image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertFalse(top.exists() || bottom.exists() || normal.exists());
        assertNull(shown(main.backgroundImage));
    }

    private ImageView cover() {
        return (ImageView) main.listView.getAdapter().getView(0, null, main.listView).findViewById(R.id.cover);
    }

    @Test
    public void imagesLoadOnceIntoTheCachesThePreviewReadsPauseWhileFlingingAndCloseWithTheScreen() throws Exception {
        open();
        // Request threads add to the list while the test reads it, hence the copy-on-write list.
        List<String> requests = new CopyOnWriteArrayList<>();
        ProxySelector served = ProxySelector.getDefault();
        // Every URI the HTTP stack asks a proxy for is recorded, then the previous selector
        // answers, so requests still go where they went before.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                requests.add(uri.toString());
                return served.select(uri);
            }
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            TestHost.waitFor(() -> shown(cover()) != null);
            String url = "http://b.ppy.sh/thumb/307458l.jpg", key = CacheUtils.getCacheKey(url) + ".0";
            File http = new File(CacheUtils.getDiskCacheDir(main, "http"), key), images = new File(CacheUtils.getDiskCacheDir(main, "images"), key);
            // This row clears both disk caches, http and images, with a toast; the cover's entries
            // named key + ".0" must be gone.
            tap(R.id.main_background_row);
            assertEquals(main.getString(R.string.image_cache_cleared), ShadowToast.getTextOfLatestToast());
            assertFalse(http.exists() || images.exists());

            int sdk = Build.VERSION.SDK_INT, before = Collections.frequency(requests, url);
            AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(main.listView, "mOnScrollListener");
            // SDK_INT is forced to 10 only around the fling callback and restored right after it.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
            scroll.onScrollStateChanged(main.listView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ImageView cover = cover();
            // Even after 300 ms and an idled looper, a new cover view stays empty while flinging.
            // Going idle resumes loading: both disk caches fill again, and the URL is requested
            // exactly once more.
            Thread.sleep(300);
            shadowOf(main.getMainLooper()).idle();
            assertNull(shown(cover));
            scroll.onScrollStateChanged(main.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            TestHost.waitFor(() -> shown(cover) != null);
            assertTrue(http.exists() && images.exists());
            assertNotNull(shown(cover()));
            assertEquals(before + 1, Collections.frequency(requests, url));

            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://b.ppy.sh/preview/307458.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
            cover.performClick();
            Activity preview = Robolectric.buildActivity(SongPreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // The preview's layout background must become a bitmap from the cover just loaded.
            TestHost.waitFor(() -> preview.findViewById(R.id.layout).getBackground() instanceof BitmapDrawable);

            tap(R.id.user_activity_row);
            // The user page must load both its own image and an event row's thumbnail through the
            // same loader.
            Activity user = Robolectric.buildActivity(UserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView events = (ListView) user.findViewById(R.id.index_list);
            TestHost.waitFor(() -> events.getCount() > 1 && shown((ImageView) user.findViewById(R.id.user_image)) != null);
            ImageView thumbnail = (ImageView) events.getAdapter().getView(1, null, events).findViewById(R.id.thumbnail);
            TestHost.waitFor(() -> shown(thumbnail) != null);
        } finally {
            // Restored in finally so a failed assertion does not leave the recording selector in
            // place for later tests.
            ProxySelector.setDefault(served);
        }
        controller.pause().stop().destroy();
        // Destroying the screen must leave both entries of the image loader's caches array null.
        Object[] caches = ReflectionHelpers.getField(main.imageLoader, "caches");
        assertTrue(caches[0] == null && caches[1] == null);
    }
}
