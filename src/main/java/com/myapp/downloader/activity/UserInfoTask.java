/*
 * Fetches a user's profile and recent events from the get_user API for UserActivity, using the
 * name passed to execute and the activity's current mode. The background step writes the parsed
 * User straight into activity.user, records its id and name through storage.addUserHistory, and
 * returns the events. onPostExecute stops the refresh spinner, then either fills the user view and
 * replaces the event list, or shows errorMessage when the result is null. The options menu is
 * invalidated on both outcomes.
 */
package com.myapp.downloader.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Event;
import com.myapp.downloader.bean.User;
import com.myapp.downloader.util.AndroidUtils;
import com.myapp.downloader.util.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserInfoTask extends AsyncTask<String, Void, ArrayList<Event>> {

	private final UserActivity activity;
	/**
	 * Set on the background thread only on the paths where fetchUser returns null. onPostExecute
	 * reads it as the toast text.
	 */
	private String errorMessage;

	UserInfoTask(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final ArrayList<Event> doInBackground(String[] params) {
		return fetchUser(params);
	}

	@Override
	protected final void onPostExecute(ArrayList<Event> result) {
		activity.refreshLayout.setRefreshing(false);
		if (result != null) {
			MobclickAgent.onEvent(activity, "UserPage");
			activity.populateUser();
			activity.events.clear();
			activity.events.addAll(result);
			activity.eventAdapter.notifyDataSetChanged();
			// The list scrolls back to the top so the new events are shown from the first entry.
			activity.listView.smoothScrollToPosition(0);
		} else {
			Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
		}
		activity.invalidateOptionsMenu();
	}

	@Override
	protected final void onPreExecute() {
		activity.refreshLayout.setRefreshing(true);
	}

	private ArrayList<Event> fetchUser(String... name) {
		final String CLIENT_ID = "YOUR_OSU_API_KEY";
		String url = "http://osu.ppy.sh/api/get_user?k=" + CLIENT_ID + "&u="
			+ AndroidUtils.urlEncode(name[0]) + "&m=" + activity.mode + "&type=string&event_days=31";
		ArrayList<Event> result = new ArrayList<Event>();
		try {
			JSONArray jsonArray = new JSONArray(HttpUtils.get(url));
			// An empty array means no such user, so this returns null with the no-user message
			// instead of the network one.
			if (jsonArray.length() == 0) {
				errorMessage = activity.getResources().getText(R.string.error_no_user).toString();
				return null;
			}
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			activity.user = new User();
			// The opt getters fall back to 0, 0.0 or an empty string when a field is missing, so
			// absent profile fields do not fail the fetch.
			activity.user.setUserId(jsonObject.optInt("user_id"));
			activity.user.setUsername(jsonObject.optString("username", ""));
			activity.user.setCount300(jsonObject.optInt("count300"));
			activity.user.setCount100(jsonObject.optInt("count100"));
			activity.user.setCount50(jsonObject.optInt("count50"));
			activity.user.setPlayCount(jsonObject.optInt("playcount"));
			activity.user.setRankedScore(jsonObject.optLong("ranked_score"));
			activity.user.setTotalScore(jsonObject.optLong("total_score"));
			activity.user.setPpRank(jsonObject.optInt("pp_rank"));
			activity.user.setLevel(jsonObject.optDouble("level", 0.0));
			activity.user.setPerformance(jsonObject.optDouble("pp_raw", 0.0));
			activity.user.setAccuracy(jsonObject.optDouble("accuracy", 0.0));
			activity.user.setSsCount(jsonObject.optInt("count_rank_ss"));
			activity.user.setSCount(jsonObject.optInt("count_rank_s"));
			activity.user.setACount(jsonObject.optInt("count_rank_a"));
			activity.user.setCountry(jsonObject.optString("country"));
			activity.storage.addUserHistory(activity.user.getUserId(), activity.user.getUsername());
			// getJSONArray throws when events is missing, which lands in the catch below and
			// reports a network error, though activity.user has already been replaced by then.
			JSONArray events = jsonObject.getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject event = events.getJSONObject(i);
				Event item = new Event();
				item.setDisplayHtml(event.optString("display_html"));
				item.setBeatmapId(event.optInt("beatmap_id"));
				item.setBeatmapSetId(event.optInt("beatmapset_id"));
				item.setDate(event.optString("date"));
				item.setEpicFactor(event.optInt("epicfactor"));
				result.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
			errorMessage = activity.getResources().getText(R.string.error_network).toString();
		}
		return result;
	}

}
