/*
 * Holds one app-library category: a row id, a numeric category id and a display name. Equality and
 * hash use only categoryId, the column with the unique index. Two objects with different row ids
 * or names but the same categoryId count as equal.
 */
package com.android.iostheme.applibrary.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppCategory {
    private final long id;
    private int categoryId;
    private String categoryName;

    public AppCategory() {
        // Mask 7 sets bits 1, 2 and 4, so all three defaults apply: id 0, categoryId -1 and an
        // empty name. The 0 and null passed here are ignored.
        this(0L, 0, null, 7, null);
    }

    public AppCategory(long id, int categoryId, String categoryName) {
        Intrinsics.checkNotNullParameter(categoryName, "categoryName");
        this.id = id;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    // Kotlin default-arguments constructor: each set bit in mask selects the default value
    public AppCategory(long id, int categoryId, String categoryName, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0L : id, (mask & 2) != 0 ? -1 : categoryId, (mask & 4) != 0 ? "" : categoryName);
    }

    public final int getCategoryId() {
        return this.categoryId;
    }

    public final String getCategoryName() {
        return this.categoryName;
    }

    public final long getId() {
        return this.id;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AppCategory)) {
            return false;
        }
        return this.categoryId == ((AppCategory) obj).categoryId;
    }

    public int hashCode() {
        return this.categoryId;
    }

    public String toString() {
        return "AppCategory: categoryId = " + this.categoryId + " - categoryName = " + this.categoryName;
    }
}
