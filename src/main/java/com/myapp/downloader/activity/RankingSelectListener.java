/*
 * Reacts to a choice in the ranking mode spinner by storing the chosen position as the activity's
 * mode and then reloading. Clearing the selection does nothing.
 */
package com.myapp.downloader.activity;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsAdapterView.OnItemSelectedListener;

final class RankingSelectListener implements OnItemSelectedListener {

    RankingSelectListener(RankingSpinnerSetup item) {
        this.setup = item;
    }

    public final void onItemSelected(IcsAdapterView parent, View view, int position, long id) {
        // The spinner position is used directly as the mode sent as m= in the ranking URL, and
        // every selection reloads.
        setup.activity.mode = position;
        // Mode is stored before this call, so the refresh it starts sees the new value.
        setup.activity.onRefresh();
    }

    public final void onNothingSelected(IcsAdapterView icsadapterview) {
    }

    /**
     * Only its activity field is read here.
     */
    final RankingSpinnerSetup setup;
}
