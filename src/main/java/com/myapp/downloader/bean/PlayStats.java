/*
 * Holds one play's result as plain values with getters and setters, with no parcelling, checks or
 * derived figures. Values come back exactly as set, and unset fields keep 0 or null.
 */
package com.myapp.downloader.bean;

public final class PlayStats {
	


    /**
     * A long, while every count below is an int.
     */
    private long score;
    private String playerName;
    private int maxCombo;
    /**
     * The hit counts are stored separately; nothing here sums them or derives any figure from
     * them.
     */
    private int count50;
    private int count100;
    private int count300;
    private int countMiss;
    private int countKatu;
    private int countGeki;
    /**
     * An int rather than a boolean, so any value passed in is kept as it is.
     */
    private int perfect;
    /**
     * Kept as the single int passed in; nothing here splits it into parts.
     */
    private int enabledMods;
    private int userId;
    /**
     * Held as text; nothing here parses it.
     */
    private String date;
    /**
     * Held as text; nothing here converts it to the Rank enum.
     */
    private String rank;
    
    

	public final long getScore() {
		return score;
	}

	public final void setScore(long score) {
		this.score = score;
	}

	public final String getPlayerName() {
		return playerName;
	}

	public final void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public final int getMaxCombo() {
		return maxCombo;
	}

	public final void setMaxCombo(int maxCombo) {
		this.maxCombo = maxCombo;
	}

	public final int getCount50() {
		return count50;
	}

	public final void setCount50(int count50) {
		this.count50 = count50;
	}

	public final int getCount100() {
		return count100;
	}

	public final void setCount100(int count100) {
		this.count100 = count100;
	}

	public final int getCount300() {
		return count300;
	}

	public final void setCount300(int count300) {
		this.count300 = count300;
	}

	public final int getCountMiss() {
		return countMiss;
	}

	public final void setCountMiss(int countMiss) {
		this.countMiss = countMiss;
	}

	


	public final void setCountKatu(int countKatu) {
		this.countKatu = countKatu;
	}

	public final void setCountGeki(int countGeki) {
		this.countGeki = countGeki;
	}

	public final void setPerfect(int perfect) {
		this.perfect = perfect;
	}

	public final int getEnabledMods() {
		return enabledMods;
	}

	public final void setEnabledMods(int enabledMods) {
		this.enabledMods = enabledMods;
	}

	public final int getUserId() {
		return userId;
	}

	public final void setUserId(int userId) {
		this.userId = userId;
	}

	public final String getDate() {
		return date;
	}

	public final void setDate(String date) {
		this.date = date;
	}

	public final String getRank() {
		return rank;
	}

	public final void setRank(String rank) {
		this.rank = rank;
	}
}
