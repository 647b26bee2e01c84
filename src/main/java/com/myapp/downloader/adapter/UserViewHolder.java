/*
 * Name and avatar widgets of one user_item row, kept as its tag.
 */
package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class UserViewHolder {
    ImageView avatar;
    TextView name;
}
