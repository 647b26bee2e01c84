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
				// Only length -1 or 3 entries are enqueued; the favorite flag marks them as handled
				// until addDownload clears it, the rest are left as they are.
				if (map.getLength() == -1 || map.getLength() == 3)
				{
					map.favorite = true;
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
