/*
 * Lets BestPerformanceActivity react to row taps. The row's BeatmapMetadata is read back from the
 * adapter by position, and its URL is handed to the system, which picks the app that opens it.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.myapp.downloader.bean.BeatmapMetadata;

/**
 * Opens the link from getUrl() of the tapped row with ACTION_VIEW.
 */
final class BestPerformanceItemClickListener implements AdapterView.OnItemClickListener
{
	final BestPerformanceActivity activity;
	
	BestPerformanceItemClickListener(BestPerformanceActivity activity)
	{
		this.activity = activity;
	}
	

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		BeatmapMetadata metadata = (BeatmapMetadata) parent.getItemAtPosition(position);
		// A null item, such as a list header added without data, opens nothing.
		if (metadata != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(metadata.getUrl()));
			activity.startActivity(intent);
		}
	}
}
