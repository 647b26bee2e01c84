/*
 * When run, attaches a QueryStateSelectListener to the activity's statusSpinner, passing itself so
 * the listener can reach the activity.
 */
package com.myapp.downloader.activity;

/**
 * Posted runnable that attaches the states spinner listener.
 */
final class StatusSpinnerInit implements Runnable
{
	final MainActivity activity;

	StatusSpinnerInit(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// set listeners
		activity.statusSpinner.setOnItemSelectedListener(new QueryStateSelectListener(this));
	}
}
