/*
 * Pairs a ranking activity with its mode spinner. Once run, selections in that spinner go to
 * RankingSelectListener, which reads the activity back from this object to update its mode.
 */
package com.myapp.downloader.activity;

import com.actionbarsherlock.internal.widget.IcsSpinner;

/**
 * Attaches the mode listener when run, not when constructed.
 */
final class RankingSpinnerSetup implements Runnable {

    RankingSpinnerSetup(PerformanceRankingActivity activity, IcsSpinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    public final void run() {
        spinner.setOnItemSelectedListener(new RankingSelectListener(this));
    }

    final PerformanceRankingActivity activity;
    final IcsSpinner spinner;
}
