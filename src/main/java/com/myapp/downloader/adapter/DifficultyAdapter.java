/*
 * Turns a list of BeatmapDifficulty objects into difficulty_item rows. Each bind sets a mode icon,
 * a version and creator header, star rating bar and text, title and artist, a line with length,
 * BPM and status name, the source, and four stat bars with labelled values. Widgets are looked up
 * only when a row is inflated and are then reused from a DifficultyViewHolder tag. Every widget is
 * set on each bind, so recycled rows show only the current item.
 */
package com.myapp.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.BeatmapDifficulty;
import com.myapp.downloader.util.StatusNames;

import java.util.ArrayList;

public final class DifficultyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList items;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so later changes by the caller show up in getCount and
     * getItem.
     */
    public DifficultyAdapter(Context context, ArrayList list) {
        this.context = context;
        this.items = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The row id is getBeatmapId().
     */
    @Override
    public long getItemId(int i) {
        BeatmapDifficulty obj = (BeatmapDifficulty) items.get(i);
        return obj.getBeatmapId();
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        DifficultyViewHolder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.difficulty_item, viewGroup, false);
            // These lookups run once per inflated row; a recycled row takes the holder from its
            // tag instead.
            holder = new DifficultyViewHolder();
            holder.titleText = (TextView) v.findViewById(R.id.tags);
            holder.artistText = (TextView) v.findViewById(R.id.source);
            holder.difficultyText = (TextView) v.findViewById(R.id.difficulty);
            holder.lengthText = (TextView) v.findViewById(R.id.time);
            holder.sourceText = (TextView) v.findViewById(R.id.modeText);
            holder.modeIcon = (ImageView) v.findViewById(R.id.modeIcon);
            holder.starRatingBar = (RatingBar) v.findViewById(R.id.starRatingBar);
            holder.starRatingText = (TextView) v.findViewById(R.id.difficultyLabel);
            holder.circleSizeText = (TextView) v.findViewById(R.id.overallDifficulty);
            holder.overallDifficultyText = (TextView) v.findViewById(R.id.approachRate);
            holder.approachRateText = (TextView) v.findViewById(R.id.circleSize);
            holder.hpDrainText = (TextView) v.findViewById(R.id.hpDrain);
            holder.circleSizeBar = (RatingBar) v.findViewById(R.id.approachRateBar);
            holder.overallDifficultyBar = (RatingBar) v.findViewById(R.id.circleSizeBar);
            holder.approachRateBar = (RatingBar) v.findViewById(R.id.overallDifficultyBar);
            holder.hpDrainBar = (RatingBar) v.findViewById(R.id.hpDrainBar);
            v.setTag(holder);
        } else {
            holder = (DifficultyViewHolder) v.getTag();
        }
        BeatmapDifficulty beatmapDifficulty = (BeatmapDifficulty) items.get(i);
        // getMode() picks the icon. Both 0 and any value outside 1 to 3 show mode_osu.
        switch (beatmapDifficulty.getMode()) {
            case 1:
                holder.modeIcon.setImageResource(R.drawable.rank_sh);
                break;

            case 2:
                holder.modeIcon.setImageResource(R.drawable.rank_s);
                break;

            case 3:
                holder.modeIcon.setImageResource(R.drawable.mode_catch);
                break;

            case 0:
            default:
                holder.modeIcon.setImageResource(R.drawable.mode_osu);
                break;
        }

        holder.difficultyText.setText("Difficulty: " + beatmapDifficulty.getVersion() + " (" + beatmapDifficulty.getCreator() + ")");
        holder.starRatingBar.setRating(beatmapDifficulty.getStarRating());
        holder.starRatingText.setText("Rating: " + beatmapDifficulty.getStarRating());
        holder.titleText.setText(beatmapDifficulty.getTitle());
        holder.artistText.setText(beatmapDifficulty.getArtist());

        // hit length in seconds, shown as [hh:]mm:ss
        int l = beatmapDifficulty.getHitLength();
        String length;
        // Worked example: l = 3725 gives min = 62 % 60 = 2, sec = 5 and 1 hour, shown as
        // "01:02:05"; l = 125 gives "02:05".
        int min = l / 60;
        min %= 60;
        int sec = l % 60;
        // Hours appear only from 3600 seconds up and are not wrapped, so 100 hours shows as
        // "100:00:00".
        if (l / 60 / 60 > 0) {
            length = String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf(l / 60 / 60), Integer.valueOf(min), Integer.valueOf(sec)});
        } else {
            length = String.format("%02d:%02d", new Object[]{Integer.valueOf(min), Integer.valueOf(sec)});
        }

        // getApproved() is the key into beatmapStatusNames.
        String statusName = StatusNames.beatmapStatusNames.get(beatmapDifficulty.getApproved());
        // The length, BPM and status name share one text view, separated by two spaces.
        holder.lengthText.setText("Length: " + length + "  BPM: " + beatmapDifficulty.getBpm() + "  " + statusName);

        holder.sourceText.setText(beatmapDifficulty.getSource());
        // The bars take the raw values, and the same values are repeated as labelled text below.
        holder.circleSizeBar.setRating(beatmapDifficulty.getCircleSize());
        holder.overallDifficultyBar.setRating(beatmapDifficulty.getOverallDifficulty());
        holder.approachRateBar.setRating(beatmapDifficulty.getApproachRate());
        holder.hpDrainBar.setRating(beatmapDifficulty.getHpDrain());
        holder.circleSizeText.setText("Circle Size: " + beatmapDifficulty.getCircleSize());
        holder.overallDifficultyText.setText("Overall Difficulty: " + beatmapDifficulty.getOverallDifficulty());
        holder.approachRateText.setText("Approach Rate: " + beatmapDifficulty.getApproachRate());
        holder.hpDrainText.setText("HP Drain: " + beatmapDifficulty.getHpDrain());
        return v;
    }
}
