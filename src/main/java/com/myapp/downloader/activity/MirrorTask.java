/*
 * Loads one page of beatmaps from a mirror's JSON "maplist", paged only by nextPage and with no
 * result count. The caller passes a ListType; doInBackground builds the address from nextPage and
 * the keywords, fills Beatmaps with downloaded flags from the search history, and returns null on
 * failure. onPostExecute appends the page or replaces the list, moves nextPage on after a
 * non-empty page, ends paging on an empty one, and clears the activity's isBloodCat flag.
 */
package com.myapp.downloader.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.HttpUtils;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

final class MirrorTask extends AsyncTask {

    MirrorTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    protected final Object doInBackground(Object params[]) {
        ArrayList arraylist = null;
        // The switch is outside the try, so a null first parameter throws here instead of becoming
        // an error toast.
        switch ((ListType) params[0]) {
        case TYPE_POPULAR:
            // Each listing type puts the page number in the path; only search adds the keywords as
            // a query.
            requestUrl = "http://loli.al/mirror/hot/" + activity.nextPage + ".json";
            break;
        case TYPE_SEARCH:
            requestUrl = "http://loli.al/mirror/search/" + activity.nextPage + ".json?keyword=" + activity.keywords;
            break;
        case TYPE_RECENTLY_ADDED:
            requestUrl = "http://loli.al/mirror/home/" + activity.nextPage + ".json";
            break;
        }

        try {
            JSONArray jsonarray = (new JSONObject(HttpUtils.get(requestUrl)))
                    .getJSONArray("maplist");
            arraylist = new ArrayList();

            if (jsonarray.length() > 0) {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject item = jsonarray.getJSONObject(i);
                    Beatmap beat = new Beatmap();
                    // OSUSetid, id and Url are read with get and fail the whole page when absent;
                    // the other fields fall back to opt defaults.
                    int setid = item.getInt("OSUSetid");
                    String artist = item.optString("Artist");
                    String source = item.optString("Source");
                    String mapper = item.optString("Mapper");
                    String title = item.optString("Title");
                    String modifyDate = item.optString("ModifyDate");
                    int status = item.optInt("Status");

                    // The record's own id is kept through setStatus, apart from the set id.
                    beat.setStatus(item.getInt("id"));
                    beat.setId(setid);
                    beat.setDownloaded(activity.searchHistory.isBeatmapDownloaded(setid));
                    beat.setTitle(artist);
                    beat.setArtist(source);
                    beat.setArtistUnicode(mapper);
                    beat.setCreator(title);
                    beat.setSource(modifyDate);
                    beat.setPlayCount(status);
                    // Stars are always 0 for this source.
                    beat.setStars(0.0D);
                    // A missing download count is stored as -1.
                    beat.setMaxCombo(item.optInt("downloads", -1));
                    beat.beatmapSetId = 0;
                    // The background address goes through setMd5 and the download address through
                    // setHash.
                    beat.setMd5(item.optString("Background"));
                    beat.setHash(item.getString("Url"));
                    arraylist.add(beat);
                }

            }
        } catch (ConnectTimeoutException e) {
            errorMessage = activity.getResources().getText(R.string.library_server_unresponsive).toString();
        } catch (Exception e) {
            errorMessage = activity.getResources().getText(R.string.library_error_parsing).toString();
            // A failure drops the partial page, so a page loads whole or not at all.
            arraylist = null;
        }

        return arraylist;
    }

    protected final void onPostExecute(Object obj) {
        ArrayList arraylist = (ArrayList) obj;
        activity.swipeRefresh.setRefreshing(false);

        if (arraylist != null) {
            if (replaceExisting) {
                activity.listView.smoothScrollToPosition(0);
                activity.beatmaps.clear();
                activity.beatmapAdapter.notifyDataSetChanged();
            }

            if (arraylist.size() > 0) {
                activity.beatmaps.addAll(arraylist);
                activity.beatmapAdapter.setAnimated(false);
                activity.beatmapAdapter.notifyDataSetChanged();
                // With no total count, paging ends only on an empty page: if pages 1 to 3 have
                // rows and page 4 is empty, onNoMorePages runs after page 4.
                ++activity.nextPage;
            } else {
                activity.onNoMorePages();
            }

            if (activity.beatmaps.size() == 0) {
                Toast.makeText(activity, activity.getResources().getText(R.string.library_no_beatmaps), Toast.LENGTH_SHORT).show();
            }
            
            if (activity.isAltMode) {
                activity.modeButton.setImageResource(R.drawable.ic_loli);
            }

            // The flag is cleared only on success; an error leaves it unchanged.
            activity.isBloodCat = false;
        } else {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }

        // Both success and error reach these calls.
        activity.onLoadFinished();
        activity.updateViews();
    }

    protected final void onPreExecute() {
        activity.swipeRefresh.setRefreshing(true);
    }

    String errorMessage;
    String requestUrl;
    /**
     * Set by the caller before execute; false appends to the current list.
     */
    boolean replaceExisting = false;
    final MainActivity activity;
}
