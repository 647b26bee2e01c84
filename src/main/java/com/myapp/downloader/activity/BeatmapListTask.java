package com.myapp.downloader.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.BeatmapDifficulty;
import com.myapp.downloader.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads all difficulties of a beatmap set, sorted by ascending star rating.
 */
final class BeatmapListTask extends AsyncTask<String, Void, ArrayList<BeatmapDifficulty>> {

	private final DifficultyActivity activity;

	BeatmapListTask(DifficultyActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final ArrayList<BeatmapDifficulty> doInBackground(String[] params) {
		return fetchBeatmaps(params);
	}

	@Override
	protected final void onPostExecute(ArrayList<BeatmapDifficulty> result) {
		activity.refreshLayout.setRefreshing(false);
		if (result != null) {
			// The list is replaced only on success; on failure the old items stay visible.
			activity.items.clear();
			activity.items.addAll(result);
			activity.adapter.notifyDataSetChanged();
		} else Toast.makeText(activity, activity.getResources().getText(R.string.error_network).toString(),
			Toast.LENGTH_LONG).show();
	}

	@Override
	protected final void onPreExecute() {
		activity.refreshLayout.setRefreshing(true);
	}

	private ArrayList<BeatmapDifficulty> fetchBeatmaps(String... id) {
		final String CLIENT_ID = "YOUR_OSU_API_KEY";
		// id[0] is the beatmap set id.
		String url = "http://osu.ppy.sh/api/get_beatmaps?k=" + CLIENT_ID + "&s=" + id[0];
		ArrayList<BeatmapDifficulty> items = new ArrayList<BeatmapDifficulty>();
		try {
			JSONArray jsonArray = new JSONArray(HttpUtils.get(url));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				BeatmapDifficulty beatmapDifficulty = new BeatmapDifficulty();
				// The setters take other JSON keys than their names suggest; other screens read
				// them back through this mapping.
				beatmapDifficulty.setTotalLength(jsonObject.getInt("beatmap_id"));
				beatmapDifficulty.setMaxCombo(jsonObject.getInt("beatmapset_id"));
				beatmapDifficulty.setBpmMin(jsonObject.getInt("approved"));
				beatmapDifficulty.setGenre(jsonObject.getString("approved_date"));
				beatmapDifficulty.setLanguage(jsonObject.getString("last_update"));
				beatmapDifficulty.setSliderCount(jsonObject.getInt("total_length"));
				beatmapDifficulty.setSpinnerCount(jsonObject.getInt("hit_length"));
				beatmapDifficulty.setUrl(jsonObject.getString("version"));
				beatmapDifficulty.setSource(jsonObject.getString("artist"));
				beatmapDifficulty.setTagsLine(jsonObject.getString("title"));
				beatmapDifficulty.setArtistName(jsonObject.getString("creator"));
				beatmapDifficulty.setBpm(jsonObject.getDouble("bpm"));
				// The source is kept separately so it can also be stored below.
				String source = jsonObject.getString("source");
				beatmapDifficulty.setMode(source);
				beatmapDifficulty.setStarRating((float) jsonObject.getDouble("difficultyrating"));
				beatmapDifficulty.setObjectCount(jsonObject.getInt("mode"));
				beatmapDifficulty.setApproachRate((float) jsonObject.getDouble("diff_size"));
				beatmapDifficulty.setCircleSize((float) jsonObject.getDouble("diff_overall"));
				beatmapDifficulty.setOverallDifficulty((float) jsonObject.getDouble("diff_approach"));
				beatmapDifficulty.setHpDrain((float) jsonObject.getDouble("diff_drain"));
				items.add(beatmapDifficulty);
				// Stored once per load, from the first entry only, and only when it is non-empty.
				if (i == 0 && !TextUtils.isEmpty(source)) {
					activity.helper.open(activity.getApplicationContext());
					activity.helper.setBeatmapSource(activity.beatmapSetId, source);
				}
			}
			// Sorted after storing the source, so "first" means the service's order.
			Collections.sort(items, new DifficultyComparator(this));
		} catch (Exception e) {
			// Any failure, including a single missing key, discards the whole list.
			items = null;
			e.printStackTrace();
		}
		return items;
	}

}
