/*
 * Value key for a launchable activity. Equality and hash combine the component with the user, so
 * one component under two profiles gives two distinct keys in maps such as ComponentFilter's.
 */
package com.android.iostheme.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

/**
 * Key of one launchable activity for one user: its component and the user profile.
 */
public class AppEntry {
    public final ComponentName componentName;
    public final UserHandle user;

    public AppEntry(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    /** A key flattened as "package/class", for the current user. */
    public AppEntry(Context context, String flattened) {
        // Always takes the calling process's user. unflattenFromString returns null for a string
        // without a slash, and componentName then fails on first use.
        this(ComponentName.unflattenFromString(flattened), Process.myUserHandle());
    }

    public String getPackageName() {
        return componentName.getPackageName();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppEntry)) return false;
        AppEntry other = (AppEntry) o;
        return componentName.equals(other.componentName) && user.equals(other.user);
    }

    @Override
    public int hashCode() {
        // Combines the component hash and the user hash, so equal keys hash alike, as HashMap
        // lookups require.
        return componentName.hashCode() * 31 + user.hashCode();
    }

    @Override
    public String toString() {
        return componentName.flattenToString() + "#" + user;
    }
}
