package com.myapp.downloader.adapter;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

// Dims the cover image while it is pressed.
final class TouchAlphaListener implements View.OnTouchListener {
    final BeatmapAdapter adapter;

    TouchAlphaListener(BeatmapAdapter beatmapadapter) {
        adapter = beatmapadapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable != null) {
            switch (motionevent.getAction()) {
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
        return false;
    }
}
