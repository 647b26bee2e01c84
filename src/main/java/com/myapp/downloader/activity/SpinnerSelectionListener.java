/*
 * Stores the selected spinner position as UserActivity's mode and reloads through onRefresh. The
 * index is used as the mode directly, so position 2 requests mode 2.
 */
package com.myapp.downloader.activity;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;

final class SpinnerSelectionListener implements IcsAdapterView.OnItemSelectedListener {
	
	private final SpinnerSetupRunnable setup;
	
	SpinnerSelectionListener(SpinnerSetupRunnable setup) {
		this.setup = setup;
	}

	@Override
	public final void onItemSelected(IcsAdapterView<?> parent, View view, int pos, long id) {
		setup.activity.mode = pos;
		setup.activity.onRefresh();
	}

	@Override
	public final void onNothingSelected(IcsAdapterView<?> parent) {
	}
	
}
