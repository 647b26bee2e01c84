/*
 * Rebuilds a User from a parcel by reading its sixteen values in the order User.writeToParcel
 * writes them and handing each one to its setter.
 */
package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class UserCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel src) {
		User user=new User();
		user.setUserId(src.readInt());
		user.setUsername(src.readString());
		user.setCount300(src.readInt());
		user.setCount100(src.readInt());
		user.setCount50(src.readInt());
		user.setPlayCount(src.readInt());
		// Two longs here, matching the two writeLong calls for rankedScore and totalScore.
		user.setRankedScore(src.readLong());
		user.setTotalScore(src.readLong());
		user.setPpRank(src.readInt());
		user.setLevel(src.readDouble());
		user.setPerformance(src.readDouble());
		user.setAccuracy(src.readDouble());
		user.setSsCount(src.readInt());
		user.setSCount(src.readInt());
		user.setACount(src.readInt());
		user.setCountry(src.readString());
		return user;
	}

	/**
	 * Returns a User[] with size null slots for Android to fill.
	 */
	@Override
	public final Object[] newArray(int size) {
		return new User[size];
	}

}
