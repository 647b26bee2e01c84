/*
 * Creates and versions the app's SQLite schema: a set of downloaded beatmap ids, a history of
 * viewed beatmaps, a user history with a favourite flag, and a search history. Every table marks
 * its id or text column unique with ON CONFLICT IGNORE. Inserting a duplicate is therefore skipped
 * silently and the existing row is kept.
 */
package com.myapp.downloader.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(final Context context, final String name) {
        // Schema version 3; raising this number makes the framework call onUpgrade on the next
        // open.
        super(context, name, null, 3);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table DownloadedBeatmaps (BEATMAP_ID integer NOT NULL ON CONFLICT IGNORE, UNIQUE (BEATMAP_ID) ON CONFLICT IGNORE);");

        db.execSQL("CREATE TABLE BeatmapsHistory (Id INTEGER NOT NULL ON CONFLICT IGNORE,"
                + "Artist  TEXT COLLATE NOCASE,"
                + "Source  TEXT COLLATE NOCASE,"
                + "CreatorId  INTEGER,"
                + "Creator  TEXT COLLATE NOCASE,"
                + "Title  TEXT NOT NULL,"
                + "Date  TEXT,"
                + "Status  INTEGER,"
                + "Genre  INTEGER,"
                + "TitleUnicode  TEXT COLLATE NOCASE,"
                + "ArtistUnicode  TEXT COLLATE NOCASE,"
                + "Mode  TEXT,"
                + "Bpm  TEXT,"
                + "Favourite  INTEGER DEFAULT 0,"
                + "UNIQUE (Id) ON CONFLICT IGNORE"
                + ");");

        db.execSQL("CREATE TABLE UserHistory (_id  INTEGER NOT NULL ON CONFLICT IGNORE,"
                + "user  TEXT NOT NULL COLLATE NOCASE, "
                + "favourite integer DEFAULT 0," + "UNIQUE (_id) ON CONFLICT IGNORE" + ");");

        db.execSQL("CREATE TABLE SearchHistory (_id integer NOT NULL ON CONFLICT IGNORE PRIMARY KEY AUTOINCREMENT,"
                + "history TEXT NOT NULL ON CONFLICT IGNORE, "
                + "UNIQUE (history) ON CONFLICT IGNORE" + ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version change drops all four tables and recreates them empty, so every stored
        // history, favourite and download mark is lost.
        db.execSQL("DROP TABLE IF EXISTS DownloadedBeatmaps;");
        db.execSQL("DROP TABLE IF EXISTS BeatmapsHistory;");
        db.execSQL("DROP TABLE IF EXISTS UserHistory;");
        db.execSQL("DROP TABLE IF EXISTS SearchHistory;");
        onCreate(db);
    }
}
