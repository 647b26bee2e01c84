/*
 * Opens ScoresActivity for a tapped difficulty, passing its beatmap id, its title, its version as
 * "difficulty" and its mode as extras. A tap on a row whose getItemAtPosition returns null does
 * nothing.
 */
package com.myapp.downloader.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.myapp.downloader.bean.BeatmapDifficulty;

final class DifficultyClickListener implements AdapterView.OnItemClickListener {

	private final DifficultyActivity activity;

	DifficultyClickListener(DifficultyActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
		BeatmapDifficulty beatmapDifficulty = (BeatmapDifficulty) parent.getItemAtPosition(arg2);
		if (beatmapDifficulty != null) {
			
			// Any other status, including 0 and negative values, leaves this false, so the tap is
			// ignored.
			boolean hasRank = false;
			// Only the approved statuses 1, 2 and 3 open scores.
			switch (beatmapDifficulty.getApproved()) {
			case 1:
			case 2:
			case 3:
				hasRank = true;
				break;
			default:
				break;
			}

			if (hasRank) {
				Intent intent = new Intent(activity, ScoresActivity.class);
				intent.putExtra("beatmapId", beatmapDifficulty.getBeatmapId());
				intent.putExtra("title", beatmapDifficulty.getTitle());
				intent.putExtra("difficulty", beatmapDifficulty.getVersion());
				intent.putExtra("mode", beatmapDifficulty.getMode());
				activity.startActivity(intent);
			}
		}
	}
	
}
