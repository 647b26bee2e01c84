package com.myapp.downloader.bean;

/**
 * A plain holder with no parceling. Values are stored as set, with no range checks on the
 * difficulty settings or counts.
 */
public final class BeatmapDifficulty {

	/**
	 * These four settings and starRating are float. Beatmap keeps stars as a double, so copying
	 * widens the value and adds no precision.
	 */
	private float hpDrain;
	private float circleSize;
	private float approachRate;
	private float overallDifficulty;

    /**
     * Counts default to 0 until set, so a 0 cannot tell an unset count from an empty one.
     */
    private int objectCount;
    private int maxCombo;
    private int totalLength;
    private int bpmMin;
    private String genre;
    private String language;
    private String source;
    /**
     * bpm is a double while bpmMin is an int. Copying bpm into Beatmap.setBpm needs a cast that
     * drops the fraction, so 174.5 becomes 174.
     */
    private double bpm;
    private String artistName;
    private float starRating;
    private int spinnerCount;
    private String mode;
    private String tagsLine;
    private int sliderCount;
    private String url;
    
	public final int getMaxCombo() {
		return maxCombo;
	}
	public final void setMaxCombo(int maxCombo) {
		this.maxCombo = maxCombo;
	}
	public final int getTotalLength() {
		return totalLength;
	}
	public final void setTotalLength(int totalLength) {
		this.totalLength = totalLength;
	}
	public final int getBpmMin() {
		return bpmMin;
	}
	public final void setBpmMin(int bpmMin) {
		this.bpmMin = bpmMin;
	}
	public final void setGenre(String genre) {
		this.genre = genre;
	}
	public final void setLanguage(String language) {
		this.language = language;
	}
	public final String getSource() {
		return source;
	}
	public final void setSource(String source) {
		this.source = source;
	}
	public final double getBpm() {
		return bpm;
	}
	public final void setBpm(double bpm) {
		this.bpm = bpm;
	}
	public final String getArtistName() {
		return artistName;
	}
	public final void setArtistName(String artistName) {
		this.artistName = artistName;
	}
	public final float getStarRating() {
		return starRating;
	}
	public final void setStarRating(float starRating) {
		this.starRating = starRating;
	}
	public final int getSpinnerCount() {
		return spinnerCount;
	}
	public final void setSpinnerCount(int spinnerCount) {
		this.spinnerCount = spinnerCount;
	}
	public final String getMode() {
		return mode;
	}
	public final void setMode(String mode) {
		this.mode = mode;
	}
	public final String getTagsLine() {
		return tagsLine;
	}
	public final void setTagsLine(String tagsLine) {
		this.tagsLine = tagsLine;
	}
	
	public final void setSliderCount(int sliderCount) {
		this.sliderCount = sliderCount;
	}
	public final String getUrl() {
		return url;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
	public final float getHpDrain() {
		return hpDrain;
	}
	public final void setHpDrain(float hpDrain) {
		this.hpDrain = hpDrain;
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
	public final float getOverallDifficulty() {
		return overallDifficulty;
	}
	public final void setOverallDifficulty(float overallDifficulty) {
		this.overallDifficulty = overallDifficulty;
	}
	public final int getObjectCount() {
		return objectCount;
	}
	public final void setObjectCount(int objectCount) {
		this.objectCount = objectCount;
	}
    
   
	
	
    
}
