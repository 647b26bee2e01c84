package com.myapp.downloader.activity;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.myapp.downloader.util.AndroidUtils;

final class ScoreScrollListener implements OnScrollListener {

    ScoreScrollListener(ScoresActivity activity) {
        this.activity = activity;
    }

    /**
     * Image loading pauses during a fling before Honeycomb, and any other state resumes it. A fling
     * from Honeycomb on leaves the pause state as it was.
     */
    public final void onScrollStateChanged(AbsListView abslistview, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            if (!AndroidUtils.hasHoneycomb()) {
                activity.imageFetcher.setPauseWork(true);
                return;
            }
        } else {
            activity.imageFetcher.setPauseWork(false);
        }
    }

    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    final ScoresActivity activity;
}
