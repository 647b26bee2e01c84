package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Performance implements Parcelable {
	public static final Parcelable.Creator CREATOR=new PerformanceCreator();
	
	/**
	 * PerformanceCreator uses this no-argument constructor, then fills the fields from the parcel.
	 */
	public Performance(){
		
	}
    /**
     * Accuracy, hits, misses and date are kept as text exactly as set. Nothing here parses or
     * checks them.
     */
    String mods;
	String grade;
	String accuracy;
	int combo;
	String hits;
	String misses;
	String date;
	
	
	
	
	public final String getGrade() {
		return grade;
	}
	public final void setGrade(String grade) {
		this.grade = grade;
	}
	public final String getMods() {
		return mods;
	}
	public final void setMods(String mods) {
		this.mods = mods;
	}
	public final String getAccuracy() {
		return accuracy;
	}
	public final void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
	public final int getCombo() {
		return combo;
	}
	public final void setCombo(int combo) {
		this.combo = combo;
	}
	public final String getHits() {
		return hits;
	}
	public final void setHits(String hits) {
		this.hits = hits;
	}
	public final String getMisses() {
		return misses;
	}
	public final void setMisses(String misses) {
		this.misses = misses;
	}
	public final String getDate() {
		return date;
	}
	public final void setDate(String date) {
		this.date = date;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order must match PerformanceCreator: mods, grade, accuracy, combo, hits, misses,
	 * date.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mods);
		dest.writeString(grade);
		dest.writeString(accuracy);
		dest.writeInt(combo);
		dest.writeString(hits);
		dest.writeString(misses);
		dest.writeString(date);
	}
}
