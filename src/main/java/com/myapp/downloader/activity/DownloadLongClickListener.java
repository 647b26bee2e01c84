/*
 * Long-pressing a row removes that download entry from the activity's list, refreshes the adapter
 * and saves the list through the service. Any entry whose length is not 2 first gets a cancel
 * broadcast carrying its id. Once the list is empty, the animated background view is shown and
 * started.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.myapp.downloader.bean.Beatmap;

final class DownloadLongClickListener implements OnItemLongClickListener
{
	final DownloadServiceConnection host;
	
	DownloadLongClickListener(DownloadServiceConnection host)
	{
		this.host = host;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		Beatmap map = (Beatmap) parent.getItemAtPosition(position);
		if (map != null)
		{
			// Completed entries only leave the list; no cancel broadcast is sent, and the shorter
			// list is saved.
			if (map.getLength() == 2)
			{
				host.activity.downloads.remove(map);
				host.activity.adapter.notifyDataSetChanged();
				host.activity.service.saveBeatmaps();
			}
			else
			{
				Intent cancel = new Intent();
				cancel.setAction("com.myapp.downloader.canceltask");
				cancel.putExtra("id", map.getId());
				host.activity.broadcastManager.sendBroadcast(cancel);
				// Running tasks are stopped through the broadcast; others are dropped directly
				if (map.getLength() != 1)
				{
					host.activity.service.deleteTempFile(map);
				}
				host.activity.downloads.remove(map);
				host.activity.adapter.notifyDataSetChanged();
				host.activity.service.saveBeatmaps();
			}
			// Checked after both branches, so removing the last entry of any kind shows the
			// background.
			if (host.activity.downloads.size() == 0)
			{
				host.activity.backgroundView.setVisibility(View.VISIBLE);
				((AnimationDrawable) host.activity.backgroundView.getBackground()).start();
			}
		}
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
