/*
 * Rebuilds a Beatmap from a parcel written by Beatmap.writeToParcel. It reads each value in that
 * method's order and stores it through a setter, except beatmapSetId, which it assigns directly.
 */
package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class BeatmapCreator implements Parcelable.Creator {
		@Override
		public final Object createFromParcel(Parcel src) {
			Beatmap b=new Beatmap();
			b.setId(src.readInt());
			b.setTitle(src.readString());
			b.setArtist(src.readString());
			b.setBpm(src.readInt());
			b.setStars(src.readDouble());
			b.setUrl(src.readString());
			b.setArtistUnicode(src.readString());
			b.setCreator(src.readString());
			b.setSource(src.readString());
			b.setPlayCount(src.readInt());
			b.setRating(src.readInt());
			b.setCoverUrl(src.readString());
			b.setFileName(src.readString());
			b.setMaxCombo(src.readInt());
			b.setMd5(src.readString());
			b.setLength(src.readInt());
			b.beatmapSetId=src.readLong();
			b.setLastUpdate(src.readLong());
			// Each flag arrives as one byte, and any non-zero value becomes true, so 1 reads back
			// as true and 0 as false.
			b.setDownloaded(src.readByte()!=0);
			b.setStoryboard(src.readByte()!=0);
			b.setRanked(src.readByte()!=0);
			b.setOffline(src.readByte()!=0);
			b.setVideo(src.readByte()!=0);
			b.setStatus(src.readInt());
			b.setHash(src.readString());
			return b;
		}
		/**
		 * Returns a Beatmap[] with size slots, all null, for Android to fill.
		 */
		@Override
		public final Object[] newArray(int size) {
			return new Beatmap[size];
		}
	}
