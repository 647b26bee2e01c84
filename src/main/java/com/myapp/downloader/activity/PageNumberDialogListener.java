/*
 * When the dialog button is pressed, reads the page number typed into the text field and asks the
 * activity to load that page.
 */
package com.myapp.downloader.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.myapp.downloader.R;

final class PageNumberDialogListener implements OnClickListener
{
	final MainActivity activity;
	final EditText input;
	
	PageNumberDialogListener(MainActivity activity, EditText input)
	{
		this.activity = activity;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		try
		{
			int page = Integer.parseInt(input.getText().toString().trim());
			// Zero or negative input loads page 1, so "-3" loads page 1.
			if (page <= 0)
			{
				page = 1;
			}
			activity.loadPage(page);
		}
		catch (NumberFormatException ex)
		{
			// Non-numeric, empty or out-of-int-range text only shows a toast, and no page is
			// loaded.
			Toast.makeText(activity, R.string.no_such_page, Toast.LENGTH_SHORT).show();
		}
	}
}
