package com.myapp.downloader.activity;

final class SpinnerSetupRunnable2 implements Runnable
{
	final MainActivity activity;
	
	SpinnerSetupRunnable2(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		// Until this runs, spinner selections leave sort unchanged.
		activity.sortSpinner.setOnItemSelectedListener(new FilterSelectedListener(this));
	}
}
