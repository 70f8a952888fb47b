/*
 * A process-wide holder created by init from any context. It keeps only the application context,
 * so an activity passed in is not held, and it builds one IconCache and one ScreenInfo.
 * getInstance returns null until init runs.
 */
package com.android.iostheme;

import android.content.Context;

/**
 * Holds the application context and the objects made once per process from it.
 */
public class AppContextHolder {
    private static AppContextHolder instance;

    private final Context context;
    private final IconCache iconCache = new IconCache();
    private final ScreenInfo screenInfo;

    private AppContextHolder(Context context) {
        this.context = context.getApplicationContext();
        this.screenInfo = new ScreenInfo(this.context);
    }

    public static void init(Context context) {
        // Calling init again replaces the holder, with a new IconCache and ScreenInfo.
        instance = new AppContextHolder(context);
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public static ScreenInfo getScreenInfo() {
        return instance == null ? null : instance.screenInfo;
    }

    public Context getContext() {
        return context;
    }

    public IconCache getIconCache() {
        return iconCache;
    }
}
