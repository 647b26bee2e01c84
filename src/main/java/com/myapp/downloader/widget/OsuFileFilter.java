/*
 * Accepts regular files whose name ends in ".osu" in any case, e.g. "Map [Hard].OSU"; directories
 * are rejected.
 */
package com.myapp.downloader.widget;

import java.io.File;
import java.io.FileFilter;

final class OsuFileFilter implements FileFilter {

    final ExtractTask task;

    OsuFileFilter(ExtractTask extractTask) {
        super();
        task = extractTask;
    }

    public final boolean accept(File pathname) {
        return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".osu");
    }
}
