/*
 * Attaches a ScoreSelectListener to the spinner when run, so mode picks reach the activity only
 * after this runs.
 */
package com.myapp.downloader.activity;

import com.actionbarsherlock.internal.widget.IcsSpinner;

final class ScoreSpinnerSetup implements Runnable {

    ScoreSpinnerSetup(ScoresActivity activity, IcsSpinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }

    public final void run() {
        spinner.setOnItemSelectedListener(new ScoreSelectListener(this));
    }

    final ScoresActivity activity;
    final IcsSpinner spinner;
}
