/*
 * Adapts a list of BeatmapMetadata to news_item rows. getView inflates a row only when none is
 * recycled and keeps its child views in a BestPerformanceViewHolder stored as the row's tag. It
 * then fills in the title, pp, date and weight HTML, and a rank icon chosen by matching the rank
 * image URL. The list is stored, not copied, so later changes to it show once the adapter is told
 * to redraw.
 */
package com.myapp.downloader.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.BeatmapMetadata;

import java.util.ArrayList;

/**
 * List adapter for news_item rows, one per BeatmapMetadata.
 */
public final class BestPerformanceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Every element must be a BeatmapMetadata, since getItemId and getView cast it; any other type
	 * throws ClassCastException.
	 */
	private ArrayList items;
	private LayoutInflater inflater;

	public BestPerformanceAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The row id is getRank().
	 */
	@Override
	public long getItemId(int position) {
		final BeatmapMetadata obj = (BeatmapMetadata) items.get(position);
		return obj.getRank();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		BestPerformanceViewHolder holder;
		// A null view means no row can be reused, so one is inflated with attachToRoot false; the
		// parent only supplies layout parameters.
		if (view == null) {
			view = inflater.inflate(R.layout.news_item, viewGroup, false);
			holder = new BestPerformanceViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.creator = (TextView) view.findViewById(R.id.creator);
			holder.artist = (TextView) view.findViewById(R.id.artist);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.rankIcon = (ImageView) view.findViewById(R.id.rankIcon);
			view.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no lookups are repeated. Every view is
			// set again below, so nothing from the previous row stays visible.
			holder = (BestPerformanceViewHolder) view.getTag();
		}
		final BeatmapMetadata beatmapMetadata = (BeatmapMetadata) items.get(position);
		holder.title.setText(beatmapMetadata.getTitle());
		// The pp and date go into the views with ids creator and artist.
		holder.creator.setText(beatmapMetadata.getPp());
		holder.artist.setText(beatmapMetadata.getDate());
		// getWeightHtml() is parsed as HTML, so any markup in it is rendered rather than shown as
		// text.
		holder.description.setText(Html.fromHtml(beatmapMetadata.getWeightHtml()));

		// This fallback icon is kept when getRankImageUrl() names none of the rank images below.
		int resource = R.drawable.mode_taiko_small;
		// Matching is by substring. The letter sits right before "_small.png", so "SH_small.png"
		// does not contain "S_small.png" and "XH_small.png" does not contain "X_small.png". That
		// makes the order of the checks irrelevant.
		if (beatmapMetadata.getRankImageUrl().contains("A_small.png")) {
			resource = R.drawable.rank_a_small;
		} else if (beatmapMetadata.getRankImageUrl().contains("B_small.png")) {
			resource = R.drawable.rank_b_small;
		} else if (beatmapMetadata.getRankImageUrl().contains("C_small.png")) {
			resource = R.drawable.rank_c_small;
		} else if (beatmapMetadata.getRankImageUrl().contains("D_small.png")) {
			resource = R.drawable.rank_d_small;
		} else if (beatmapMetadata.getRankImageUrl().contains("S_small.png")) {
			resource = R.drawable.rank_s_small;
		} else if (beatmapMetadata.getRankImageUrl().contains("SH_small.png")) {
			resource = R.drawable.rank_sh_small;
		} else if (beatmapMetadata.getRankImageUrl().contains("X_small.png")) {
			resource = R.drawable.rank_x_small;
		} else if (beatmapMetadata.getRankImageUrl().contains("XH_small.png")) {
			resource = R.drawable.rank_xh_small;
		}
		// Set on every bind, so a recycled row never keeps the previous row's icon.
		holder.rankIcon.setImageResource(resource);

		return view;
	}
}
