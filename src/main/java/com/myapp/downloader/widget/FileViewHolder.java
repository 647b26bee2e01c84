/*
 * Keeps one row's icon and name views so a recycled row needs no view lookups.
 */
package com.myapp.downloader.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class FileViewHolder {
    final FileListAdapter adapter;
    ImageView icon;
    TextView name;

    FileViewHolder(FileListAdapter fileListAdapter) {
        super();
        adapter = fileListAdapter;
    }
}
