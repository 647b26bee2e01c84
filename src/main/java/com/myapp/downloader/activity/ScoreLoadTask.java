/*
 * Fetches the scores for one beatmap as a JSON array off the UI thread, turns each entry into
 * PlayStats and records each player in the user history. The beatmap id comes from the first
 * execute parameter and the mode from the activity. onPostExecute replaces the whole score list
 * and scrolls to the top, or shows an error toast when the result is null. No paging is kept.
 */
package com.myapp.downloader.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.PlayStats;
import com.myapp.downloader.util.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class ScoreLoadTask extends AsyncTask {

    ScoreLoadTask(ScoresActivity activity) {
        this.activity = activity;
    }

    protected final Object doInBackground(Object[] params) {
        return fetchScores((String[]) params);
    }

    protected final void onPostExecute(Object result) {
        ArrayList<PlayStats> arraylist = (ArrayList<PlayStats>) result;
        activity.refreshLayout.setRefreshing(false);

        if (arraylist != null) {
            // Each load replaces the list instead of appending to it.
            activity.scores.clear();
            activity.scores.addAll(arraylist);
            activity.scoresAdapter.notifyDataSetChanged();
            activity.listView.smoothScrollToPosition(0);
        } else {
            Toast.makeText(activity,
                    activity.getResources().getText(R.string.library_error_parsing).toString(),
                    Toast.LENGTH_LONG).show();
        }
    }

    protected final void onPreExecute() {
        activity.refreshLayout.setRefreshing(true);
    }

    private ArrayList fetchScores(String[] sets) {
        // The beatmap id comes from sets[0] and the game mode from the activity.
        String url = "http://osu.ppy.sh/api/get_scores" + "?k=" + "YOUR_OSU_API_KEY" + "&b=" + sets[0] + "&m=" + activity.mode;
        ArrayList<PlayStats> arraylist = null;
        
        try {
            JSONArray jsonarray = new JSONArray(HttpUtils.get(url));
            arraylist = new ArrayList<PlayStats>();

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                PlayStats score = new PlayStats();
                // Every field is read with get, so one missing field discards the whole list.
                score.setScore(jsonobject.getLong("score"));
                score.setPlayerName(jsonobject.getString("username"));
                score.setMaxCombo(jsonobject.getInt("maxcombo"));
                score.setCount50(jsonobject.getInt("count50"));
                score.setCount100(jsonobject.getInt("count100"));
                score.setCount300(jsonobject.getInt("count300"));
                score.setCountMiss(jsonobject.getInt("countmiss"));
                score.setCountKatu(jsonobject.getInt("countkatu"));
                score.setCountGeki(jsonobject.getInt("countgeki"));
                score.setPerfect(jsonobject.getInt("perfect"));
                score.setEnabledMods(jsonobject.getInt("enabled_mods"));
                score.setUserId(jsonobject.getInt("user_id"));
                score.setDate(jsonobject.getString("date"));
                score.setRank(jsonobject.getString("rank"));
                arraylist.add(score);
                // Each player's id and name go into the user history as the list is built.
                activity.searchHistory.addUserHistory(score.getUserId(), score.getPlayerName());
            }
        } catch (Exception e) {
            // Null tells onPostExecute to show the error toast instead of touching the list.
            arraylist = null;
            e.printStackTrace();
        }

        return arraylist;
    }

    final ScoresActivity activity;
}
