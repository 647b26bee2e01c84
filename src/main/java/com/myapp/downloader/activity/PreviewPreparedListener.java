package com.myapp.downloader.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

final class PreviewPreparedListener implements OnPreparedListener {

    PreviewPreparedListener(SongPreviewActivity songPreviewActivity) {
        this.activity = songPreviewActivity;
    }

    public final void onPrepared(MediaPlayer mediaplayer) {
        // The duration is read once the player is prepared, and playback starts before
        // startPlayback is called.
        activity.duration = mediaplayer.getDuration();
        mediaplayer.start();
        activity.startPlayback();
    }

    final SongPreviewActivity activity;
}
