/*
 * Declares the app-library database and the data-access objects for categories and library apps.
 */
package com.android.iostheme.applibrary.model;

import androidx.room.RoomDatabase;

public abstract class AppLibraryDatabase extends RoomDatabase {

    public abstract CategoryDao getCategoryDao();

    public abstract LibraryAppDao getLibraryAppDao();

}
