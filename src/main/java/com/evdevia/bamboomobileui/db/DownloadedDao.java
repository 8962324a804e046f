/*
 * Maps DownloadedEntry objects to rows of the downloaded table and back, using the writable or
 * readable database of the AppDatabase it was built with. Rows come back in rowid order, and each
 * row is found by its video id.
 */
package com.evdevia.bamboomobileui.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdevia.bamboomobileui.db.entity.DownloadedEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the downloaded table, one row per video id.
 */
public class DownloadedDao {

    static final String TABLE = "downloaded";
    /**
     * video_id is the primary key, which is what lets insert replace an earlier row; duration is
     * the one NOT NULL value column and is stored as an integer.
     */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (video_id TEXT PRIMARY KEY NOT NULL, name TEXT, "
            + "description TEXT, duration INTEGER NOT NULL, categories TEXT, thumbnail_local_path TEXT, video_local_path TEXT)";

    private final AppDatabase database;

    /**
     * Package-private, so only code in this package, such as AppDatabase, makes instances.
     */
    DownloadedDao(AppDatabase database) {
        this.database = database;
    }

    /**
     * A video downloaded again replaces its row.
     */
    public void insert(DownloadedEntry entry) {
        ContentValues values = new ContentValues();
        values.put("video_id", entry.getVideoId());
        values.put("name", entry.getName());
        values.put("description", entry.getDescription());
        values.put("duration", entry.getDuration());
        values.put("categories", entry.getCategories());
        values.put("thumbnail_local_path", entry.getThumbnailLocalPath());
        values.put("video_local_path", entry.getVideoLocalPath());
        // CONFLICT_REPLACE deletes the old row and inserts a new one, so a re-downloaded video
        // gets a new rowid and moves to the end of getAll's order.
        database.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<DownloadedEntry> getAll() {
        List<DownloadedEntry> entries = new ArrayList<>();
        // Ordered by rowid, which is insertion order; try-with-resources closes the cursor even if
        // a column lookup throws.
        try (Cursor cursor = database.getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if a column here no longer matches CREATE_TABLE,
                // instead of reading a wrong index.
                entries.add(new DownloadedEntry(
                        cursor.getString(cursor.getColumnIndexOrThrow("video_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("description")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("duration")),
                        cursor.getString(cursor.getColumnIndexOrThrow("categories")),
                        cursor.getString(cursor.getColumnIndexOrThrow("thumbnail_local_path")),
                        cursor.getString(cursor.getColumnIndexOrThrow("video_local_path"))));
            }
        }
        // An empty table gives an empty list, never null.
        return entries;
    }

    public void delete(String videoId) {
        // Removes only the table row; the files at the stored paths are left on disk.
        database.getWritableDatabase().delete(TABLE, "video_id = ?", new String[]{videoId});
    }
}
