package com.myapp.downloader.bean;

/**
 * A plain holder, not Parcelable. Every int and long starts at 0 and every String at null until
 * set.
 */
public final class PlayStats {
	


    private long timestamp;
    private String playerName;
    /**
     * An int, so it holds at most 2,147,483,647, unlike the long score fields in User.
     */
    private int score;
    private int count100;
    private int count50;
    private int countMiss;
    private int maxCombo;
    private int countKatu;
    private int countGeki;
    private int countSliderTicks;
    /**
     * bestCombo and maxCombo are separate fields. Neither setter checks or updates the other.
     */
    private int bestCombo;
    private int perfectCount;
    private String beatmapHash;
    private String replayFile;
    
    

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final String getPlayerName() {
		return playerName;
	}

	public final void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public final int getScore() {
		return score;
	}

	public final void setScore(int score) {
		this.score = score;
	}

	public final int getCount100() {
		return count100;
	}

	public final void setCount100(int count100) {
		this.count100 = count100;
	}

	public final int getCount50() {
		return count50;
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

	public final int getMaxCombo() {
		return maxCombo;
	}

	public final void setMaxCombo(int maxCombo) {
		this.maxCombo = maxCombo;
	}

	


	public final void setCountKatu(int countKatu) {
		this.countKatu = countKatu;
	}

	public final void setCountGeki(int countGeki) {
		this.countGeki = countGeki;
	}

	public final void setCountSliderTicks(int countSliderTicks) {
		this.countSliderTicks = countSliderTicks;
	}

	public final int getBestCombo() {
		return bestCombo;
	}

	public final void setBestCombo(int bestCombo) {
		this.bestCombo = bestCombo;
	}

	public final int getPerfectCount() {
		return perfectCount;
	}

	public final void setPerfectCount(int perfectCount) {
		this.perfectCount = perfectCount;
	}

	public final String getBeatmapHash() {
		return beatmapHash;
	}

	public final void setBeatmapHash(String beatmapHash) {
		this.beatmapHash = beatmapHash;
	}

	public final String getReplayFile() {
		return replayFile;
	}

	public final void setReplayFile(String replayFile) {
		this.replayFile = replayFile;
	}
}
