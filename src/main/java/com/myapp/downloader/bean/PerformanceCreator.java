/*
 * Rebuilds a Performance from a parcel by reading values in the order writeToParcel writes them
 * and passing each one to its setter.
 */
package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class PerformanceCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel src) {
		Performance performance=new Performance();
		performance.setUserName(src.readString());
		performance.setCountry(src.readString());
		performance.setRank(src.readString());
		performance.setUserId(src.readInt());
		performance.setPerformancePoints(src.readString());
		performance.setAccuracy(src.readString());
		performance.setPlayCount(src.readString());
		return performance;
	}

	/**
	 * Returns a Performance[] with size null slots for Android to fill.
	 */
	@Override
	public final Object[] newArray(int size) {
		return new Performance[size];
	}

}
