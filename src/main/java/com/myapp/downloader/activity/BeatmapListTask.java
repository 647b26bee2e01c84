/*
 * Loads every difficulty of one beatmap set from the remote get_beatmaps API on a background
 * thread and passes the result to DifficultyActivity. onPreExecute starts the refresh spinner,
 * doInBackground hands the arguments given to execute on to fetchBeatmaps, and onPostExecute stops
 * the spinner. It then either replaces the activity's items and notifies its adapter, or shows a
 * network error toast. The task reads and writes fields of the activity it holds, so the list and
 * adapter it fills belong to that activity.
 */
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
		// The spinner is stopped whether the fetch worked or failed.
		activity.refreshLayout.setRefreshing(false);
		// Null means the request or the parsing failed. An empty list still clears the items
		// already shown.
		if (result != null) {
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

	/**
	 * Only id[0] is read, so execute must get the set id as its first argument. Any exception,
	 * including a missing JSON key, makes the whole result null instead of a partial list.
	 */
	private ArrayList<BeatmapDifficulty> fetchBeatmaps(String... id) {
		final String CLIENT_ID = "YOUR_OSU_API_KEY";
		String url = "http://osu.ppy.sh/api/get_beatmaps?k=" + CLIENT_ID + "&s=" + id[0];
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
				String source = jsonObject.getString("source");
				beatmapDifficulty.setSource(source);
				beatmapDifficulty.setStarRating((float) jsonObject.getDouble("difficultyrating"));
				beatmapDifficulty.setMode(jsonObject.getInt("mode"));
				beatmapDifficulty.setCircleSize((float) jsonObject.getDouble("diff_size"));
				beatmapDifficulty.setOverallDifficulty((float) jsonObject.getDouble("diff_overall"));
				beatmapDifficulty.setApproachRate((float) jsonObject.getDouble("diff_approach"));
				beatmapDifficulty.setHpDrain((float) jsonObject.getDouble("diff_drain"));
				items.add(beatmapDifficulty);
				// The source is stored once per fetch, taken from the first entry, and only when
				// it is non-empty. It is keyed by activity.beatmapSetId, not by the parsed
				// beatmapset_id, and this database write runs on the background thread.
				if (i == 0 && !TextUtils.isEmpty(source)) {
					activity.helper.open(activity.getApplicationContext());
					activity.helper.setBeatmapSource(activity.beatmapSetId, source);
				}
			}
			// Sorting runs after every entry has parsed, so the adapter receives the difficulties
			// in ascending star rating.
			Collections.sort(items, new DifficultyComparator(this));
		} catch (Exception e) {
			items = null;
			e.printStackTrace();
		}
		return items;
	}

}
