/*
 * Fields are package-private. ScoreAdapter sets them once when a row is inflated and reads them on
 * every rebind of that row.
 */
package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one score row's child views, stored in the row's tag.
 */
final class ScoreViewHolder {

	ImageView rankIcon;

	TextView title;

	TextView score;

	TextView mods;

	TextView counts;

	TextView accuracy;

	TextView artist;
	
	TextView position;

	ImageView cover;
}
