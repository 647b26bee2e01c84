package com.myapp.downloader.widget;

import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.util.Observable;

/**
 *
 * This class encapsulates a osu (osu beatmap in zip format, .osz)
 * and perform its extraction on a pooled thread.
 * The registered {@link java.util.Observer} will be notified when the extraction of the
 * file is finished.
 *
 */
public final class OszArchive extends Observable {

    /**
     * This file is deleted after a successful extraction.
     */
    File file;
    boolean processBeatmaps;

    /**
     * OszArchive constructor.
     *
     * @param file The file object representing the .osz file
     * @param processBeatmaps True if the contained .osu files must be processed,
     * rounding the difficulty values (hp drain, circle size, overall difficulty,
     * approach rate) and simplifying the hit objects.
     */
    public OszArchive(File file, boolean processBeatmaps) {
        this.file = file;
        this.processBeatmaps = processBeatmaps;
    }

    /**
     * Start the extraction process. The {@link java.util.Observer} will be
     * notified with a Boolean object containing true if the extraction was
     * successful, false otherwise.
     */
    public final void extract() {
        // From API 11 on, execute() runs tasks one after another. The thread pool executor lets
        // several archives extract at the same time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new ExtractTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else new ExtractTask(this).execute();
    }

    // Widened from Observable, so ExtractTask can mark the archive before notifying.
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }
}
