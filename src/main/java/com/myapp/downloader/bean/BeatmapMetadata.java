package com.myapp.downloader.bean;

/**
 * A plain holder, neither Parcelable nor Serializable, so it cannot go into an Intent or Bundle as
 * is. The setters store values unchecked, and null strings are kept.
 */
public final class BeatmapMetadata {

	/**
	 * An int here, not the Rank enum.
	 */
	private int rank;
    private String title;
    private String artist;
    private String creator;
    private String version;
    private String source;
    private String tags;
    
	public final String getTags() {
		return tags;
	}
	public final void setTags(String tags) {
		this.tags = tags;
	}
	public final int getRank() {
		return rank;
	}
	public final void setRank(int rank) {
		this.rank = rank;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getArtist() {
		return artist;
	}
	public final void setArtist(String artist) {
		this.artist = artist;
	}
	public final String getCreator() {
		return creator;
	}
	public final void setCreator(String creator) {
		this.creator = creator;
	}
	public final String getVersion() {
		return version;
	}
	public final void setVersion(String version) {
		this.version = version;
	}
	public final String getSource() {
		return source;
	}
	public final void setSource(String source) {
		this.source = source;
	}
	
    
}
