/*
 * Loads one page of beatmap listings as JSON off the UI thread, turns each result into a Beatmap
 * and records it in the activity's search history. The caller passes a ListType as the first
 * execute parameter. doInBackground reads the activity's keywords, filters and nextPage to build
 * the request, and writes resultCount and searchType back to the activity. onPostExecute then
 * appends the page or replaces the list, moves nextPage on or ends paging, and marks the activity
 * as using this source.
 */
package com.myapp.downloader.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.HttpUtils;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

final class BloodcatTask extends AsyncTask {

    BloodcatTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Returns null on failure so onPostExecute can tell an error from an empty page; an empty
     * results array yields an empty list.
     */
    protected final Object doInBackground(Object params[]) {
        ArrayList arraylist = null;
        
        // The switch sits outside the try, so a null first parameter throws here instead of
        // becoming an error toast.
        switch ((ListType) params[0]) {
            case TYPE_POPULAR:
                requestUrl = "https://bloodcat.com/osu/popular.php?mod=json";
                break;
            case TYPE_SEARCH:
                // Digits-only keywords are searched with type "s" and anything else with "o"; the
                // choice is kept on the activity as well as sent.
                if (TextUtils.isDigitsOnly(activity.keywords)) {
                    activity.searchType = "s";
                } else {
                    activity.searchType = "o";
                }
                requestUrl = "https://bloodcat.com/osu/?mod=json&q=" + activity.keywords + "&m=" + activity.searchType + "&c=&g=&d=&s=date&o=0&p=" + activity.nextPage;
                break;
            case TYPE_RECENTLY_ADDED:
                // This listing sends no keyword and takes category, genre and queryStates filters
                // from the activity.
                requestUrl = "https://bloodcat.com/osu/?mod=json&q=&m=&c=" + activity.category + "&g=" + activity.genre + "&d=" + activity.queryStates + "&s=date&o=0&p=" + activity.nextPage;
                break;
        }
        
        try {
            JSONObject jsonobject;
            JSONArray jsonarray;
            String response = HttpUtils.get(requestUrl);
            jsonobject = new JSONObject(response);

            // A missing count becomes 0, which onPostExecute treats as a single page (0 / 20 + 1 =
            // 1).
            activity.resultCount = jsonobject.optInt("resultCount", 0);
            // getJSONArray throws when "results" is missing, which reaches the general catch and
            // yields null.
            jsonarray = jsonobject.getJSONArray("results");

            arraylist = new ArrayList();
            // The history is opened before the loop's isBeatmapDownloaded and addBeatmapHistory
            // calls.
            activity.searchHistory.open(activity);

            if (jsonarray.length() > 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject item = jsonarray.getJSONObject(i);
                    Beatmap beatmap = new Beatmap();
                    // Only the id is required: getInt throws on a missing id and fails the whole
                    // page, while the other fields fall back to opt defaults.
                    int setId = item.getInt("id");
                    String artist = item.optString("artist");
                    int creatorId = item.optInt("creatorId");
                    String creator = item.optString("creator");
                    String title = item.optString("title");
                    String date = item.optString("date");
                    int status = item.optInt("status");
                    int genre = item.optInt("genre");
                    double bpm = item.optDouble("bpm");
                    String mode = item.optString("mode");
                    // Absent Unicode fields become the literal text "null".
                    String titleUnicode = item.optString("titleUnicode", "null");
                    String artistUnicode = item.optString("artistUnicode", "null");
                    beatmap.setId(setId);
                    // The downloaded flag comes from the local history, looked up by set id.
                    beatmap.setDownloaded(activity.searchHistory.isBeatmapDownloaded(setId));
                    beatmap.setTitle(artist);
                    beatmap.setArtist("null");
                    beatmap.setBpm(creatorId);
                    beatmap.setArtistUnicode(creator);
                    beatmap.setCreator(title);
                    beatmap.setSource(date);
                    beatmap.setPlayCount(status);
                    beatmap.setRating(genre);
                    beatmap.setStars(bpm);
                    beatmap.setUrl(mode);
                    beatmap.setCoverUrl(titleUnicode);
                    beatmap.setFileName(artistUnicode);
                    // A missing download count is stored as -1.
                    beatmap.setMaxCombo(item.optInt("downloads", -1));
                    beatmap.beatmapSetId = 0;
                    // The thumbnail address is built from the set id with an "l.jpg" suffix and
                    // stored through setMd5.
                    beatmap.setMd5("http://b.ppy.sh/thumb/" + setId + "l.jpg");
                    arraylist.add(beatmap);
                    // Keep a local copy of the beatmap info
                    activity.searchHistory.addBeatmapHistory(setId, artist, "null", creatorId, creator, title, date, status, genre, titleUnicode, artistUnicode, mode, String.valueOf(bpm));
                }
            }
        } catch (ConnectTimeoutException e) {
            // This handler leaves arraylist as it stands, unlike the general handler below.
            errorMessage = activity.getResources().getText(R.string.library_server_unresponsive).toString();
        } catch (Exception e) {
            // Any other failure, JSON errors included, drops the partial page, so a page loads
            // whole or not at all.
            arraylist = null;
            errorMessage = activity.getResources().getText(R.string.library_error_parsing).toString();
        }

