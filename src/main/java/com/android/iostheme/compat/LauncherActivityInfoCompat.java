/*
 * Holds one ResolveInfo's ActivityInfo with the PackageManager used to load its label and icon.
 * Each getter reads or loads again; nothing is cached. The constructor is package-private, so only
 * this package can make instances.
 */
package com.android.iostheme.compat;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One launchable activity, read from the package manager's MAIN/LAUNCHER resolution.
 */
public class LauncherActivityInfoCompat {
    private final PackageManager packageManager;
    private final ActivityInfo activityInfo;

    LauncherActivityInfoCompat(PackageManager packageManager, ResolveInfo info) {
        this.packageManager = packageManager;
        this.activityInfo = info.activityInfo;
    }

    public ComponentName getComponentName() {
        // Made from the package name and the activity class name, so it points at this exact
        // activity.
        return new ComponentName(activityInfo.packageName, activityInfo.name);
    }

    public CharSequence getLabel() {
        return activityInfo.loadLabel(packageManager);
    }

    public Drawable getIcon() {
        return activityInfo.loadIcon(packageManager);
    }

    public ApplicationInfo getApplicationInfo() {
        return activityInfo.applicationInfo;
    }
}
