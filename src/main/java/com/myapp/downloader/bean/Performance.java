/*
 * Holds one row of a performance ranking and carries it between Android components as a
 * Parcelable, with PerformanceCreator reading it back. The fields are package-private, so classes
 * in this package can also set them without going through the setters.
 */
package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Performance implements Parcelable {
	/**
	 * Android finds this field by the name CREATOR when it rebuilds a Performance.
	 */
	public static final Parcelable.Creator CREATOR=new PerformanceCreator();
	
	/**
	 * PerformanceCreator builds each instance through this no-argument constructor and then fills
	 * it through the setters.
	 */
	public Performance(){
		
	}
    /**
     * Rank, performancePoints, accuracy and playCount are kept as text exactly as set. Nothing here
     * parses or checks them.
     */
    String userName;
	String country;
	String rank;
	/**
	 * The only numeric field, written and read as an int.
	 */
	int userId;
	String performancePoints;
	String accuracy;
	String playCount;
	
	
	
	
	public final String getCountry() {
		return country;
	}
	public final void setCountry(String country) {
		this.country = country;
	}
	public final String getUserName() {
		return userName;
	}
	public final void setUserName(String userName) {
		this.userName = userName;
	}
	public final String getRank() {
		return rank;
	}
	public final void setRank(String rank) {
		this.rank = rank;
	}
	public final int getUserId() {
		return userId;
	}
	public final void setUserId(int userId) {
		this.userId = userId;
	}
	public final String getPerformancePoints() {
		return performancePoints;
	}
	public final void setPerformancePoints(String performancePoints) {
		this.performancePoints = performancePoints;
	}
	public final String getAccuracy() {
		return accuracy;
	}
	public final void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}
	public final String getPlayCount() {
		return playCount;
	}
	public final void setPlayCount(String playCount) {
		this.playCount = playCount;
	}
	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order must match PerformanceCreator: userName, country, rank, userId,
	 * performancePoints, accuracy, playCount.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(country);
		dest.writeString(rank);
		dest.writeInt(userId);
		dest.writeString(performancePoints);
		dest.writeString(accuracy);
		dest.writeString(playCount);
	}
}