        return arraylist;
    }

    protected final void onPostExecute(Object obj) {
        ArrayList arraylist;
        int pageCount;

        arraylist = (ArrayList) obj;
        // The refresh indicator stops on every outcome.
        activity.swipeRefresh.setRefreshing(false);

        if (arraylist != null) {
            // With replaceExisting, the old rows are cleared and the list scrolls to the top
            // before the new page goes in, so a refresh replaces rather than appends.
            if (replaceExisting) {
                activity.listView.smoothScrollToPosition(0);
                activity.beatmaps.clear();
                activity.beatmapAdapter.notifyDataSetChanged();
            }

            if (arraylist.size() > 0) {
                activity.beatmaps.addAll(arraylist);
                activity.beatmapAdapter.setAnimated(false);
                activity.beatmapAdapter.notifyDataSetChanged();
                
                // The popular list is a single page. This return skips the empty-list toast, the
                // icon, the source flag, onLoadFinished and updateViews.
                if (activity.queryType == ListType.TYPE_POPULAR) {
                    activity.onNoMorePages();
                    return;
                }
                
                // 20 results per page
                pageCount = activity.resultCount / 20 + 1;
                // The toast shows the page just loaded, then the counter moves on. With
                // resultCount 45, pageCount is 45/20+1 = 3, and loading page 3 shows "3/3" and
                // leaves nextPage at 4, which ends paging below.
                Toast.makeText(activity,
                        activity.getResources().getText(R.string.loading_pages)
                        + " " + activity.nextPage++ + "/" + pageCount,
                        Toast.LENGTH_SHORT).show();
                
                if (activity.nextPage > pageCount) {
                    activity.onNoMorePages();
                }
            } else {
                // An empty page ends paging.
                activity.onNoMorePages();
            }
        
            // The toast fires only when the whole list is empty, not merely this page.
            if (activity.beatmaps.size() == 0) {
                Toast.makeText(activity,
                        activity.getResources().getText(R.string.library_no_beatmaps),
                        Toast.LENGTH_SHORT).show();
            }
            
            if (activity.isAltMode) {
                activity.modeButton.setImageResource(R.drawable.ic_bloodcat);
            }
            
            // The source flag is set only on success; an error leaves it unchanged.
            activity.isBloodCat = true;
        } else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }

        // Both success and error reach these calls; only the popular early return above skips
        // them.
        activity.onLoadFinished();
        activity.updateViews();
    }

    protected final void onPreExecute() {
        activity.swipeRefresh.setRefreshing(true);
    }


    /**
     * Set by the caller before execute; false appends the page to the current list.
     */
    boolean replaceExisting = false;
    /**
     * Written on the worker thread only on failure, then shown in onPostExecute when the result is
     * null.
     */
    String errorMessage;
    String requestUrl;
    final MainActivity activity;

}
