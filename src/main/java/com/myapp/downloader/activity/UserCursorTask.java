package com.myapp.downloader.activity;

import android.database.Cursor;
import android.os.AsyncTask;

/**
 * Queries stored user names that match the typed text for the suggestion list.
 */
final class UserCursorTask extends AsyncTask<String, Void, Cursor> {

	private final UserActivity activity;

	UserCursorTask(UserActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Cursor doInBackground(String[] params) {
		return activity.storage.searchUserHistory(params[0]);
	}

	@Override
	protected final void onPostExecute(Cursor result) {
		if (result.getCount() > 0) {
			// changeCursor closes the cursor it replaces. An empty cursor is closed and replaced by
			// null so the adapter shows no suggestions.
			activity.suggestionAdapter.changeCursor(result);
		} else {
			result.close();
			activity.suggestionAdapter.changeCursor(null);
		}
	}

}
