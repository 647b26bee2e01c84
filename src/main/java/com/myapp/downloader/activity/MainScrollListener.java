/*
 * Reacts to scroll-state changes on MainActivity's list. Row animation is on while the list moves,
 * image loading pauses during flings on older platforms, and the next page is requested near the
 * end.
 */
package com.myapp.downloader.activity;

import android.widget.AbsListView;

import com.myapp.downloader.util.AndroidUtils;

final class MainScrollListener implements AbsListView.OnScrollListener
{
	final MainActivity activity;

	MainScrollListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
	{
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			activity.beatmapAdapter.setAnimated(false);
		}
		else
		{
			activity.beatmapAdapter.setAnimated(true);
		}

		// pause image loading while flinging
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
		{
			// Pausing happens only when hasHoneycomb() is false; any state other than a fling
			// resumes loading.
			if (!AndroidUtils.hasHoneycomb())
			{
				activity.imageLoader.setPauseWork(true);
			}
		}
		else
		{
			activity.imageLoader.setPauseWork(false);
		}

		// load the next page when close to the end of the list
		if (!activity.isLoading
				&& view.getLastVisiblePosition() > (activity.beatmaps.size() - 8)
				&& activity.nextPage > 1)
		{
			activity.reload();
		}
	}
}
