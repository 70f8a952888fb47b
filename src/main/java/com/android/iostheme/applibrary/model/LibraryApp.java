/*
 * Holds one library app row: a row id, a category id, a package name and an optional install time.
 * Equality and hash use only packageName, matching the unique package_name index, so two objects
 * for one package are equal whatever their category. setCategoryId changes the category without
 * changing identity or hash, so the app can move between categories and stay in hash-based
 * collections.
 */
package com.android.iostheme.applibrary.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LibraryApp {
    private final long appId;
    private int categoryId;
    private String packageName;
    private Long timeInstall;

    public LibraryApp() {
        // Mask 15 sets all four bits, so every default applies: appId 0, categoryId -1, an empty
        // package name and a null install time.
        this(0L, 0, null, null, 15, null);
    }

    public LibraryApp(long appId, int categoryId, String packageName, Long timeInstall) {
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        this.appId = appId;
        this.categoryId = categoryId;
        this.packageName = packageName;
        this.timeInstall = timeInstall;
    }

    // Kotlin default-arguments constructor: each set bit in mask selects the default value
    public LibraryApp(long appId, int categoryId, String packageName, Long timeInstall, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0L : appId, (mask & 2) != 0 ? -1 : categoryId, (mask & 4) != 0 ? "" : packageName, (mask & 8) != 0 ? null : timeInstall);
    }

    public final long getAppId() {
        return this.appId;
    }

    public final int getCategoryId() {
        return this.categoryId;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final Long getTimeInstall() {
        return this.timeInstall;
    }

    public final void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof LibraryApp)) {
            return false;
        }
        return Intrinsics.areEqual(this.packageName, ((LibraryApp) obj).packageName);
    }

    public int hashCode() {
        return this.packageName.hashCode();
    }

    public String toString() {
        return "LibraryApp: categoryId = " + this.categoryId + " - packageName = " + this.packageName + " - timeInstall = " + this.timeInstall;
    }
}
