/*
 * Runs once when the process starts and passes the application to AppContextHolder.init, before
 * any other component can use it.
 */
package com.android.iostheme;

import android.app.Application;

/**
 * Makes the process-wide holders before any activity, widget provider or service runs.
 */
public class LauncherApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
    }
}
