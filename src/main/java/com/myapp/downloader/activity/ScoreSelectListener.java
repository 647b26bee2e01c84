/*
 * Turns a spinner pick into a mode change: its position becomes the activity's mode, the adapter
 * gets that mode, and onRefresh reloads the scores.
 */
package com.myapp.downloader.activity;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener;

final class ScoreSelectListener implements OnItemSelectedListener {

    ScoreSelectListener(ScoreSpinnerSetup item) {
        setup = item;
    }

    public final void onItemSelected(IcsAdapterView adapterview, View view, int position, long id) {
        // The position is used directly as the mode number, so the spinner's entry order must
        // match the mode numbers.
        setup.activity.mode = position;
        setup.activity.scoresAdapter.setMode(setup.activity.mode);
        setup.activity.onRefresh();
    }

    public final void onNothingSelected(IcsAdapterView adapterview) {

    }

    final ScoreSpinnerSetup setup;
}
