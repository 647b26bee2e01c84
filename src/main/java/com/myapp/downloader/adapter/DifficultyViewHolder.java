/*
 * Holds the child views of a difficulty row. Each beatmap setting, such as star rating, approach
 * rate, HP drain, circle size and overall difficulty, has a RatingBar paired with a TextView, and
 * there are further text views and the modeIcon image. The fields are package-private so an
 * adapter in this package can fill them directly.
 */
package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Child views of one difficulty_item row, kept as the row's tag.
 */
final class DifficultyViewHolder {
    RatingBar circleSizeBar;
    TextView circleSizeText;
    RatingBar overallDifficultyBar;
    TextView overallDifficultyText;
    TextView difficultyText;
    RatingBar hpDrainBar;
    TextView hpDrainText;
    TextView lengthText;
    TextView sourceText;
    RatingBar approachRateBar;
    TextView approachRateText;
    ImageView modeIcon;
    TextView artistText;
    RatingBar starRatingBar;
    TextView starRatingText;
    TextView titleText;
}
