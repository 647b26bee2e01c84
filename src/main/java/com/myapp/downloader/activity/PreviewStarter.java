/*
 * Runnable that starts the preview activity's playback when run.
 */
package com.myapp.downloader.activity;

final class PreviewStarter implements Runnable {

    PreviewStarter(SongPreviewActivity songPreviewActivity) {
        this.activity = songPreviewActivity;
    }

    public final void run() {
        activity.startPlayback();
    }

    final SongPreviewActivity activity;
}
