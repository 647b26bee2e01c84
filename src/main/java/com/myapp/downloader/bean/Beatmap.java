/*
 * Holds one beatmap's catalogue details and local flags, and carries them between Android
 * components as a Parcelable or through Java serialization. Most fields are set one at a time
 * through setters, but beatmapSetId and favorite are public. writeToParcel flattens the state in a
 * fixed order, and BeatmapCreator reads it back in that same order. Two instances are equal when
 * their id matches, and hashCode returns that id, so hashed collections key on id alone.
 */
package com.myapp.downloader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Serializable needs no extra code here, because Java serialization writes every non-transient
 * field, including the public ones.
 */
public class Beatmap implements Parcelable , Serializable
{
	
 
     
    private int id;
    private String title;
    private String artist;
    private int bpm;
    private double stars;
    private String url; 
    private String artistUnicode;
    private String creator;
    private String source;
    private int playCount;
    private int rating;
    private String coverUrl;
    private String fileName;
    private int maxCombo;
    private String md5;
    private int length;
    /**
     * Public, and BeatmapCreator assigns it directly by reading a long from the parcel right after
     * length.
     */
    public long beatmapSetId;
    private long lastUpdate;
    private boolean downloaded;
    private boolean storyboard;
    private boolean video;
    private boolean ranked;
    private boolean offline;
    private int status;
    private String hash;
    /**
     * Starts false on every new instance, including each one BeatmapCreator builds.
     */
    public boolean favorite=false;
    
    public final int getStatus() {
		return status;
	}
	public final void setStatus(int status) {
		this.status = status;
	}
	public final String getHash() {
		return hash;
	}
	public final void setHash(String hash) {
		this.hash = hash;
	}
	public final boolean getVideo() {
		return video;
	}
	public final void setVideo(boolean video) {
		this.video = video;
	}
	public final boolean getStoryboard() {
		return storyboard;
	}
	public final void setStoryboard(boolean storyboard) {
		this.storyboard = storyboard;
	}
	public final boolean getRanked() {
		return ranked;
	}
	public final void setRanked(boolean ranked) {
		this.ranked = ranked;
	}
	public final boolean getOffline() {
		return offline;
	}
	public final void setOffline(boolean offline) {
		this.offline = offline;
	}
	public final double getStars() {
		return stars;
	}
	public final void setStars(double stars) {
		this.stars = stars;
	}
	public final String getUrl() {
		return url;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
	public final boolean getDownloaded() {
		return downloaded;
	}
	public final void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
	public final long getLastUpdate() {
		return lastUpdate;
	}
	public final void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public final int getLength() {
		return length;
	}
	public final void setLength(int length) {
		this.length = length;
	}
	
	
	public final void setArtist(String artist) {
		this.artist = artist;
	}
	public final void setBpm(int bpm) {
		this.bpm = bpm;
	}
	public final String getArtistUnicode() {
		return artistUnicode;
	}
	public final void setArtistUnicode(String artistUnicode) {
		this.artistUnicode = artistUnicode;
	}
	public final String getSource() {
		return source;
	}
	public final void setSource(String source) {
		this.source = source;
	}
	public final int getPlayCount() {
		return playCount;
	}
	public final void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	
	
	public final void setRating(int rating) {
		this.rating = rating;
	}
	public final String getCoverUrl() {
		return coverUrl;
	}
	public final void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public final String getFileName() {
		return fileName;
	}
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public final int getMaxCombo() {
		return maxCombo;
	}
	public final void setMaxCombo(int maxCombo) {
		this.maxCombo = maxCombo;
	}
	public final String getMd5() {
		return md5;
	}
	public final void setMd5(String md5) {
		this.md5 = md5;
	}
	public final int getId() {
		return id;
	}
	public final void setId(int id) {
		this.id = id;
	}
	public final String getCreator() {
		return creator;
	}
	public final void setCreator(String creator) {
		this.creator = creator;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Zero tells Android that the flattened form holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes 25 values, and BeatmapCreator must read them with the same order and types. If a
	 * write here is added, removed or moved without the same change there, every later read
	 * shifts, so a string could be read where an int was written. Strings may be null; Parcel
	 * records a null and hands it back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeInt(bpm);
		dest.writeDouble(stars);
		dest.writeString(url);
		dest.writeString(artistUnicode);
		dest.writeString(creator);
		dest.writeString(source);
		dest.writeInt(playCount);
		dest.writeInt(rating);
		dest.writeString(coverUrl);
		dest.writeString(fileName);
		dest.writeInt(maxCombo);
		dest.writeString(md5);
		dest.writeInt(length);
		dest.writeLong(beatmapSetId);
		dest.writeLong(lastUpdate);
		// Each flag goes out as one byte, 1 for true and 0 for false, and BeatmapCreator turns any
		// non-zero byte back into true.
		dest.writeByte((byte) (downloaded? 1 : 0));
		dest.writeByte((byte) (storyboard ? 1 : 0));
		dest.writeByte((byte) (ranked ? 1 : 0));
		dest.writeByte((byte) (offline ? 1 : 0));
		dest.writeByte((byte) (video ? 1 : 0));
		dest.writeInt(status);
		dest.writeString(hash);
	}
	/**
	 * Android finds this field by the name CREATOR when it rebuilds a Beatmap from a parcel, so it
	 * must stay public, static and named this way.
	 */
	public static final Parcelable.Creator CREATOR=new BeatmapCreator();
	/**
	 * Equality looks only at id. A Beatmap with id 42 and title X equals another with id 42 and
	 * title Y, while a null or non-Beatmap argument gives false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (obj instanceof Beatmap){
			Beatmap other = (Beatmap) obj;
			if (other.id != id){
				return false;
			}
		}else{
			return false;
		}
		return true;
		
	}
	
	/**
	 * Returns id so that objects equal under equals share a hash; two beatmaps with id 42 both
	 * hash to 42, and a HashSet keeps just one of them.
	 */
	@Override
	public int hashCode() {
		return id;
		
	}
}
