/*
 * Asks the package manager for every activity that answers a MAIN intent in the LAUNCHER category
 * and wraps each match, together with that package manager, in a LauncherActivityInfoCompat. Each
 * getInstance call builds a new object, so nothing is cached between calls.
 */
package com.android.iostheme.compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable activities through the package manager.
 */
public class LauncherAppsCompat {
    private final PackageManager packageManager;

    private LauncherAppsCompat(Context context) {
        this.packageManager = context.getPackageManager();
    }

    public static LauncherAppsCompat getInstance(Context context) {
        return new LauncherAppsCompat(context);
    }

    /** The MAIN/LAUNCHER activities of one package, or of every package when it is null. */
    public List<LauncherActivityInfoCompat> getActivityList(String packageName, UserHandle user) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A null package leaves the intent unrestricted, so the launcher activities of all
        // installed packages match.
        intent.setPackage(packageName);
        List<LauncherActivityInfoCompat> list = new ArrayList<>();
        // Flags 0 adds no extra match filtering, and the list keeps the order the package manager
        // returns.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            list.add(new LauncherActivityInfoCompat(packageManager, info));
        }
        return list;
    }
}
