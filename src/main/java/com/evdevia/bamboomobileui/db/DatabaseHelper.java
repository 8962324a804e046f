/*
 * Process-wide holder that builds an AppDatabase on the first init and hands out the same one
 * afterwards; getDatabase returns null until init has run.
 */
package com.evdevia.bamboomobileui.db;

import android.content.Context;

/**
 * Holds the one AppDatabase of the application.
 */
public class DatabaseHelper {

    private static final DatabaseHelper INSTANCE = new DatabaseHelper();

    private Context applicationContext;
    private AppDatabase database;

    public static DatabaseHelper getInstance() {
        return INSTANCE;
    }

    public synchronized DatabaseHelper init(Context context) {
        Context appContext = context.getApplicationContext();
        // A new AppDatabase is made only when none exists yet or when a different application
        // context is passed.
        if (database == null || applicationContext != appContext) {
            applicationContext = appContext;
            database = new AppDatabase(appContext);
        }
        return this;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}
