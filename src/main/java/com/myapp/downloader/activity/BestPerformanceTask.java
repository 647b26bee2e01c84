/*
 * Fetches one page of a user's profile leaderboard HTML with Jsoup, parses it into BeatmapMetadata
 * items, and merges them into BestPerformanceActivity. The URL is built from the activity's
 * userId, mode, queryType and page, so these must be set before execute. onPostExecute appends the
 * page or replaces the items according to clearOnLoad, and advances page only after a non-empty
 * page. It calls activity.onLoadFinished last, whether the fetch worked or not.
 */
package com.myapp.downloader.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.BeatmapMetadata;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Scrapes one page of a user's best performances or first places from the profile page.
 */
final class BestPerformanceTask extends AsyncTask<Object, Void, ArrayList<BeatmapMetadata>> {

	private final BestPerformanceActivity activity;
	/**
	 * When true, the activity's current items are dropped before this page is added. When false,
	 * the page is appended to them.
	 */
	boolean clearOnLoad = false;

	BestPerformanceTask(BestPerformanceActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final ArrayList<BeatmapMetadata> doInBackground(Object[] params) {
		return fetchBestPerformance();
	}

	@Override
	protected final void onPostExecute(ArrayList<BeatmapMetadata> result) {
		activity.refreshLayout.setRefreshing(false);
		if (result != null) {
			if (clearOnLoad) activity.items.clear();
			activity.items.addAll(result);
			activity.adapter.notifyDataSetChanged();
			// An empty page marks the end: paging stops and the page counter is not advanced.
			if (result.size() == 0) {
				activity.onNoMorePages();
			} else activity.page++;
			// This checks the combined list, so the empty toast appears only when nothing at all
			// has loaded, not when a later page comes back empty.
			if (activity.items.size() == 0) {
				if (activity.isBestPerformance) {
					Toast.makeText(activity,
						activity.getResources().getText(R.string.error_no_best_performance).toString(), Toast.LENGTH_LONG).show();
				} else Toast.makeText(activity,
					activity.getResources().getText(R.string.error_no_recent_performance).toString(), Toast.LENGTH_LONG).show();
			}
		} else Toast.makeText(activity, activity.getResources().getText(R.string.error_network).toString(), Toast.LENGTH_LONG).show();
		// This runs on every outcome, including network failure, after the items and the page
		// counter have been updated.
		activity.onLoadFinished();
	}

	@Override
	protected final void onPreExecute() {
		activity.refreshLayout.setRefreshing(true);
	}

	private ArrayList<BeatmapMetadata> fetchBestPerformance() {
		ArrayList<BeatmapMetadata> result;
		try {
			String url = "https://osu.ppy.sh/pages/include/profile-leader.php?u="
				+ activity.userId + "&m=" + activity.mode + "&" + activity.queryType + "=" + activity.page;
			Document document = Jsoup.connect(url).userAgent("Mozilla").get();
			result = new ArrayList<BeatmapMetadata>();
			// Best performances and first places are told apart by the prefix of their div id.
			Elements elements = document.select(activity.isBestPerformance ? "div[id^=performance]" : "div[id^=leader]");
			for (Element e : elements) {
				BeatmapMetadata item = new BeatmapMetadata();
				String id = e.attr("id");
				// The regex takes the digits that follow a word and a hyphen, so "performance-12"
				// gives rank 12. Divs whose id has no such part are skipped.
				Pattern pattern = Pattern.compile("\\w+\\-(\\d+)");
				Matcher matcher = pattern.matcher(id);
				if (matcher.find()) {
					item.setRank(Integer.valueOf(matcher.group(1)).intValue());
					Element h = e.select("div.h").first();
					item.setRankImageUrl(h.select("img").first().attr("src"));
					item.setTitle(h.text());
					item.setUrl(h.select("a").first().attr("abs:href"));
					// The date text is parsed with the activity's dateFormat and written back out
					// with shortDateFormat. A ParseException discards the whole page and returns
					// null, just as an IOException does.
					Date date = activity.dateFormat.parse(e.select("div.c").first().text());
					item.setDate(activity.shortDateFormat.format(date));
					item.setPp(e.select("div.pp-display").first().text());
					// The weight is kept as inner HTML, markup included, not as plain text.
					item.setWeightHtml(e.select("div.pp-display-weight").html());
					result.add(item);
				}
			}
		} catch (IOException e) {
			result = null;
			e.printStackTrace();
		} catch (ParseException e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}

}
