/*
 * Used by BeatmapListTask to sort a fetched difficulty list. Both arguments are cast to
 * BeatmapDifficulty, so a list holding any other type throws ClassCastException. Float.compare
 * sorts NaN ratings after all others.
 */
package com.myapp.downloader.activity;

import java.util.Comparator;

import com.myapp.downloader.bean.BeatmapDifficulty;

/**
 * Orders difficulties by ascending star rating. Equal ratings compare as 0.
 */
final class DifficultyComparator implements Comparator<Object> {

	private final BeatmapListTask task;

	DifficultyComparator(BeatmapListTask task) {
		this.task = task;
	}

	@Override
	public final int compare(Object arg0, Object arg1) {
		BeatmapDifficulty beatmapDifficulty0 = (BeatmapDifficulty) arg0;
		BeatmapDifficulty beatmapDifficulty1 = (BeatmapDifficulty) arg1;
		return Float.compare(beatmapDifficulty0.getStarRating(), beatmapDifficulty1.getStarRating());
	}
	
}
