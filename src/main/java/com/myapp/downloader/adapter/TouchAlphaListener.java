/*
 * Changes the alpha of the touched ImageView's drawable: 80 of 255 on press, 220 on release or
 * cancel. Other actions such as moves leave it unchanged.
 */
package com.myapp.downloader.adapter;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// Dims the cover image while it is pressed.
final class TouchAlphaListener implements View.OnTouchListener {
    final BeatmapAdapter adapter;

    TouchAlphaListener(BeatmapAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // The cast assumes the listener is only set on ImageViews; a cover with no drawable yet is
        // left alone.
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable != null) {
            switch (event.getAction()) {
                default:
                    break;

                case MotionEvent.ACTION_DOWN:
                    drawable.setAlpha(80);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    drawable.setAlpha(220);
                    break;
            }
        }
        // Returning false leaves the touch unconsumed, so the view still handles it and
        // PreviewClickListener receives the click.
        return false;
    }
}
