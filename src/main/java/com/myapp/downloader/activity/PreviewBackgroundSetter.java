/*
 * Applies the activity's current background bitmap as the stored view's background;
 * PreviewBackgroundTask posts it to the UI thread.
 */
package com.myapp.downloader.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.myapp.downloader.util.BitmapDrawables;

final class PreviewBackgroundSetter implements Runnable {

    PreviewBackgroundSetter(PreviewBackgroundTask task) {
        this.task = task;
    }

    public final void run() {
        Drawable drawable = BitmapDrawables.fromBitmap(task.activity.getResources(), task.activity.background);

        // setBackground exists from API 16 on; older versions need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            task.view.setBackground(drawable);
        } else {
            task.view.setBackgroundDrawable(drawable);
        }
    }

    final PreviewBackgroundTask task;
}
