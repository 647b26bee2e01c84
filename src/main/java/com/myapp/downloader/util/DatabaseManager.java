/*
 * Wraps the app's SQLite database with synchronized methods that record downloads, viewed
 * beatmaps, users and searches, and that query them. The connection is static, so all instances
 * share it. open must run before any other method, and after close the next open creates a new
 * connection. Inserts rely on each table's ignore-on-conflict rules, so repeating an insert keeps
 * the first row; updates change only rows that already exist. Methods that return a Cursor leave
 * closing it to the caller.
 */
package com.myapp.downloader.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.myapp.downloader.bean.User;

import java.util.ArrayList;

public final class DatabaseManager {
    private DatabaseHelper        helper;
    /**
     * Static so one open connection serves every instance; helper is per instance and is set only
     * by the instance that opened it.
     */
    private static SQLiteDatabase database;

    public void open(final Context context) {
        // Only the first open creates the helper and connection; later calls on any instance do
        // nothing until close runs.
        if (database == null) {
            helper = new DatabaseHelper(context, "Database2.db");
            database = helper.getWritableDatabase();
        }
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public synchronized boolean isBeatmapDownloaded(final int id) {
        final String[] columns = new String[] { "BEATMAP_ID" };
        final String[] selectionArgs = new String[] { String.valueOf(id) };
        final Cursor cursor = database.query("DownloadedBeatmaps", columns,
                "BEATMAP_ID = ?", selectionArgs, null, null, null);
        // Any row for the id means downloaded; the unique constraint keeps it to at most one row.
        final boolean downloaded = cursor.getCount() > 0;
        cursor.close();
        return downloaded;
    }

    public synchronized void markBeatmapDownloaded(final int id) {
        final ContentValues values = new ContentValues();
        values.put("BEATMAP_ID", id);
        database.insert("DownloadedBeatmaps", null, values);
    }

    public synchronized void addUserHistory(final int userId, final String user) {
        final ContentValues values = new ContentValues();
        values.put("_id", userId);
        values.put("user", user);
        // If the id is already stored, this insert is ignored, so a changed user name is not saved
        // here; setUserFavourite does update the name.
        database.insert("UserHistory", null, values);
    }

    public synchronized void setUserFavourite(final int userId, final String user) {
        final ContentValues values = new ContentValues();
        values.put("favourite", 1);
        values.put("user", user);
        final String[] whereArgs = new String[] { String.valueOf(userId) };
        // Changes only an existing row; for an id never added, nothing happens and no row is
        // created.
        database.update("UserHistory", values, "_id = ?", whereArgs);
    }

    public synchronized void clearUserFavourite(final int userId) {
        final ContentValues values = new ContentValues();
        values.put("favourite", 0);
        final String[] whereArgs = new String[] { String.valueOf(userId) };
        database.update("UserHistory", values, "_id = ?", whereArgs);
    }

    public synchronized ArrayList getFavouriteUsers() {
        final String[] columns = new String[] { "_id", "user", "favourite" };
        final ArrayList users = new ArrayList();

        // Selects only rows with a non-zero flag, ordered by name case-insensitively through the
        // column's NOCASE collation.
        final Cursor userFavourites = database.query("UserHistory", columns, "favourite <> 0",
                null, null, null, "user ASC");
        if (userFavourites.moveToFirst()) {
            while (!userFavourites.isAfterLast()) {
                final User user = new User();
                user.setUserId(userFavourites
                        .getInt(userFavourites.getColumnIndex("_id")));
                user.setUsername(userFavourites.getString(userFavourites
                        .getColumnIndex("user")));
                users.add(user);
                userFavourites.moveToNext();
            }
        }
        userFavourites.close();
        return users;
    }

    public synchronized void clearDownloadedBeatmaps() {
        database.delete("DownloadedBeatmaps", null, null);
    }

    public synchronized void clearSearchHistory() {
        database.delete("SearchHistory", null, null);
    }

    public synchronized void addBeatmapHistory(final int beatmapId, final String artist,
            final String source,
            final int creatorId, final String creator, final String title, final String date,
            final int status, final int genre, final String titleUnicode,
            final String artistUnicode, final String mode, final String bpm) {
        final ContentValues values = new ContentValues();
        values.put("Id", beatmapId);
        values.put("Artist", artist);
        values.put("Source", source);
        values.put("CreatorId", creatorId);
        values.put("Creator", creator);
        values.put("Title", title);
        values.put("Date", date);
        values.put("Status", status);
        values.put("Genre", genre);
        values.put("TitleUnicode", titleUnicode);
        values.put("ArtistUnicode", artistUnicode);
        values.put("Mode", mode);
        values.put("Bpm", bpm);
        // Ignored when the beatmap id is already stored, so the first set of values stays;
        // Favourite takes its default of 0.
        database.insert("BeatmapsHistory", null, values);
    }

    public synchronized void addSearchHistory(final String search) {
        final ContentValues values = new ContentValues();
        values.put("history", search);
        database.insert("SearchHistory", null, values);
    }

    public synchronized void setBeatmapSource(final int beatmapId, final String source) {
        final ContentValues values = new ContentValues();
        values.put("Source", source);
        final String[] whereArgs = new String[] { String.valueOf(beatmapId) };
        database.update("BeatmapsHistory", values, "Id = ?", whereArgs);
    }

    public synchronized Cursor getSearchHistory() {
        final String[] columns = new String[] { "_id", "history" };
        // Newest searches come first, since _id is autoincrement.
        return database.query("SearchHistory", columns, null, null, null, null, "_id desc");
    }

    /**
     * Example: the input "foo bar%" becomes "%foo%bar\%%". The words must then appear in that
     * order with anything between them, and the percent sign is matched literally through ESCAPE
     * '\'.
     */
    public synchronized Cursor searchBeatmapHistory(String query) {
        // Just in case, escape any % in search string.
        query = query.replaceAll("%", "\\\\%");
        // Combine multiple search terms in a LIKE%LIKE query
        query = query.replaceAll("\\s+", "%");
        // Wrap in wildcards
        query = "%" + query + "%";
        // Search-history matches keep their own _id as sort, so newer ones rank higher. Matching
        // beatmap titles, sources, artists and creators collapse to one row per text, carrying the
        // smallest beatmap id and sort -1, so they come after all search history. The outer GROUP
        // BY keeps one row when the same text appears in both sets. For the optional columns, rows
        // whose value is the text 'null' are skipped.
        return database
                .rawQuery(
                        "SELECT * FROM( "
                                + "SELECT _id, history, _id as 'sort' FROM SearchHistory WHERE history LIKE ? ESCAPE '\\' "
                                + "UNION "
                                + "SELECT min(_id) as '_id', history, -1 as 'sort' FROM("
                                + "SELECT Id as '_id', title 'history' from BeatmapsHistory "
                                + "UNION SELECT Id as '_id', TitleUnicode from BeatmapsHistory WHERE TitleUnicode <> 'null' "
                                + "UNION SELECT Id as '_id', Source from BeatmapsHistory WHERE Source <> 'null' "
                                + "UNION SELECT Id as '_id', Artist from BeatmapsHistory "
                                + "UNION SELECT Id as '_id', ArtistUnicode from BeatmapsHistory WHERE ArtistUnicode <> 'null' "
                                + "UNION SELECT Id as '_id', Creator from BeatmapsHistory)"
                                + " where history like ? ESCAPE '\\' GROUP BY history"
                                + ")"
                                + " GROUP BY history ORDER BY sort desc",
                        new String[] { query, query });
    }

    public synchronized Cursor searchUserHistory(String query) {
        // Just in case, escape any % in search string.
        query = query.replaceAll("%", "\\\\%");
        // Combine multiple search terms in a LIKE%LIKE query
        query = query.replaceAll("\\s+", "%");
        // Wrap in wildcards
        query = "%" + query + "%";
        // Same pattern rules as searchBeatmapHistory; returns every column of the matching users,
        // with no ordering.
        return database
                .rawQuery(
                        "SELECT * FROM UserHistory where user like ? ESCAPE '\\'",
                        new String[] { query });
    }
}
