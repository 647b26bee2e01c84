/*
 * Maps the genre spinner's selected position to the genre code string stored on the activity, and
 * reloads results at once only when the activity's isBloodCat flag is set.
 */
package com.myapp.downloader.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

final class FilterSelectedListener implements OnItemSelectedListener
{
	final GenreSpinnerInit owner;
	
	FilterSelectedListener(GenreSpinnerInit parent)
	{
		owner = parent;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		switch (position)
		{
			// Position 0 stores an empty string, positions 1 to 7 store codes 0 to 6, and
			// positions 8 and 9 store 8 and 9; any other position leaves genre unchanged.
			case 0:
				owner.activity.genre = "";
				break;
				
			case 1:
				owner.activity.genre = "0";
				break;
				
			case 2:
				owner.activity.genre = "1";
				break;
				
			case 3:
				owner.activity.genre = "2";
				break;
				
			case 4:
				owner.activity.genre = "3";
				break;
				
			case 5:
				owner.activity.genre = "4";
				break;
				
			case 6:
				owner.activity.genre = "5";
				break;
				
			case 7:
				owner.activity.genre = "6";
				break;

			case 8:
				owner.activity.genre = "8";
				break;

			case 9:
				owner.activity.genre = "9";
				break;
		}

		if (owner.activity.isBloodCat)
		{
			owner.activity.onRefresh();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
		return;
	}
}
