package com.myapp.downloader.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.myapp.downloader.bean.Beatmap;

import java.util.Iterator;

/**
 * Drops every length 2 entry off the UI thread, then refreshes the list on it.
 */
final class RemoveCompletedTask extends AsyncTask<Object, Object, Object>
{
	final DownloadsActivity activity;
	
	RemoveCompletedTask(DownloadsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		Iterator<Beatmap> iterator = activity.downloads.iterator();
		// Cancellation stops between items; entries already removed stay removed.
		while (iterator.hasNext() && !isCancelled())
		{
			if (iterator.next().getLength() == 2)
			{
				iterator.remove();
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		activity.adapter.notifyDataSetChanged();
		// The service is told once for the whole batch.
		activity.service.saveBeatmaps();
		if (activity.downloads.size() == 0)
		{
			activity.backgroundView.setVisibility(View.VISIBLE);
			((AnimationDrawable) activity.backgroundView.getBackground()).start();
		}
	}
}
