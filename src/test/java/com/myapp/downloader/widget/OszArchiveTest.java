/*
 * Runs OszArchive end to end on real files. An archive is written to the app's files directory and
 * extracted, then the observer's first result and the files left behind are checked. One test pins
 * how .osu text is rewritten on success and that the archive is then deleted. The other shows that
 * an entry escaping the target folder makes the result false and leaves the archive in place.
 */
package com.myapp.downloader.widget;

import static org.junit.Assert.*;

import com.myapp.downloader.TestHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OszArchiveTest {
    final File songs = RuntimeEnvironment.getApplication().getFilesDir();

    /** Zips name/text pairs into "1 A - B.osz", extracts it with fixDroidBugs on and returns the observers' result. */
    Object extract(String... entries) throws Exception {
        File osz = new File(songs, "1 A - B.osz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(osz))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                // No closeEntry is needed: putNextEntry closes the previous entry.
                zip.write(entries[i + 1].getBytes("UTF-8"));
            }
        }
        List<Object> results = new ArrayList<>();
        OszArchive archive = new OszArchive(osz, true);
        archive.addObserver((o, result) -> results.add(result));
        archive.extract();
        // The result is read only after waitFor sees the list non-empty.
        TestHost.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    String read(String name) throws Exception {
        // Line separators become "|" so a file fits in one string. A slider's own "B|3:4" also
        // contains "|", so the expected strings must be read with that in mind.
        return new String(Files.readAllBytes(new File(songs, "1 A - B/" + name).toPath()), "UTF-8").replace(System.lineSeparator(), "|");
    }

    @Test
    public void rewriteRoundsDifficultyFromV13AndKeepsCirclesSlidersAndSpinnersOnly() throws Exception {
        assertEquals(true, extract("a.osu", "osu file format v14\n[Difficulty]\nHPDrainRate:4.5\nCircleSize:4.2\nSliderMultiplier:1.4\n\n"
                + "[HitObjects]\n1,2,3,5,2:0:0:0:\n1,2,4,2,0,B|3:4,1,100\n256,192,5,12,0:0:0:0:,9\n1,2,6,128,0,7:0:0:0:\n",
                "b.osu", "osu file format v12\n[Difficulty]\nCircleSize:4.5\n", "c.mp3", "x"));
        // In the v14 file HPDrainRate 4.5 becomes 5 and CircleSize 4.2 becomes 4, while
        // SliderMultiplier 1.4 stays. The type-128 line is dropped. The circle's "2:0:0:0:" and
        // the spinner's "0:0:0:0:" shrink to "2" and "0", while the slider line is kept whole.
        assertEquals("osu file format v14||[Difficulty]|HPDrainRate:5|CircleSize:4|SliderMultiplier:1.4||[HitObjects]|1,2,3,5,2|"
                + "1,2,4,2,0,B|3:4,1,100|256,192,5,12,0,9|", read("a.osu"));
        // The v12 file keeps CircleSize 4.5 unrounded.
        assertEquals("osu file format v12||[Difficulty]|CircleSize:4.5|", read("b.osu"));
        assertEquals("x", read("c.mp3"));
        // A successful extraction removes the archive.
        assertFalse(new File(songs, "1 A - B.osz").exists());
    }

    @Test
    public void entryOutsideTheFolderFailsTheExtraction() throws Exception {
        // "../evil.osu" would resolve beside the target folder, in songs itself.
        assertEquals(false, extract("a.osu", "osu file format v14\n", "../evil.osu", "x"));
        assertFalse(new File(songs, "evil.osu").exists());
        assertTrue(new File(songs, "1 A - B.osz").exists());
    }
}
