package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Written field by field. EventCreator must read type, time, score, message and level in this same
 * order.
 */
public class Event implements Parcelable {
	/**
	 * Must stay public, static and named CREATOR for Android to find it.
	 */
	public static final Parcelable.Creator CREATOR=new EventCreator();
	private String type;
	private int time;
	private int score;
	private String message;
	private int level;
	public final String getType() {
		return type;
	}
	public final void setType(String type) {
		this.type = type;
	}
	public final int getTime() {
		return time;
	}
	public final void setTime(int time) {
		this.time = time;
	}
	public final int getScore() {
		return score;
	}
	public final void setScore(int score) {
		this.score = score;
	}
	public final String getMessage() {
		return message;
	}
	public final void setMessage(String message) {
		this.message = message;
	}
	public final void setLevel(int level) {
		this.level = level;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeInt(time);
		dest.writeInt(score);
		dest.writeString(message);
		dest.writeInt(level);
	}
}
