package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Crosses components as a Parcelable. The field order in writeToParcel is the format UserCreator
 * reads back.
 */
public class User implements Parcelable {
	private int userId;
	 private String username;
	 private int count300;
	 private int count100;
	 private int count50;
	 private int countMiss;
	 /**
	  * The scores are long so totals above the int limit of 2,147,483,647 still fit. The parcel
	  * writes them with writeLong, so they must be read with readLong.
	  */
	 private long totalScore;
	 private long rankedScore;
	 private int playCount;
	 private double accuracy;
	 private double performance;
	 private double ppRaw;
	 private int ssCount;
	 private int rankGlobal;
	 private int rankCountry;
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
	/**
	 * count300, count100 and count50 still travel in the parcel even though only setters are shown
	 * for them.
	 */
	public final void setCount300(int count300) {
		this.count300 = count300;
	}
	public final void setCount100(int count100) {
		this.count100 = count100;
	}
	public final void setCount50(int count50) {
		this.count50 = count50;
	}
	public final int getCountMiss() {
		return countMiss;
	}
	public final void setCountMiss(int countMiss) {
		this.countMiss = countMiss;
	}
	public final long getTotalScore() {
		return totalScore;
	}
	public final void setTotalScore(long totalScore) {
		this.totalScore = totalScore;
	}
	public final long getRankedScore() {
		return rankedScore;
	}
	public final void setRankedScore(long rankedScore) {
		this.rankedScore = rankedScore;
	}
	public final int getPlayCount() {
		return playCount;
	}
	public final void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	public final double getAccuracy() {
		return accuracy;
	}
	public final void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}
	public final double getPerformance() {
		return performance;
	}
	public final void setPerformance(double performance) {
		this.performance = performance;
	}
	public final double getPpRaw() {
		return ppRaw;
	}
	public final void setPpRaw(double ppRaw) {
		this.ppRaw = ppRaw;
	}
	public final int getSsCount() {
		return ssCount;
	}
	public final void setSsCount(int ssCount) {
		this.ssCount = ssCount;
	}
	public final int getRankGlobal() {
		return rankGlobal;
	}
	public final void setRankGlobal(int rankGlobal) {
		this.rankGlobal = rankGlobal;
	}
	public final int getRankCountry() {
		return rankCountry;
	}
	public final void setRankCountry(int rankCountry) {
		this.rankCountry = rankCountry;
	}
	public final String getCountry() {
		return country;
	}
	public final void setCountry(String country) {
		this.country = country;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Sixteen values in a fixed order. Ints, longs and doubles each take their own width, so
	 * reading one with the wrong type or in the wrong position shifts every value after it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(username);
		dest.writeInt(count300);
		dest.writeInt(count100);
		dest.writeInt(count50);
		dest.writeInt(countMiss);
		dest.writeLong(totalScore);
		dest.writeLong(rankedScore);
		dest.writeInt(playCount);
		dest.writeDouble(accuracy);
		dest.writeDouble(performance);
		dest.writeDouble(ppRaw);
		dest.writeInt(ssCount);
		dest.writeInt(rankGlobal);
		dest.writeInt(rankCountry);
		dest.writeString(country);
	}
   /**
    * Must stay public, static and named CREATOR.
    */
   public static final Parcelable.Creator CREATOR=new UserCreator();
}
