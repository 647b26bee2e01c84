/*
 * Runnable that passes its SongPreviewActivity to the static updateProgress each time it runs, and
 * holds no other state.
 */
package com.myapp.downloader.activity;

/**
 * Posted once a second while the preview plays, to move the progress bar again.
 */
final class ProgressUpdater implements Runnable {

    ProgressUpdater(SongPreviewActivity songPreviewActivity) {
        this.activity = songPreviewActivity;
    }

    public final void run() {
        SongPreviewActivity.updateProgress(activity);
    }

    final SongPreviewActivity activity;
}
