/*
 * Tapping a beatmap row opens a cancelable dialog of the activity's action labels; a
 * BeatmapMenuClickListener given this listener and the tapped beatmap handles the choice.
 */
package com.myapp.downloader.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.myapp.downloader.bean.Beatmap;

final class BeatmapItemClickListener implements OnItemClickListener
{
	final MainActivity activity;
	
	BeatmapItemClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Beatmap map = (Beatmap) parent.getItemAtPosition(position);
		// A null item opens no dialog.
		if (map != null)
		{
			new AlertDialog.Builder(activity).setCancelable(true)
					.setItems(activity.actionLabels, new BeatmapMenuClickListener(this, map)).show()
					.setCanceledOnTouchOutside(true);
		}
	}
}
