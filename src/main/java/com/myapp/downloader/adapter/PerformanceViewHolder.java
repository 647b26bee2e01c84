/*
 * Widgets of one performance_item row, kept as its tag by PerformanceAdapter.
 */
package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class PerformanceViewHolder {
    TextView accuracy;
    TextView combo;
    ImageView flag;
    TextView name;
    TextView rank;
    TextView score;
}
