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
		// Positions 0 to 3 become the same digit as a string. Other positions keep the previous
		// mode. The value is saved under "queryMode".
		switch (position)
		{
		case 0:
			owner.activity.queryMode = "0";
			break;

		case 1:
			owner.activity.queryMode = "1";
			break;

		case 2:
			owner.activity.queryMode = "2";
			break;

		case 3:
			owner.activity.queryMode = "3";
			break;
		}

		if ( owner.activity.useBloodcat)
			owner.activity.onRefresh();

		// user preference
		SharedPreferences.Editor usEditor =  owner.activity.preferences.edit();
		usEditor.putString("queryMode", owner.activity.queryMode);
		usEditor.commit();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
	}
}
