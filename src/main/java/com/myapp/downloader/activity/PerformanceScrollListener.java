/*
 * Starts the next ranking load when the scroll state changes and the last visible row is within
 * ten rows of the end.
 */
package com.myapp.downloader.activity;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class PerformanceScrollListener implements OnScrollListener {

    PerformanceScrollListener(PerformanceRankingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int i) {
        // The loading check keeps loads from overlapping, and nextPage must be positive for any
        // load to start here.
        if (!activity.loading && activity.nextPage > 0) {
            // With 50 rankings, the threshold is 40, so a last visible position of 41 triggers
            // reload.
            boolean endReached = absListView.getLastVisiblePosition() > activity.rankings.size() - 10;
            
            if (endReached) {
                activity.reload();
            }
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int i, int j, int k) {

    }

    final PerformanceRankingActivity activity;
}
