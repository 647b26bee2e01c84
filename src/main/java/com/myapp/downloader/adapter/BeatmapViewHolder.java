/*
 * Holds the widgets of one song_item row, found once at inflation and stored as the row's tag for
 * reuse.
 */
package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BeatmapViewHolder {
    TextView artist;
    TextView beatmapId;
    TextView bpmText;
    TextView creator;
    ImageView catchIcon;
    ImageView cover;
    TextView date;
    ImageView maniaIcon;
    TextView modeName;
    TextView playCount;
    ImageView standardIcon;
    ImageView taikoIcon;
    TextView title;
    TextView videoLabel;
}
