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
			activity.beatmapAdapter.setScrolling(false);
		}
		else
		{
			activity.beatmapAdapter.setScrolling(true);
		}

		// pause image loading while flinging
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
		{
			if (!AndroidUtils.hasHoneycomb())
			{
				activity.imageFetcher.setPauseWork(true);
			}
		}
		else
		{
			activity.imageFetcher.setPauseWork(false);
		}

		// load the next page when close to the end of the list
		if (!activity.loading
				&& view.getLastVisiblePosition() > (activity.beatmaps.size() - 8)
				&& activity.pageCount > 1)
		{
			activity.loadMore();
		}
	}
}
