/*
 * Looks up the difficulties of the beatmap shown in SongPreviewActivity and starts preview
 * playback for one of them. doInBackground fetches and parses the set's beatmap list and sorts it
 * by ascending star rating. onPostExecute takes the last entry, builds previewUrl from its beatmap
 * id and calls startPlayback. A failed or empty fetch finishes the activity instead.
 */
package com.myapp.downloader.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import com.myapp.downloader.bean.BeatmapDifficulty;
import com.myapp.downloader.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class SongPreviewLoadTask extends AsyncTask<Object, Void, ArrayList<BeatmapDifficulty>> {

	private final SongPreviewActivity activity;

	SongPreviewLoadTask(SongPreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final ArrayList<BeatmapDifficulty> doInBackground(Object[] params) {
		return loadBeatmaps();
	}

	@Override
	protected final void onPostExecute(ArrayList<BeatmapDifficulty> result) {
		if (result != null && result.size() > 0) {
			// After sorting, ratings 1.5, 3.2 and 4.8 give index size() - 1 = 2, which picks the
			// 4.8 difficulty.
			BeatmapDifficulty beatmapDifficulty = result.get(result.size() - 1);
			activity.previewUrl = "https://bloodcat.com/osu/a/" + beatmapDifficulty.getBeatmapId();
			activity.startPlayback();
		} else activity.finish();
	}

	/**
	 * The set id comes from activity.beatmap.getId(), so the activity's beatmap must be set before
	 * execute. Any exception, such as a missing JSON key or an unreadable response, turns the
	 * result into null.
	 */
	private ArrayList<BeatmapDifficulty> loadBeatmaps() {
		final String CLIENT_ID = "YOUR_OSU_API_KEY";
		String url = "http://osu.ppy.sh/api/get_beatmaps?k=" + CLIENT_ID + "&s=" + activity.beatmap.getId();
		ArrayList<BeatmapDifficulty> items = new ArrayList<BeatmapDifficulty>();
		try {
			JSONArray jsonArray = new JSONArray(HttpUtils.get(url));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				BeatmapDifficulty beatmapDifficulty = new BeatmapDifficulty();
				beatmapDifficulty.setBeatmapId(jsonObject.getInt("beatmap_id"));
				beatmapDifficulty.setBeatmapSetId(jsonObject.getInt("beatmapset_id"));
				beatmapDifficulty.setApproved(jsonObject.getInt("approved"));
				beatmapDifficulty.setApprovedDate(jsonObject.getString("approved_date"));
				beatmapDifficulty.setLastUpdate(jsonObject.getString("last_update"));
				beatmapDifficulty.setTotalLength(jsonObject.getInt("total_length"));
				beatmapDifficulty.setHitLength(jsonObject.getInt("hit_length"));
				beatmapDifficulty.setVersion(jsonObject.getString("version"));
				beatmapDifficulty.setArtist(jsonObject.getString("artist"));
				beatmapDifficulty.setTitle(jsonObject.getString("title"));
				beatmapDifficulty.setCreator(jsonObject.getString("creator"));
				beatmapDifficulty.setBpm(jsonObject.getDouble("bpm"));
				beatmapDifficulty.setSource(jsonObject.getString("source"));
				beatmapDifficulty.setStarRating((float) jsonObject.getDouble("difficultyrating"));
				beatmapDifficulty.setMode(jsonObject.getInt("mode"));
				beatmapDifficulty.setCircleSize((float) jsonObject.getDouble("diff_size"));
				beatmapDifficulty.setOverallDifficulty((float) jsonObject.getDouble("diff_overall"));
				beatmapDifficulty.setApproachRate((float) jsonObject.getDouble("diff_approach"));
				beatmapDifficulty.setHpDrain((float) jsonObject.getDouble("diff_drain"));
				items.add(beatmapDifficulty);
			}
			// This sort is what makes the last element, the one onPostExecute chooses, the highest
			// rated difficulty.
			Collections.sort(items, new SongPreviewComparator(this));
		} catch (Exception e) {
			items = null;
			e.printStackTrace();
		}
		return items;
	}

}
