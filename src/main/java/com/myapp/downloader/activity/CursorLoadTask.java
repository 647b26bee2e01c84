package com.myapp.downloader.activity;

import android.database.Cursor;
import android.os.AsyncTask;

final class CursorLoadTask extends AsyncTask {

    CursorLoadTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * With loadAll set the params are ignored. Otherwise the first one is the search text.
     */
    protected final Object doInBackground(Object params[]) {
        Cursor cursor = null;
        
        if (loadAll) {
            cursor = activity.searchHistory.getSearchHistory();
        } else {
            cursor = activity.searchHistory.searchBeatmapHistory((String) params[0]);
        }            

        return cursor;
    }

    protected final void onPostExecute(Object result) {
        Cursor cursor = (Cursor) result;
        
        try {
            // An empty cursor is closed and swapped out for null; changeCursor closes the one it
            // replaces. A null cursor makes getCount throw, which is caught and leaves the adapter
            // unchanged.
            if (cursor.getCount() > 0) {
                activity.suggestionsAdapter.changeCursor(cursor);
            } else {
                cursor.close();
                activity.suggestionsAdapter.changeCursor(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean loadAll;
    final MainActivity activity;
}
