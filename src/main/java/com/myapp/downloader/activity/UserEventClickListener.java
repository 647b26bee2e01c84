/*
 * Opens DifficultyActivity for a tapped entry in the user's event list and passes the event's
 * beatmap set id as the "beatmapSetId" extra. The guard tests the beatmap id, but only the set id
 * is sent.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.myapp.downloader.bean.Event;

final class UserEventClickListener implements AdapterView.OnItemClickListener {

	private final UserActivity activity;

	UserEventClickListener(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Event event = (Event) parent.getItemAtPosition(position);
		// Events without a positive beatmap id open nothing.
		if (event != null && event.getBeatmapId() > 0) {
			Intent intent = new Intent(activity, DifficultyActivity.class);
			intent.putExtra("beatmapSetId", event.getBeatmapSetId());
			activity.startActivity(intent);
		}
	}

}
