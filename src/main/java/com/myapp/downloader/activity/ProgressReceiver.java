/*
 * Handles two download broadcasts for the activity's list. A progress update redraws one visible
 * row's status text and progress bar in place, skipping the adapter, and only while the list is
 * idle. A finished notice refreshes the adapter and shows the animated background if the list has
 * emptied.
 */
package com.myapp.downloader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Beatmap;

final class ProgressReceiver extends BroadcastReceiver
{
	final DownloadServiceConnection host;
	
	ProgressReceiver(DownloadServiceConnection host)
	{
		this.host = host;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("com.myapp.downloader.progressupdate"))
		{
			// Only redraw rows while the list is not scrolling
			if (host.activity.scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				// A missing position defaults to -10, which is outside the visible range and is
				// ignored.
				final int position = intent.getIntExtra("position", -10);
				if (position >= host.activity.listView.getFirstVisiblePosition() && position <= host.activity.listView.getLastVisiblePosition())
				{
					try
					{
						final Beatmap map = (Beatmap) host.activity.listView.getItemAtPosition(position);
						// Requiring a positive total also keeps the percentage below from dividing
						// by zero.
						if (map != null && map.getLength() == 1 && map.getLastUpdate() > 0)
						{
							// Children are indexed from the first visible row, so position 12 with
							// row 10 first visible is child 2.
							View child = host.activity.listView.getChildAt(position - host.activity.listView.getFirstVisiblePosition());
							if (child != null)
							{
								TextView status = (TextView) child.findViewById(R.id.status);
								ProgressBar progress = (ProgressBar) child.findViewById(R.id.progressBar);
								// beatmapSetId is shown as the amount done and getLastUpdate as
								// the total, each divided by 1024*1024; 5242880 of 20971520 reads
								// "5.00 MB/20.00 MB 25 %".
								status.setText(String.format("%.2f MB/%.2f MB %d %%", (double) map.beatmapSetId / (1024 * 1024),
										(double) map.getLastUpdate() / (1024 * 1024), 100L * map.beatmapSetId
												/ map.getLastUpdate()));
								progress.setProgress((int) (100L * map.beatmapSetId / map.getLastUpdate()));
							}
						}
					}
					catch (Exception ex)
					{
						// Any failure while redrawing the row is only printed, and that update is
						// dropped.
						ex.printStackTrace();
					}
				}
			}
		}
		else if (intent.getAction().equals("com.myapp.downloader.progressfinished"))
		{
			host.activity.adapter.notifyDataSetChanged();
			if (host.activity.downloads.size() == 0)
			{
				host.activity.backgroundView.setVisibility(View.VISIBLE);
				((AnimationDrawable) host.activity.backgroundView.getBackground()).start();
			}
		}
	}
}
