package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads type, time, score, message and level in the order Event.writeToParcel writes them.
 */
final class EventCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel src) {
		Event event=new Event();
		event.setType(src.readString());
		event.setTime(src.readInt());
		event.setScore(src.readInt());
		event.setMessage(src.readString());
		event.setLevel(src.readInt());
		return event;
	}

	@Override
	public final Object[] newArray(int size) {
		return new Event[size];
	}

}
