/*
 * Stores the category picked in MainActivity's categorySpinner as a string on the activity,
 * refreshes when isBloodCat is set, and saves the choice under queryMode.
 */
package com.myapp.downloader.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

final class QueryModeSelectListener implements AdapterView.OnItemSelectedListener
{
	final ModeSpinnerInit owner;

	QueryModeSelectListener(ModeSpinnerInit parent)
	{
		owner = parent;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions 0 to 3 become the strings "0" to "3"; any other position keeps the previous
		// category, which is still refreshed and saved.
		switch (position)
		{
		case 0:
			owner.activity.category = "0";
			break;

		case 1:
			owner.activity.category = "1";
			break;

		case 2:
			owner.activity.category = "2";
			break;

		case 3:
			owner.activity.category = "3";
			break;
		}

		if ( owner.activity.isBloodCat)
			owner.activity.onRefresh();

		// user preference
		SharedPreferences.Editor editor =  owner.activity.prefs.edit();
		editor.putString("queryMode", owner.activity.category);
		// commit() writes synchronously on the UI thread.
		editor.commit();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
	}
}
