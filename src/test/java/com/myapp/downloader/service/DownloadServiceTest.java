/*
 * Runs DownloadService from the intents that long-pressing main-list rows produces, with the test
 * host serving the archives. longPress builds the main screen, optionally switches to the mirror
 * list, and collects one started-service intent per pressed row. It also leaves that activity in
 * the shared field main for tests that need it afterwards. Each Beatmap's length field carries the
 * download state read by state, where 0 is queued, 1 running, 2 done and -1 failed, as the
 * assertions show. Results are checked on disk under the Songs folder and in the
 * downloaded-beatmap database.
 */
package com.myapp.downloader.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.myapp.downloader.R;
import com.myapp.downloader.TestHost;
import com.myapp.downloader.activity.MainActivity;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.DatabaseManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Set by each longPress call; tests read it only after calling longPress.
     */
    public static MainActivity main;

    /** Opens the main list (the mirror's if asked), long-presses rows and returns the service intents the app started. */
    public static Intent[] longPress(boolean mirror, int... rows) {
        TestHost.serve();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.beatmapList);
        TestHost.waitFor(() -> list.getCount() > 0);
        if (mirror) {
            main.findViewById(R.id.modeButton).performClick();
            // The mirror list counts as loaded once its first row has a positive status.
            TestHost.waitFor(() -> ((Beatmap) list.getItemAtPosition(0)).getStatus() > 0);
        }
        // Services started while the screen loaded are dropped, so each next-started call below
        // pairs with one long press.
        shadowOf(main.getApplication()).clearStartedServices();
        Intent[] intents = new Intent[rows.length];
        for (int i = 0; i < rows.length; i++) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, rows[i], 0);
            intents[i] = shadowOf(main.getApplication()).getNextStartedService();
        }
        return intents;
    }

    public static File songs(String name) {
        return new File(Environment.getExternalStorageDirectory(), "osu!droid/Songs/" + name);
    }

    static int state(DownloadService service, int index) {
        // The length field is reused as the download state; see the values traced in the tests.
        return ((Beatmap) service.getBeatmaps().get(index)).getLength();
    }

    static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()), "UTF-8");
    }

    static void waitForExtracted(DownloadService service) {
        TestHost.waitFor(() -> ShadowToast.showedToast(service.getString(R.string.download_extracted)));
        // Resetting means the next wait needs a fresh toast rather than matching this one.
        ShadowToast.reset();
    }

    @Test
    public void downloadIsRenamedMarkedAndExtractedAndTheOptionsShapeTheArchive() throws Exception {
        Intent[] intents = longPress(false, 0, 1);
        // startCommand(0, 1) passes flags 0 and start id 1; later starts on the same instance
        // count on from there.
        DownloadService service = Robolectric.buildService(DownloadService.class, intents[0]).create().startCommand(0, 1).get();
        assertTrue(ShadowToast.showedToast("Downloading オーロラの手紙"));
        waitForExtracted(service);
        File folder = songs("307458 Kanade - Aurora Letters");
        // Neither the archive nor the .tmp partial file survives a finished download, and the
        // folder is named by id, artist and title.
        assertFalse(songs("307458 Kanade - Aurora Letters.osz").exists() || songs("307458.tmp").exists());
        assertEquals(2, state(service, 0));
        DatabaseManager database = new DatabaseManager();
        database.open(service);
        assertTrue(database.isBeatmapDownloaded(307458));
        String insane = read(folder, "Kanade - Aurora Letters (Sorawa) [Insane].osu");
        // With the default options the difficulty is rewritten: ApproachRate ends its line as 9
        // rather than 9.2, sliders keep their B| points and no :0:0:0: sample fields remain; the
        // folder holds three entries.
        assertTrue(insane.contains("ApproachRate:9" + System.lineSeparator()) && insane.contains("B|"));
        assertFalse(insane.contains("9.2") || insane.contains(":0:0:0:"));
        assertEquals(3, folder.list().length);

        // fixDroidBugs, clearVideoSb and clearSkin off, unzip on: extracted as served, with the video and the skin
        PreferenceManager.getDefaultSharedPreferences(service).edit().putBoolean("fixDroidBugs", false)
                .putBoolean("clearVideoSb", false).putBoolean("clearSkin", false).putBoolean("unzip", true).commit();
        // The options are read per download, so the same service instance picks them up for the
        // second set.
        service.onStartCommand(intents[1], 0, 2);
        waitForExtracted(service);
        folder = songs("305200 Lila Moreau - Cafe Terrace");
        assertTrue(new File(folder, "video.avi").exists() && new File(folder, "hitcircle.png").exists());
        assertTrue(read(folder, "Lila Moreau - Cafe Terrace (MapleLeaf) [Hard].osu").contains(":0:0:0:"));
    }

    @Test
    public void mirrorItemIsSharedAndDownloadedFromTheMirrorUnderItsName() {
        // The mirror list is loaded before the long press, so the intent points at the mirror.
        Intent[] intents = longPress(true, 0);
        String name = "307458 Kanade - Aurora Letters";
        ((ListView) main.findViewById(R.id.beatmapList)).performItemClick(null, 0, 0);
        // Entry 3 of the row's dialog shares the set. The chooser wraps a send intent whose text
        // is the mirror link, with spaces written as %20, followed by the title in parentheses.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("http://loli.al/mirror/download/307458/" + name.replace(" ", "%20") + ".osz (Aurora Letters)",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        DownloadService service = Robolectric.buildService(DownloadService.class, intents[0]).create().startCommand(0, 1).get();
        waitForExtracted(service);
        assertTrue(new File(songs(name), "video.avi").exists());
    }

    @Test
    public void twoRunTheRestWaitRepeatWarnsUnknownSetFails() {
        // The rows are 0, 1, 2 and row 0 again. The repeat only triggers the single-instance
        // warning, so the service holds three sets plus the unknown one started afterwards.
        Intent[] intents = longPress(false, 0, 1, 2, 0);
        Beatmap unknown = new Beatmap();
        unknown.setId(999999);
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        for (int i = 0; i < 4; i++) {
            service.onStartCommand(intents[i], 0, i + 1);
        }
        assertTrue(ShadowToast.showedToast(service.getString(R.string.single_instance_warning)));
        service.onStartCommand(new Intent().putExtra("beatmap", (Parcelable) unknown), 0, 5);
        assertEquals(2, service.runningTasks.size());
        assertEquals(2, service.queuedTasks.size());
        // "1100": the first two run and the next two wait, so at most two download at once.
        assertEquals("1100", "" + state(service, 0) + state(service, 1) + state(service, 2) + state(service, 3));
        // The unknown set fails with state -1 while the queued third set finishes with 2.
        TestHost.waitFor(() -> state(service, 3) == -1 && state(service, 2) == 2);
        // The failure toast shows the id and a null title, since the bean had only its id set.
        assertTrue(ShadowToast.showedToast("999999 null " + service.getString(R.string.download_failed)));
        assertEquals(0, service.runningTasks.size() + service.queuedTasks.size());
        // A failed download leaves no partial file behind.
        assertFalse(songs("999999.tmp").exists());
    }

    @Test
    public void partialFileStartsOverWhenTheServerSendsTheWholeArchive() throws Exception {
        Intent[] intents = longPress(false, 0);
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("fixDroidBugs", false).commit();
        byte[] whole = "the whole archive".getBytes("UTF-8");
        // Port 0 lets the system pick a free port; the handler answers every path with a full 200
        // response carrying the whole archive.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"307458.osz\"");
            ex.sendResponseHeaders(200, whole.length);
            ex.getResponseBody().write(whole);
            ex.close();
        });
        server.start();
        songs("").mkdirs();
        // A partial file is left in place before the download starts.
        Files.write(songs("307458.tmp").toPath(), "partial".getBytes("UTF-8"));
        ProxySelector served = ProxySelector.getDefault();
        // All HTTP requests go through this local server as a proxy; the previous selector is put
        // back in finally.
        ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
        try {
            DownloadService service = Robolectric.buildService(DownloadService.class, intents[0]).create().startCommand(0, 1).get();
            TestHost.waitFor(() -> state(service, 0) == 2);
        } finally {
            ProxySelector.setDefault(served);
            server.stop(0);
        }
        // The result holds only the served bytes, so the partial content was discarded rather than
        // kept in front of them.
        assertArrayEquals(whole, Files.readAllBytes(songs("307458.osz").toPath()));
    }
}
