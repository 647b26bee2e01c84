/*
 * When run, attaches a QueryModeSelectListener to MainActivity's categorySpinner, passing itself
 * so the listener can reach the activity.
 */
package com.myapp.downloader.activity;

final class ModeSpinnerInit implements Runnable
{
	final MainActivity activity;

	ModeSpinnerInit(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.categorySpinner.setOnItemSelectedListener(new QueryModeSelectListener(this));
	}
}
