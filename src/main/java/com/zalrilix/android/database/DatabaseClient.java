package com.zalrilix.android.database;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the app's one Room database (the cart).
 */
public class DatabaseClient {
    private static DatabaseClient instance;
    private final Context context;
    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        this.context = context;
        // Building does not open the file. Room opens it on first use, and by default refuses
        // queries on the main thread.
        appDatabase = Room.databaseBuilder(context, AppDatabase.class, "cart.db").build();
    }

    /**
     * A new application context (as each test run gets) opens the database anew.
     */
    public static synchronized DatabaseClient getInstance(Context context) {
        // Only the application context is kept, so the singleton never holds an activity.
        Context app = context.getApplicationContext();
        // A different application context builds a new client and database in place of the old
        // one.
        if (instance == null || instance.context != app)
            instance = new DatabaseClient(app);
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
