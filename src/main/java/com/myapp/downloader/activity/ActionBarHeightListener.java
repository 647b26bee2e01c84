/*
 * Runs once after the background image's first layout: it unregisters itself, stores the support
 * action bar height in the activity if none is stored yet, then has the activity load its
 * background.
 */
package com.myapp.downloader.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

final class ActionBarHeightListener implements OnGlobalLayoutListener
{
	final MainActivity activity;
	
	ActionBarHeightListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout()
	{
		// Before Jelly Bean only the deprecated removal method exists.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			activity.backgroundImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}
		else
		{
			activity.backgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		if (activity.actionBarHeight == 0)
		{
			activity.actionBarHeight = activity.getSupportActionBar().getHeight();
		}
		activity.loadBackground(false);
	}
}
