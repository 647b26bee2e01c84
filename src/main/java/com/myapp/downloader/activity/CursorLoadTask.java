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
        String query[] = (String[]) params;
        Cursor cursor = null;
        
        if (loadAll) {
            cursor = activity.storage.queryAll();
        } else {
            cursor = activity.storage.search(query[0]);
        }            

        return cursor;
    }

    protected final void onPostExecute(Object result) {
        Cursor cursor = (Cursor) result;
        
        try {
            // An empty cursor is swapped out for null. A null cursor makes getCount throw, which
            // is caught and leaves the adapter unchanged.
            if (cursor.getCount() > 0) {
                activity.cursorAdapter.swapCursor(cursor);
            } else {
                activity.cursorAdapter.swapCursor(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean loadAll;
    final MainActivity activity;
}
