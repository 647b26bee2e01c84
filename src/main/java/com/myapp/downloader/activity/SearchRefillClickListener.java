/*
 * Click listener that puts the activity's lastQuery back into its searchView. lastQuery is read at
 * click time, so the newest stored query is used.
 */
package com.myapp.downloader.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

final class SearchRefillClickListener implements OnClickListener
{
	final MainActivity activity;
	
	SearchRefillClickListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Refills the search view with the last query without submitting it; a null or empty query
		// leaves the view alone.
		if (!TextUtils.isEmpty(activity.lastQuery))
		{
			activity.searchView.setQuery(activity.lastQuery, false);
		}
	}
}
