/*
 * Pauses the activity's image fetcher while the user list flings on devices below Honeycomb, and
 * resumes it in any other scroll state.
 */
package com.myapp.downloader.activity;

import android.widget.AbsListView;

import com.myapp.downloader.util.AndroidUtils;

final class UserScrollListener implements AbsListView.OnScrollListener {

	private final UserActivity activity;
	
	UserScrollListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Pause image loading while the list is flinging
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			// On Honeycomb and later a fling leaves the paused state unchanged. It is still
			// cleared once the list leaves the fling state.
			if (!AndroidUtils.hasHoneycomb()) activity.imageFetcher.setPauseWork(true);
		} else activity.imageFetcher.setPauseWork(false);
	}
	
}
