package com.myapp.downloader.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

final class FilterSelectedListener implements OnItemSelectedListener
{
	final GenreSpinnerInit parent;
	
	FilterSelectedListener(GenreSpinnerInit parent)
	{
		this.parent = parent;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 clears the filter; positions 1 to 7 give "0" to "6", then 8 and 9 give "8"
		// and "9", so "7" is never set.
		switch (position)
		{
			case 0:
				this.parent.activity.sort = "";
				break;
				
			case 1:
				this.parent.activity.sort = "0";
				break;
				
			case 2:
				this.parent.activity.sort = "1";
				break;
				
			case 3:
				this.parent.activity.sort = "2";
				break;
				
			case 4:
				this.parent.activity.sort = "3";
				break;
				
			case 5:
				this.parent.activity.sort = "4";
				break;
				
			case 6:
				this.parent.activity.sort = "5";
				break;
				
			case 7:
				this.parent.activity.sort = "6";
				break;

			case 8:
				this.parent.activity.sort = "8";
				break;

			case 9:
				this.parent.activity.sort = "9";
				break;
		}

		// Positions past 9 keep the previous filter yet still refresh.
		if (this.parent.activity.isBloodCat)
		{
			this.parent.activity.onRefresh();
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent)
	{
		// Losing the selection keeps the current filter.
		return;
	}
}
