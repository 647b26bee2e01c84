/*
 * Opens SongPreviewActivity for a tapped event thumbnail after logging a "preview" analytics
 * event. It packs the event's beatmap set id, the thumbnail URL and the row's plain text into a
 * Beatmap, then passes it as the "beatmap" extra; the cast means Beatmap must be Parcelable.
 */
package com.myapp.downloader.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.myapp.downloader.activity.SongPreviewActivity;
import com.myapp.downloader.bean.Beatmap;
import com.myapp.downloader.bean.Event;
import com.umeng.analytics.MobclickAgent;

final class EventClickListener implements View.OnClickListener {
	final EventAdapter adapter ;
	final Event event;
	final String text;

	EventClickListener(EventAdapter adapter, Event event,
			String text) {
		this.adapter = adapter;
		this.event = event;
		this.text = text;
	}

	@Override
	public final void onClick(View view) {
		 MobclickAgent.onEvent(adapter.context, "preview");
        Beatmap beatmap = new Beatmap();
        beatmap.setId(this.event.getBeatmapSetId());
        beatmap.setMd5("http://b.ppy.sh/thumb/"+this.event.getBeatmapSetId()+"l.jpg");
        beatmap.setCreator(this.text);
        Intent intent = new Intent(adapter.context, SongPreviewActivity.class);
        intent.putExtra("beatmap", (Parcelable) beatmap);
        adapter.context.startActivity(intent);
      
	}
}
