package com.myapp.downloader.adapter;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Child views of one difficulty_item row, kept as the row's tag.
 */
final class DifficultyViewHolder {
    RatingBar approachRateBar;
    TextView approachRateText;
    RatingBar circleSizeBar;
    TextView circleSizeText;
    TextView difficultyText;
    RatingBar hpDrainBar;
    TextView hpDrainText;
    TextView lengthText;
    TextView modeText;
    RatingBar overallDifficultyBar;
    TextView overallDifficultyText;
    ImageView rankIcon;
    TextView sourceText;
    RatingBar starRatingBar;
    TextView starRatingText;
    TextView tagsText;
}
