/*
 * Keeps one app-library database for the whole process. The first getInstance call builds it from
 * the application context under the file name app_library.db.
 */
package com.android.iostheme.applibrary.model;

import android.content.Context;
import android.util.Log;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public final class DatabaseBuilder {
    public static final DatabaseBuilder instance = new DatabaseBuilder();
    /**
     * Adds the time_install column to libraryApps for a schema change from version 3 to version 4.
     */
    private static final Migration migration3To4 = new Migration(3, 4) {
        public void migrate(SupportSQLiteDatabase database) {
            Intrinsics.checkNotNullParameter(database, "database");
            database.execSQL("ALTER TABLE 'libraryApps' ADD COLUMN 'time_install' LONG");
        }
    };
    /**
     * This field is volatile, so a database assigned inside the lock is seen by the unlocked null
     * check on other threads.
     */
    private static volatile AppLibraryDatabase database;

    private DatabaseBuilder() {
    }

    private final AppLibraryDatabase buildDatabase(Context context) {
        // Building from the application context keeps the shared database from holding on to the
        // caller's own context.
        return Room.databaseBuilder(context.getApplicationContext(), AppLibraryDatabase.class, "app_library.db").build();
    }

    public static AppLibraryDatabase getInstance(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (database == null) {
            Log.d("DatabaseBuilder", "getInstance: Create db");
            // Building happens under a lock on the database's class object, which every caller
            // shares; a caller that waited on the lock finds the database built and keeps it.
            synchronized (AppLibraryDatabase.class) {
                if (database == null) database = instance.buildDatabase(context);
            }
        }
        AppLibraryDatabase appLibraryDatabase = database;
        // Once the locked block has run, database holds a built instance, so this check only
        // guards a build that returned null.
        Intrinsics.checkNotNull(appLibraryDatabase);
        return appLibraryDatabase;
    }
}
