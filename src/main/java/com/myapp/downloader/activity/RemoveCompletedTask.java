package com.myapp.downloader.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.myapp.downloader.bean.Beatmap;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Finds every length 2 entry off the UI thread, then drops them on it, where the adapter and the
 * service use the same list, and refreshes the list.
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
		LinkedList<Beatmap> completed = new LinkedList<Beatmap>();
		Iterator<Beatmap> iterator = activity.downloads.iterator();
		// Cancellation stops between items, and then nothing is removed.
		while (iterator.hasNext() && !isCancelled())
		{
			Beatmap map = iterator.next();
			if (map.getLength() == 2)
			{
				completed.add(map);
			}
		}
		return completed;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		activity.downloads.removeAll((LinkedList<Beatmap>) result);
		activity.adapter.notifyDataSetChanged();
		// The list is saved once for the whole batch.
		activity.service.saveBeatmaps();
		if (activity.downloads.size() == 0)
		{
			activity.backgroundView.setVisibility(View.VISIBLE);
			((AnimationDrawable) activity.backgroundView.getBackground()).start();
		}
	}
}
