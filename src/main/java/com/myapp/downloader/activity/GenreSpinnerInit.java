/*
 * Runnable that, when run, attaches a FilterSelectedListener to the activity's sortSpinner. The
 * listener is given this object, so it reaches the activity through the activity field.
 */
package com.myapp.downloader.activity;

final class GenreSpinnerInit implements Runnable
{
	final MainActivity activity;
	
	GenreSpinnerInit(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// Until this runs, spinner selections leave genre unchanged.
		activity.sortSpinner.setOnItemSelectedListener(new FilterSelectedListener(this));
	}
}
