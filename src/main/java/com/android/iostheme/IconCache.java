/*
 * Copies the activity info's icon into the AppInfo on each call; nothing is kept between calls.
 */
package com.android.iostheme;

import com.android.iostheme.compat.LauncherActivityInfoCompat;

/**
 * Loads the launcher icons of apps into their AppInfo.
 */
public class IconCache {

    public void addIcon(AppInfo appInfo, LauncherActivityInfoCompat info, boolean lowRes) {
        appInfo.iconDrawable = info.getIcon();
    }
}
