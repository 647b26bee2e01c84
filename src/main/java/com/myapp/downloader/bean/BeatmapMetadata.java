/*
 * Holds one display entry as plain fields with getters and setters. rank is the only number; every
 * other value, including date and pp, stays as text exactly as set.
 */
package com.myapp.downloader.bean;

public final class BeatmapMetadata {

	private int rank;
    /**
     * Only the image address is kept, and nothing here loads it.
     */
    private String rankImageUrl;
    private String title;
    private String date;
    private String pp;
    /**
     * Stored as given; nothing here parses, escapes or checks the markup.
     */
    private String weightHtml;
    private String url;
    
	public final String getUrl() {
		return url;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
	public final int getRank() {
		return rank;
	}
	public final void setRank(int rank) {
		this.rank = rank;
	}
	public final String getRankImageUrl() {
		return rankImageUrl;
	}
	public final void setRankImageUrl(String rankImageUrl) {
		this.rankImageUrl = rankImageUrl;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getDate() {
		return date;
	}
	public final void setDate(String date) {
		this.date = date;
	}
	public final String getPp() {
		return pp;
	}
	public final void setPp(String pp) {
		this.pp = pp;
	}
	public final String getWeightHtml() {
		return weightHtml;
	}
	public final void setWeightHtml(String weightHtml) {
		this.weightHtml = weightHtml;
	}
	
    
}
