/*
 * Turns a list of Beatmap objects into song_item rows for a list view. getView inflates a row only
 * when no recycled view is passed in, keeps its widgets in a BeatmapViewHolder tag, then rewrites
 * every widget from the item so nothing from the row's previous item survives. Covers load through
 * the shared ImageFetcher, and each bind attaches new touch and click listeners tied to that row's
 * Beatmap. The setters affect rows bound after the call: animated and slideOffset drive a
 * slide-in, and nonEnglish picks the alternate title fields.
 */
package com.myapp.downloader.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.util.ImageFetcher;
import com.myapp.downloader.util.StatusNames;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class BeatmapAdapter extends BaseAdapter {

	/**
	 * Package-private because PreviewClickListener reads adapter.context to start the preview
	 * activity.
	 */
	Context context;
	/**
	 * Held by reference, so getCount and getItem follow the caller's list; every element must be a
	 * Beatmap or the casts fail.
	 */
	private List beatmaps;
	private LayoutInflater inflater;
	private ImageFetcher imageLoader;
	private boolean animated = false;
	private SimpleDateFormat isoFormat;
	private SimpleDateFormat isoFormatUtc;
	private SimpleDateFormat dateFormat;
	private boolean nonEnglish;
	private int slideOffset;

	public BeatmapAdapter(Context context, List beatmaps, ImageFetcher imageLoader) {
		this.context = context;
		this.beatmaps = beatmaps;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		// isoFormat reads a zone offset after the seconds, while isoFormatUtc matches a literal Z
		// and so reads its times in the device's default zone; getView uses isoFormatUtc when
		// getStatus() > 0.
		this.isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
		this.isoFormatUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		this.dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		nonEnglish = prefs.getBoolean("nonEnglish", true);
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public void setSlideOffset(int slideOffset) {
		this.slideOffset = slideOffset;
	}

	/**
	 * Changes only this adapter; the stored preference is not written.
	 */
	public void setNonEnglish(boolean nonEnglish) {
		this.nonEnglish = nonEnglish;
	}

	@Override
	public int getCount() {
		return beatmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return beatmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		Beatmap beatmap = (Beatmap) beatmaps.get(position);
		return beatmap.getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		BeatmapViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.song_item, viewGroup, false);
			holder = new BeatmapViewHolder();
			holder.title = (TextView) view.findViewById(R.id.songTitle);
			holder.artist = (TextView) view.findViewById(R.id.songArtist);
			holder.creator = (TextView) view.findViewById(R.id.songCreator);
			holder.beatmapId = (TextView) view.findViewById(R.id.beatmapId);
			holder.date = (TextView) view.findViewById(R.id.songDate);
			holder.modeName = (TextView) view.findViewById(R.id.modeName);
			holder.cover = (ImageView) view.findViewById(R.id.cover);
			holder.playCount = (TextView) view.findViewById(R.id.playCount);
			holder.videoLabel = (TextView) view.findViewById(R.id.videoLabel);
			holder.bpmText = (TextView) view.findViewById(R.id.bpm);
			holder.standardIcon = (ImageView) view.findViewById(R.id.standardIcon);
			holder.taikoIcon = (ImageView) view.findViewById(R.id.taikoIcon);
			holder.catchIcon = (ImageView) view.findViewById(R.id.catchIcon);
			holder.maniaIcon = (ImageView) view.findViewById(R.id.maniaIcon);
			view.setTag(holder);
		} else {
			holder = (BeatmapViewHolder) view.getTag();
		}
		final Beatmap beatmap = (Beatmap) getItem(position);
		// getCreator() is the default title; with nonEnglish set, a non-empty getCoverUrl()
		// replaces it unless it is the literal text "null". The artist line below follows the same
		// rule with getTitle() and getFileName().
		String title = beatmap.getCreator();
		if (nonEnglish && !TextUtils.isEmpty(beatmap.getCoverUrl()) && !beatmap.getCoverUrl().equals("null")) {
			title = beatmap.getCoverUrl();
		}
		holder.title.setText(title);
		String artist = beatmap.getTitle();
		if (nonEnglish && !TextUtils.isEmpty(beatmap.getFileName()) && !beatmap.getFileName().equals("null")) {
			artist = beatmap.getFileName();
		}
		holder.artist.setText(artist);
		holder.beatmapId.setText(String.valueOf(beatmap.getId()));
		holder.creator.setText(beatmap.getArtistUnicode());
		// For example 174.6 shows as "bpm: 175". Zero or less blanks the text so a recycled row
		// does not keep the old value.
		if (beatmap.getStars() > 0.0) {
			holder.bpmText.setText(String.format("bpm: %.0f", beatmap.getStars()));
		} else {
			holder.bpmText.setText("");
		}
		if (beatmap.getMaxCombo() > 0) {
			holder.playCount.setText(String.valueOf(beatmap.getMaxCombo()));
		} else {
			holder.playCount.setText("");
		}
		if (beatmap.getDownloaded()) {
			holder.videoLabel.setText(context.getString(R.string.with_video));
		} else {
			holder.videoLabel.setText("");
		}

		// All four icons are hidden first because a recycled row may still show icons from its
		// last item. Each character of getUrl() then shows one icon and any other character is
		// ignored, so "sc" shows the standard and catch icons.
		holder.standardIcon.setVisibility(View.GONE);
		holder.taikoIcon.setVisibility(View.GONE);
		holder.catchIcon.setVisibility(View.GONE);
		holder.maniaIcon.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(beatmap.getUrl())) {
			char[] modes = beatmap.getUrl().toCharArray();
			for (char mode : modes) {
				switch (mode) {
					case 's':
						holder.standardIcon.setVisibility(View.VISIBLE);
						break;

					case 't':
						holder.taikoIcon.setVisibility(View.VISIBLE);
						break;

					case 'c':
						holder.catchIcon.setVisibility(View.VISIBLE);
						break;

					case 'm':
						holder.maniaIcon.setVisibility(View.VISIBLE);
						break;
				}
			}
		}

		Date date;
		try {
			// A getSource() of the form yyyy-MM-ddTHH:mm:ssZ shows as yyyy.MM.dd. If parsing
			// fails, the date is cleared.
			if (beatmap.getStatus() > 0) {
				date = isoFormatUtc.parse(beatmap.getSource());
			} else {
				date = isoFormat.parse(beatmap.getSource());
			}
			holder.date.setText(dateFormat.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
			holder.date.setText("");
		}

		// getStatus() picks the name table, and getPlayCount() is the key into it.
		if (beatmap.getStatus() > 0) {
			holder.modeName.setText(StatusNames.beatmapStatusNames.get(beatmap.getPlayCount()));
		} else {
			holder.modeName.setText(StatusNames.rankStatusNames.get(beatmap.getPlayCount()));
		}

		imageLoader.loadImage(beatmap.getMd5(), holder.cover);
		// 220 of 255 is the same alpha that TouchAlphaListener restores when the press ends.
		holder.cover.setAlpha(220);
		// New listeners on every bind replace those of a recycled row, so a click previews the
		// Beatmap shown now.
		holder.cover.setOnTouchListener(new TouchAlphaListener(this));
		holder.cover.setOnClickListener(new PreviewClickListener(this, beatmap));

		if (animated) {
			// With slideOffset 300 the row starts 150 px to the right (integer halving, so 301
			// also gives 150) and overshoots back to 0 over 500 ms. This runs on every bind while
			// animated is true, including rows scrolled into view.
			final TranslateAnimation animation = new TranslateAnimation(slideOffset / 2, 0, 0, 0);
			animation.setDuration(500);
			animation.setInterpolator(context, android.R.anim.overshoot_interpolator);
			view.startAnimation(animation);
		}
		return view;
	}
}
