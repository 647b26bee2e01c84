package com.myapp.downloader.activity;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.myapp.downloader.util.AndroidUtils;

final class DownloadScrollListener implements OnScrollListener
{
	final DownloadServiceConnection host;
	
	DownloadScrollListener(DownloadServiceConnection host)
	{
		this.host = host;
	}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// ProgressReceiver only redraws rows while the list is idle.
		host.activity.scrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			// Flinging pauses imageFetcher only before Honeycomb; every other state resumes it.
			if (!AndroidUtils.hasHoneycomb())
			{
				host.activity.imageFetcher.setPauseWork(true);
			}
		}
		else
		{
			host.activity.imageFetcher.setPauseWork(false);
		}
	}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		return;
	}
}
