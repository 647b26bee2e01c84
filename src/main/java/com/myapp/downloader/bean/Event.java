/*
 * Holds one event entry and carries it between Android components as a Parcelable, with
 * EventCreator reading it back.
 */
package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Written field by field. EventCreator must read displayHtml, beatmapId, beatmapSetId, date and
 * epicFactor in this same order.
 */
public class Event implements Parcelable {
	/**
	 * Android looks up this field by the name CREATOR to rebuild an Event, so it must keep that
	 * name and stay static.
	 */
	public static final Parcelable.Creator CREATOR=new EventCreator();
	/**
	 * Kept as markup exactly as set; nothing here parses it.
	 */
	private String displayHtml;
	private int beatmapId;
	private int beatmapSetId;
	private String date;
	private int epicFactor;
	public final String getDisplayHtml() {
		return displayHtml;
	}
	public final void setDisplayHtml(String displayHtml) {
		this.displayHtml = displayHtml;
	}
	public final int getBeatmapId() {
		return beatmapId;
	}
	public final void setBeatmapId(int beatmapId) {
		this.beatmapId = beatmapId;
	}
	public final int getBeatmapSetId() {
		return beatmapSetId;
	}
	public final void setBeatmapSetId(int beatmapSetId) {
		this.beatmapSetId = beatmapSetId;
	}
	public final String getDate() {
		return date;
	}
	public final void setDate(String date) {
		this.date = date;
	}
	public final void setEpicFactor(int epicFactor) {
		this.epicFactor = epicFactor;
	}
	/**
	 * Zero signals that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * displayHtml and date may be null; Parcel writes a null string, and readString returns null
	 * for it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(displayHtml);
		dest.writeInt(beatmapId);
		dest.writeInt(beatmapSetId);
		dest.writeString(date);
		dest.writeInt(epicFactor);
	}
}
