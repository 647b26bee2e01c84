/*
 * Holds a row's three views so getView skips repeated findViewById lookups.
 */
package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class EventViewHolder {

	ImageView thumbnail;

	TextView title;

	TextView time;

}
