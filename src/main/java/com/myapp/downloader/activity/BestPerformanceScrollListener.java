/*
 * Starts loading the next page of BestPerformanceActivity when the list's scroll state changes
 * near its end.
 */
package com.myapp.downloader.activity;

import android.widget.AbsListView;

final class BestPerformanceScrollListener implements AbsListView.OnScrollListener {

	private final BestPerformanceActivity activity;

	BestPerformanceScrollListener(BestPerformanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (activity.loading || activity.page <= 0) return;
		// With 50 items, any last visible position above 40 triggers reload. A load already
		// running, or a page of 0 or less, suppresses it.
		if (view.getLastVisiblePosition() > activity.items.size() - 10) activity.reload();
	}

}
