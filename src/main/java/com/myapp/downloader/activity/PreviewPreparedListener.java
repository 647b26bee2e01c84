package com.myapp.downloader.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

final class PreviewPreparedListener implements OnPreparedListener {

    PreviewPreparedListener(SongPreviewActivity songPreviewActivity) {
        this.activity = songPreviewActivity;
    }

    public final void onPrepared(MediaPlayer mediaplayer) {
        // The duration is read once the player is prepared; playback starts and the progress
        // loop follows it.
        activity.duration = mediaplayer.getDuration();
        mediaplayer.start();
        SongPreviewActivity.updateProgress(activity);
    }

    final SongPreviewActivity activity;
}
