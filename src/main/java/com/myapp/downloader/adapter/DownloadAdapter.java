/*
 * Turns a LinkedList of Beatmap download entries into download_item rows with a title, id, cover,
 * status text and progress bar. getLength() picks the status message. beatmapSetId and
 * getLastUpdate() act as done and total byte counts, which feed both the MB text and the bar.
 * nonEnglish is read from the preferences once, at construction, and has no setter here.
 */
package com.myapp.downloader.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.ImageFetcher;

import java.util.LinkedList;

public final class DownloadAdapter extends BaseAdapter {

    private Context context;
    private LinkedList items;
    private LayoutInflater inflater;
    private ImageFetcher imageLoader;
    private boolean nonEnglish;

    public DownloadAdapter(Context context, LinkedList list, ImageFetcher imageLoader) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the preference was never saved.
        nonEnglish = sharedpreferences.getBoolean("nonEnglish", true);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        Beatmap obj = (Beatmap) items.get(i);
        return obj.getId();
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        DownloadViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.download_item, viewGroup, false);
            holder = new DownloadViewHolder();
            holder.title = (TextView) v.findViewById(R.id.songTitle);
            holder.beatmapId = (TextView) v.findViewById(R.id.beatmapId);
            holder.cover = (ImageView) v.findViewById(R.id.cover);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            holder.statusText = (TextView) v.findViewById(R.id.status);
            v.setTag(holder);
        } else {
            holder = (DownloadViewHolder) v.getTag();
        }

        Beatmap beatmap = (Beatmap) getItem(i);
        // Same title rule as BeatmapAdapter: getCreator(), replaced by a non-empty getCoverUrl()
        // other than the text "null" when nonEnglish is set.
        String title = beatmap.getCreator();
        if (nonEnglish && !TextUtils.isEmpty(beatmap.getCoverUrl()) && !beatmap.getCoverUrl().equals("null")) {
            title = beatmap.getCoverUrl();
        }
        holder.title.setText(title);
        holder.beatmapId.setText(String.valueOf(beatmap.getId()));

        // The cover is requested with getMd5() as its key on every bind, including recycled rows.
        imageLoader.loadImage(beatmap.getMd5(), holder.cover);
        // -1 means failed, 0 queued, 1 running, 2 completed and 3 paused. Any
        // other value leaves the status text of a recycled row as it was.
        switch (beatmap.getLength()) {
            case -1:
                holder.statusText.setText(R.string.waiting_queue);
                break;

            case 1:
                // downloaded and total bytes, shown in MB
                if (beatmap.beatmapSetId > 0 && beatmap.getLastUpdate() > 0) {
                    // For example 5242880 of 10485760 bytes shows "5.00 MB/10.00 MB 50 %"; 1048576
                    // is bytes per MB and %% prints a literal percent sign.
                    holder.statusText.setText(String.format("%.2f MB/%.2f MB %d %%", new Object[]{beatmap.beatmapSetId / 1048576.0, beatmap.getLastUpdate() / 1048576.0, beatmap.beatmapSetId * 100 / beatmap.getLastUpdate()}));
                } else {
                    // Shown while either count is still zero or less, such as before the total is
                    // known.
                    holder.statusText.setText(R.string.checking_availability);
                }
                break;

            case 2:
                holder.statusText.setText(R.string.not_available);
                break;

            case 3:
                holder.statusText.setText(R.string.not_logged_in);
                break;

            case 0:
                holder.statusText.setText(R.string.connecting);
                break;
        }

        // The guard keeps a zero total out of the division; the bar then resets to 0 so a recycled
        // row does not keep old progress.
        if (beatmap.getLastUpdate() > 0) {
            int progress = (int) (beatmap.beatmapSetId * 100 / beatmap.getLastUpdate());
            holder.progressBar.setProgress(progress);
        } else {
            holder.progressBar.setProgress(0);
        }
        return v;
    }
}
