/*
 * Scrapes one page of a performance ranking table with Jsoup, using the activity's mode, optional
 * country and nextPage, and turns each row into a Performance that is also recorded in the user
 * history. onPostExecute appends the rows or replaces the list, ends paging at page 200 or on an
 * empty page, and otherwise moves nextPage on. An IOException or NullPointerException during fetch
 * or parse gives null and an error toast.
 */
package com.myapp.downloader.activity;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Performance;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

final class PerformanceLoadTask extends AsyncTask {

    PerformanceLoadTask(PerformanceRankingActivity activity) {
        this.activity = activity;
    }

    protected final Object doInBackground(Object params[]) {

        // An empty or null country adds no filter parameter.
        String country = !TextUtils.isEmpty(activity.country) ? "&c=" + activity.country : "";
        String url = "https://osu.ppy.sh/p/pp/?m=" + activity.mode + country + "&page=" + activity.nextPage;
        
        ArrayList<Performance> arraylist = null;
        Document document;
        
        try {
            document = Jsoup.connect(url).userAgent("Mozilla").get();
            arraylist = new ArrayList<Performance>();

            // The row selector depends on whether a country filter is set
            Elements elements = (!TextUtils.isEmpty(activity.country))
                    ? document.select("table.beatmapListing").first().select("tr[onclick^=document.location=]")
                    : document.select("table.beatmapListing").first().select("tr[class^=row]");

            for (Element element : elements) {
                Elements cells = element.select("td");

                Performance performance = new Performance();
                // Cells are read by position: rank, then flag and name, accuracy, play count and
                // points.
                performance.setRank(cells.get(0).text());
                
                String flagUrl = cells.get(1).select("img").first().attr("abs:src");
                // The country code is the flag image's file name with ".gif" removed, so a flag
                // file "jp.gif" gives "jp".
                performance.setCountry(flagUrl.substring(flagUrl.lastIndexOf("/") + 1).replaceAll(".gif", ""));
                
                performance.setUserName(cells.get(1).select("a").first().text());
                
                String userUrl = cells.get(1).select("a").first().attr("href");
                // The user id is the first numberPattern match in the profile link; a row with no
                // match is neither listed nor recorded.
                Matcher matcher = this.activity.numberPattern.matcher(userUrl);

                if (matcher.find()) {
                    performance.setUserId(Integer.valueOf(matcher.group()));
                    performance.setAccuracy(cells.get(2).text());
                    performance.setPlayCount(cells.get(3).text());
                    performance.setPerformancePoints(cells.get(4).text());
                    arraylist.add(performance);
                    this.activity.searchHistory.addUserHistory(performance.getUserId(), performance.getUserName());
                }
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            arraylist = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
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
                activity.rankings.clear();
            }

            activity.rankings.addAll(arraylist);
            activity.rankingAdapter.notifyDataSetChanged();
            
            // Page 200 is a hard limit: once it loads, paging stops even when it has rows.
            if (activity.nextPage == 200 || arraylist.size() == 0) {
                activity.onNoMorePages();
            } else {
                ++activity.nextPage;
            }
            
        } else {
            // Network and parse failures show the same message.
            Toast.makeText(activity, activity.getResources().getText(R.string.library_error_parsing ).toString(), Toast.LENGTH_LONG).show();
        }

        // Both success and error reach this call.
        activity.onLoadFinished();
    }

    protected final void onPreExecute() {
        activity.swipeRefresh.setRefreshing(true);
    }

    /**
     * Set by the caller before execute; false appends to the current rankings.
     */
    boolean replaceExisting = false;
    final PerformanceRankingActivity activity;
}
