/*
 * Acts on a tapped download according to its getLength() value. For -1 or 3 the beatmap is handed
 * back to the download service with addDownload. For 0 or 1 its value is set to 3 and its row id
 * is broadcast as a pause request. Any other value does nothing.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.myapp.downloader.bean.Beatmap;

final class DownloadItemClickListener implements AdapterView.OnItemClickListener {
	
	private final DownloadServiceConnection host;
	
	DownloadItemClickListener(DownloadServiceConnection host) {
		this.host = host;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
		Beatmap beatmap = (Beatmap) parent.getItemAtPosition(arg2);
		// favorite is set before acting, so further taps on the same beatmap are ignored for as
		// long as it stays true.
		if (beatmap != null && !beatmap.favorite) {
			beatmap.favorite = true;
			switch (beatmap.getLength()) {
			case -1:
			case 3:
				host.activity.service.addDownload(beatmap);
				break;
			case 0:
			case 1:
				// Mark the task as paused and tell the service to stop it
				beatmap.setLength(3);
				// Without pause and resume support the download restarts from 0 bytes.
				if (!beatmap.getVideo()) beatmap.beatmapSetId = 0L;
				Intent intent = new Intent();
				intent.setAction("com.myapp.downloader.pausetask");
				// The adapter's row id, cast to int, identifies the task in the pause broadcast.
				intent.putExtra("id", (int) parent.getItemIdAtPosition(arg2));
				host.activity.broadcastManager.sendBroadcast(intent);
				host.activity.adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
}
