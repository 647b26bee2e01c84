/*
 * Holds one player's account statistics and carries them between Android components as a
 * Parcelable. writeToParcel flattens all sixteen fields in a fixed order, and UserCreator reads
 * them back in that order through the setters.
 */
package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable {
	private int userId;
	 private String username;
	 private int count300;
	 private int count100;
	 private int count50;
	 private int playCount;
	 /**
	  * Both scores are longs, so totals beyond the int range are kept.
	  */
	 private long rankedScore;
	 private long totalScore;
	 private int ppRank;
	 /**
	  * level, performance and accuracy are doubles, and they are written and read as doubles.
	  */
	 private double level;
	 private double performance;
	 private double accuracy;
	 private int ssCount;
	 private int sCount;
	 private int aCount;
     private String country;
     
	public final int getUserId() {
		return userId;
	}
	public final void setUserId(int userId) {
		this.userId = userId;
	}
	public final String getUsername() {
		return username;
	}
	public final void setUsername(String username) {
		this.username = username;
	}
	public final void setCount300(int count300) {
		this.count300 = count300;
	}
	public final void setCount100(int count100) {
		this.count100 = count100;
	}
	public final void setCount50(int count50) {
		this.count50 = count50;
	}
	public final int getPlayCount() {
		return playCount;
	}
	public final void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public final long getRankedScore() {
		return rankedScore;
	}
	public final void setRankedScore(long rankedScore) {
		this.rankedScore = rankedScore;
	}
	public final long getTotalScore() {
		return totalScore;
	}
	public final void setTotalScore(long totalScore) {
		this.totalScore = totalScore;
	}
	public final int getPpRank() {
		return ppRank;
	}
	public final void setPpRank(int ppRank) {
		this.ppRank = ppRank;
	}
	public final double getLevel() {
		return level;
	}
	public final void setLevel(double level) {
		this.level = level;
	}
	public final double getPerformance() {
		return performance;
	}
	public final void setPerformance(double performance) {
		this.performance = performance;
	}
	public final double getAccuracy() {
		return accuracy;
	}
	public final void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}
	public final int getSsCount() {
		return ssCount;
	}
	public final void setSsCount(int ssCount) {
		this.ssCount = ssCount;
	}
	public final int getSCount() {
		return sCount;
	}
	public final void setSCount(int sCount) {
		this.sCount = sCount;
	}
	public final int getACount() {
		return aCount;
	}
	public final void setACount(int aCount) {
		this.aCount = aCount;
	}
	public final String getCountry() {
		return country;
	}
	public final void setCountry(String country) {
		this.country = country;
	}
	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The order and types here must match UserCreator exactly. The two longs and three doubles sit
	 * among ints, so reordering one side makes the other read the wrong bytes. username and
	 * country may be null and come back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(username);
		dest.writeInt(count300);
		dest.writeInt(count100);
		dest.writeInt(count50);
		dest.writeInt(playCount);
		dest.writeLong(rankedScore);
		dest.writeLong(totalScore);
		dest.writeInt(ppRank);
		dest.writeDouble(level);
		dest.writeDouble(performance);
		dest.writeDouble(accuracy);
		dest.writeInt(ssCount);
		dest.writeInt(sCount);
		dest.writeInt(aCount);
		dest.writeString(country);
	}
   /**
    * Declared after the methods, but Android still finds it by the name CREATOR, so it must stay
    * public and static.
    */
   public static final Parcelable.Creator CREATOR=new UserCreator();
}
