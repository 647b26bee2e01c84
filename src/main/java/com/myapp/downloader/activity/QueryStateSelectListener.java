/*
 * Maps the position picked in MainActivity's status spinner to a queryStates code string on the
 * activity and stores it under the queryStates preference.
 */
package com.myapp.downloader.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

final class QueryStateSelectListener implements AdapterView.OnItemSelectedListener
{
	final StatusSpinnerInit owner;

	QueryStateSelectListener(StatusSpinnerInit parent)
	{
		owner = parent;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 sets an empty string and positions 1 to 5 set fixed codes; any other position
		// leaves queryStates as it was.
		switch (position)
		{
		case 0:
			owner.activity.queryStates = "";
			break;

		case 1:
			owner.activity.queryStates = "0";
			break;

		case 2:
			owner.activity.queryStates = "3";
			break;

		case 3:
			owner.activity.queryStates = "6";
			break;

		case 4:
			owner.activity.queryStates = "7";
			break;

		case 5:
			owner.activity.queryStates = "8";
			break;
		}

		// Refreshes immediately only when isBloodCat is set. The choice is saved to preferences
		// in every case.
		if (owner.activity.isBloodCat)
			owner.activity.onRefresh();

		// user preference
		SharedPreferences.Editor editor = owner.activity.prefs.edit();
		// The saved value is the code string, not the spinner position.
		editor.putString("queryStates", owner.activity.queryStates);
		editor.commit();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
	}
}
