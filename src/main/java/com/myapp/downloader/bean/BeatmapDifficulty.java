/*
 * Holds per-difficulty beatmap data as plain values with getters and setters, and does no parsing,
 * checking or parcelling. Values come out exactly as they were set, and unset fields keep the Java
 * defaults of 0, 0.0 or null.
 */
package com.myapp.downloader.bean;

public final class BeatmapDifficulty {

	/**
	 * These four float settings are stored as given, with no range check.
	 */
	private float hpDrain;
	private float overallDifficulty;
	private float circleSize;
	private float approachRate;

    /**
     * Kept as the int passed in; nothing here limits its range.
     */
    private int mode;
    /**
     * An int here, while Beatmap keeps its set id as a long.
     */
    private int beatmapSetId;
    private int beatmapId;
    /**
     * Kept as the int passed in; nothing here maps it to a named value.
     */
    private int approved;
    /**
     * Both dates stay as the text passed in, and nothing here parses them.
     */
    private String approvedDate;
    private String lastUpdate;
    private String artist;
    /**
     * A double here, unlike the int bpm in Beatmap, so fractional values are kept.
     */
    private double bpm;
    private String creator;
    /**
     * A float, while Beatmap holds its stars value as a double.
     */
    private float starRating;
    /**
     * Both lengths are ints, and nothing here converts their units.
     */
    private int hitLength;
    private String source;
    private String title;
    private int totalLength;
    private String version;
    
	public final int getBeatmapSetId() {
		return beatmapSetId;
	}
	public final void setBeatmapSetId(int beatmapSetId) {
		this.beatmapSetId = beatmapSetId;
	}
	public final int getBeatmapId() {
		return beatmapId;
	}
	public final void setBeatmapId(int beatmapId) {
		this.beatmapId = beatmapId;
	}
	public final int getApproved() {
		return approved;
	}
	public final void setApproved(int approved) {
		this.approved = approved;
	}
	public final void setApprovedDate(String approvedDate) {
		this.approvedDate = approvedDate;
	}
	public final void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public final String getArtist() {
		return artist;
	}
	public final void setArtist(String artist) {
		this.artist = artist;
	}
	public final double getBpm() {
		return bpm;
	}
	public final void setBpm(double bpm) {
		this.bpm = bpm;
	}
	public final String getCreator() {
		return creator;
	}
	public final void setCreator(String creator) {
		this.creator = creator;
	}
	public final float getStarRating() {
		return starRating;
	}
	public final void setStarRating(float starRating) {
		this.starRating = starRating;
	}
	public final int getHitLength() {
		return hitLength;
	}
	public final void setHitLength(int hitLength) {
		this.hitLength = hitLength;
	}
	public final String getSource() {
		return source;
	}
	public final void setSource(String source) {
		this.source = source;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}
	public final String getVersion() {
		return version;
	}
	public final void setVersion(String version) {
		this.version = version;
	}
	public final float getHpDrain() {
		return hpDrain;
	}
	public final void setHpDrain(float hpDrain) {
		this.hpDrain = hpDrain;
	}
	public final float getOverallDifficulty() {
		return overallDifficulty;
	}
	public final void setOverallDifficulty(float overallDifficulty) {
		this.overallDifficulty = overallDifficulty;
	}
	public final float getCircleSize() {
		return circleSize;
	}
	public final void setCircleSize(float circleSize) {
		this.circleSize = circleSize;
	}
	public final float getApproachRate() {
		return approachRate;
	}
	public final void setApproachRate(float approachRate) {
		this.approachRate = approachRate;
	}
	public final int getMode() {
		return mode;
	}
	public final void setMode(int mode) {
		this.mode = mode;
	}
    
   
	
	
    
}
