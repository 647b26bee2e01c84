/*
 * Starts a download straight from a long press on MainActivity's beatmap list and marks the row,
 * doing the same as the download choice in BeatmapMenuClickListener.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.service.DownloadService;
import com.umeng.analytics.MobclickAgent;

final class MainItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final MainActivity activity;

	MainItemLongClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		Beatmap beatmap = (Beatmap) parent.getItemAtPosition(position);

		if (beatmap != null)
		{
			MobclickAgent.onEvent(activity, "download");
			// start download service
			Intent service = new Intent(activity, DownloadService.class);
			service.putExtra("beatmap", (Parcelable) beatmap);
			activity.startService(service);

			// mark as downloaded
			beatmap.setDownloaded(true);

			// Redraws the list so the mark appears at once, before the service has finished.
			activity.beatmapAdapter.notifyDataSetChanged();
		}

		// Returning true consumes the press even when the item is null, so no normal click
		// follows.
		return true;
	}
}
