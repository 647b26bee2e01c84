/*
 * When run, attaches the mode selection listener to the spinner. That listener reads UserActivity
 * through this runnable's package-visible activity field.
 */
package com.myapp.downloader.activity;

import com.actionbarsherlock.internal.widget.IcsSpinner;

final class SpinnerSetupRunnable implements Runnable {
	
	final UserActivity activity;
	private final IcsSpinner spinner;
	
	SpinnerSetupRunnable(UserActivity activity, IcsSpinner spinner) {
		this.activity = activity;
		this.spinner = spinner;
	}
	
	@Override
	public final void run() {
		spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
	}
	
}
