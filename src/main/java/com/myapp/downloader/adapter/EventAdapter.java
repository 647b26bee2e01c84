/*
 * Binds a list of Event objects to list rows, reusing each row's inflated views through an
 * EventViewHolder kept in the view's tag. Each row shows the event's HTML, with rank icons
 * resolved by EventImageGetter, and its date. When the event has a positive beatmap set id, the
 * row also shows a thumbnail loaded through the shared ImageFetcher. That thumbnail gets
 * EventTouchListener for press dimming and EventClickListener to open the preview; both helpers
 * read this adapter's package-visible context field.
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
import com.myapp.downloader.bean.Event;
import com.myapp.downloader.util.ImageFetcher;

import java.util.ArrayList;

public final class EventAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	 private ImageFetcher imageLoader;
	    /**
	     * Raw list; every element must be an Event, because getItemId and getView cast without
	     * checking.
	     */
	    private ArrayList events;
	    Context context;
		
	public EventAdapter(Context context, ArrayList events,ImageFetcher imageLoader){
		this.context = context;
		this.events = events;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
	}

	
	@Override
	public final int getCount() {
		return events.size();
	}

	@Override
	public final Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public final long getItemId(int position) {
		Event item = (Event)events.get(position);
		return item.getBeatmapId();
	}

	@Override
	public final View getView(final int position, View view, final ViewGroup parent) {
		
		EventViewHolder holder;

		// Only a fresh row inflates and looks up its views; a recycled row gets them back from its
		// tag.
		if (view == null) {
			view = inflater.inflate(R.layout.list_event, parent, false);
			holder = new EventViewHolder();
			holder.title = (TextView) view.findViewById(R.id.event_title);
			holder.time = (TextView) view.findViewById(R.id.message);
			holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			
			view.setTag(holder);
		} else {
			holder = (EventViewHolder) view.getTag();
		}
		
		final Event item = (Event)events.get(position);
		
		
		
		holder.title.setText(Html.fromHtml(item.getDisplayHtml(),new EventImageGetter(this),null));
		
		holder.time.setText(item.getDate());
		
		// Image tags are cut out first so the plain text has no image placeholder characters, e.g.
		// "<b>A</b><img src=x> B" gives "A B".
		final String text = Html.fromHtml(item.getDisplayHtml().replaceAll("<img.+?>", "")).toString();
		// Listeners and visibility are set on both branches because a recycled row may still carry
		// the previous event's state.
		if(item.getBeatmapSetId()>0){
			holder.thumbnail.setOnTouchListener(new EventTouchListener(this));
			holder.thumbnail.setOnClickListener(new EventClickListener(this, item, text));
			holder.thumbnail.setVisibility(View.VISIBLE);
			// For set id 123 the URL ends in thumb/123l.jpg.
			imageLoader.loadImage("http://b.ppy.sh/thumb/"+item.getBeatmapSetId()+"l.jpg", holder.thumbnail);
			}else
				holder.thumbnail.setVisibility(View.GONE);
		
		
		
		
		return view;
	}
}
