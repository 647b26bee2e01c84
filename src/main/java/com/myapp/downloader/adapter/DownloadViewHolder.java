/*
 * Widgets of one download_item row, kept as the row's tag by DownloadAdapter.
 */
package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class DownloadViewHolder {
    TextView beatmapId;
    ImageView cover;
    ProgressBar progressBar;
    TextView statusText;
    TextView title;
}
