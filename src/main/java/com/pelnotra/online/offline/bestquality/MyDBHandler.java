/*
 * Keeps a recently played history in SQLite. addSong stores each song as JSON, keyed by its unique
 * data path, and getRecentlyPlayed reads the JSON back newest first by ordering on the
 * autoincrement id. Gson serialises the whole SongInfoModel, so the history returns each song's
 * fields as they were when it was last played.
 */
package com.pelnotra.online.offline.bestquality;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.pelnotra.online.offline.bestquality.models.SongInfoModel;

import java.util.ArrayList;

/**
 * The database of recently played songs, one row per path or URL, newest play last.
 */
public class MyDBHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "recentlyPlayed.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_RECENTLY_PLAYED = "recently_played";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_SONG = "song";

    private final Gson gson = new Gson();

    public MyDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on data lets addSong's replace turn a replay into a move rather
        // than a second row.
        db.execSQL("CREATE TABLE " + TABLE_RECENTLY_PLAYED + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DATA + " TEXT UNIQUE NOT NULL, " + COLUMN_SONG + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the history rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENTLY_PLAYED);
        onCreate(db);
    }

    public void addSong(SongInfoModel song) {
        // A song without a data path has no key, so it is not recorded.
        if (song == null || song.getData() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, song.getData());
        values.put(COLUMN_SONG, gson.toJson(song));
        // Replacing the row gives it a new, highest id, so it moves to the top of the list.
        getWritableDatabase().insertWithOnConflict(TABLE_RECENTLY_PLAYED, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<SongInfoModel> getRecentlyPlayed() {
        ArrayList<SongInfoModel> songs = new ArrayList<>();
        // Ordering by id descending puts the most recently inserted or replaced row first: rows
        // with ids 3, 7 and 5 come back as 7, 5, 3.
        Cursor cursor = getReadableDatabase().query(TABLE_RECENTLY_PLAYED, new String[]{COLUMN_SONG},
                null, null, null, null, COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                songs.add(gson.fromJson(cursor.getString(0), SongInfoModel.class));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }
}
