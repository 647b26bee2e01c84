package com.myapp.downloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myapp.downloader.R;
import com.myapp.downloader.bean.Performance;
import com.myapp.downloader.util.AndroidUtils;

import java.util.ArrayList;

/**
 * List adapter for performance_item rows. The row id is getUserId().
 */
public final class PerformanceAdapter extends BaseAdapter {

	Context context;
	private ArrayList items;
	private LayoutInflater inflater;

	public PerformanceAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		Performance performance = (Performance) items.get(position);
		return performance.getUserId();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		PerformanceViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.performance_item, viewGroup, false);
			holder = new PerformanceViewHolder();
			holder.name = (TextView) view.findViewById(R.id.performanceItem);
			holder.rank = (TextView) view.findViewById(R.id.rank);
			holder.score = (TextView) view.findViewById(R.id.score);
			holder.accuracy = (TextView) view.findViewById(R.id.accuracy);
			holder.combo = (TextView) view.findViewById(R.id.combo);
			holder.flag = (ImageView) view.findViewById(R.id.flag);
			view.setTag(holder);
		} else {
			holder = (PerformanceViewHolder) view.getTag();
		}

		final Performance performance = (Performance) items.get(position);
		holder.name.setText(performance.getUserName());
		holder.rank.setText(performance.getRank());
		holder.score.setText(performance.getPerformancePoints());
		holder.accuracy.setText(performance.getAccuracy());
		holder.combo.setText(performance.getPlayCount());

		// looks up the flag drawable by the country code; -1 when there is none
		final int resId = AndroidUtils.getIntFieldValue("flag_" + performance.getCountry(), R.drawable.class);
		// The field looked up is "flag_" plus getCountry() exactly as given, so "de" finds flag_de.
		// Its case must match the drawable name, while CountryFlagClickListener sends the code
		// upper-cased.
		if (resId != -1) {
			holder.flag.setImageResource(resId);
			holder.flag.setOnClickListener(new CountryFlagClickListener(this, performance));
		} else {
			// Clears both image and listener, so a recycled row keeps neither the previous flag
			// nor its click.
			holder.flag.setImageResource(android.R.color.transparent);
			holder.flag.setOnClickListener(null);
		}

		return view;
	}
}
