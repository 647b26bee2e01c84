package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads displayHtml, beatmapId, beatmapSetId, date and epicFactor in the order Event.writeToParcel
 * writes them.
 */
final class EventCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel src) {
		Event event=new Event();
		event.setDisplayHtml(src.readString());
		event.setBeatmapId(src.readInt());
		event.setBeatmapSetId(src.readInt());
		event.setDate(src.readString());
		event.setEpicFactor(src.readInt());
		return event;
	}

	@Override
	public final Object[] newArray(int size) {
		return new Event[size];
	}

}
