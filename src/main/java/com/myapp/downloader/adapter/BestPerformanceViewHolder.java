/*
 * Plain holder for a row's five child views. BestPerformanceAdapter fills it once at inflation and
 * reads it back on every rebind.
 */
package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one news_item row, kept as the row's tag.
 */
final class BestPerformanceViewHolder {
    TextView artist;
    TextView creator;
    TextView description;
    ImageView rankIcon;
    TextView title;
}
