package com.myapp.downloader.activity;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;

final class SpinnerSelectionListener implements IcsAdapterView.OnItemSelectedListener {
	
	private final SpinnerSetupRunnable parent;
	
	SpinnerSelectionListener(SpinnerSetupRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onItemSelected(IcsAdapterView<?> parent, View view, int pos, long id) {
		// The spinner position is used directly as the game mode, then the user is reloaded.
		this.parent.activity.mode = pos;
		this.parent.activity.onRefresh();
	}

	@Override
	public final void onNothingSelected(IcsAdapterView<?> parent) {
	}
	
}
