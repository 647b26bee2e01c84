package com.myapp.downloader.activity;

import android.os.AsyncTask;

import com.myapp.downloader.bean.Beatmap;

final class QueueDownloadsTask extends AsyncTask<Object, Object, Object>
{
	final DownloadsActivity activity;
	
	QueueDownloadsTask(DownloadsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		for (Beatmap map : activity.downloads)
		{
			if (isCancelled())
			{
				break;
			}
			else if (!map.favorite)
			{
				// The favorite flag marks an entry as handled, so a later run skips it; only
				// length -1 or 3 entries are enqueued, the rest are just marked.
				map.favorite = true;
				if (map.getLength() == -1 || map.getLength() == 3)
				{
					activity.service.addDownload(map);
				}
			}
		}
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		activity.adapter.notifyDataSetChanged();
	}
}
