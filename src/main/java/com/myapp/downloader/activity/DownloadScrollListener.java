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
		// count mirrors the scroll state; ProgressReceiver only redraws rows while it is idle.
		host.activity.count = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING)
		{
			// Flinging pauses taskManager only before Honeycomb; every other state resumes it.
			if (!AndroidUtils.hasHoneycomb())
			{
				host.activity.taskManager.setPauseWork(true);
			}
		}
		else
		{
			host.activity.taskManager.setPauseWork(false);
		}
	}
	
	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		return;
	}
}
