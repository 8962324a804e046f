/*
 * Opens the app's SQLite file through SQLiteOpenHelper and gives out its single DownloadedDao,
 * which goes through this helper for every read and write.
 */
package com.evdevia.bamboomobileui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the downloaded videos.
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "bamboo.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Created with the helper, so every caller of downloadedDao shares the same DAO and
     * connection.
     */
    private final DownloadedDao downloadedDao = new DownloadedDao(this);

    public AppDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, and creates the downloaded table.
        db.execSQL(DownloadedDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public DownloadedDao downloadedDao() {
        return downloadedDao;
    }
}
