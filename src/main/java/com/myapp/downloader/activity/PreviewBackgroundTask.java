/*
 * Replaces the activity's background bitmap with a copy blurred at blurRadius, then posts
 * PreviewBackgroundSetter to the UI thread to show it.
 */
package com.myapp.downloader.activity;

import android.view.View;

import com.myapp.downloader.util.BitmapBlur;

final class PreviewBackgroundTask implements Runnable {

    PreviewBackgroundTask(SongPreviewActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public final void run() {
        // The blurred result overwrites background, so running again blurs the already blurred
        // bitmap.
        activity.background = BitmapBlur.blurBitmap(activity, activity.background, activity.blurRadius);
        activity.runOnUiThread(new PreviewBackgroundSetter(this));
    }

    final SongPreviewActivity activity;
    final View view;
}
