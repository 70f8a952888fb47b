/*
 * Carries what a list cell and a launch need for one app. A header made from a title has no
 * component or icon and belongs to the current user. An app entry takes its component and label
 * from the activity info, and its icon is set later through IconCache.addIcon.
 */
package com.android.iostheme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.android.iostheme.compat.LauncherActivityInfoCompat;
import com.android.iostheme.util.AppEntry;

/**
 * One launchable app as the launcher shows it: its title, icon and component. An AppInfo made from
 * a title alone is a section header of the A–Z list.
 */
public class AppInfo {
    public CharSequence title;
    public ComponentName componentName;
    public UserHandle user;
    public Drawable iconDrawable;
    private String sectionName;

    public AppInfo(String title) {
        this.title = title;
        this.user = Process.myUserHandle();
    }

    public AppInfo(Context context, LauncherActivityInfoCompat info, UserHandle user, IconCache iconCache) {
        this.componentName = info.getComponentName();
        this.title = info.getLabel();
        this.user = user;
    }

    public String getTitle() {
        // Never null: a missing title gives an empty string.
        return title == null ? "" : title.toString();
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public Intent getIntent() {
        // NEW_TASK with RESET_TASK_IF_NEEDED brings the app's existing task forward, as a
        // home-screen launch does, instead of stacking the app on the launcher's task.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public AppEntry toComponentKey() {
        // The key pairs component and user, so one app in two profiles gives two keys; toAppEntry
        // returns the same key.
        return new AppEntry(componentName, user);
    }

    public AppEntry toAppEntry() {
        return toComponentKey();
    }

    @Override
    public String toString() {
        return "AppInfo(" + title + ", " + componentName + ")";
    }
}
