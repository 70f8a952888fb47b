/*
 * Immutable pair of an app category and the apps shown under it; both must be non-null, and the
 * list is stored as given without copying.
 */
package com.android.iostheme.applibrary.model;

import com.android.iostheme.AppInfo;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class LibraryAppDto {

  private final AppCategory appCategory;
  private final List<AppInfo> apps;

  public LibraryAppDto(AppCategory appCategory, List<? extends AppInfo> apps) {
    Intrinsics.checkNotNullParameter(appCategory, "appCategory");
    Intrinsics.checkNotNullParameter(apps, "apps");
    this.appCategory = appCategory;
    this.apps = (List<AppInfo>) apps;
  }

  public final AppCategory getAppCategory() {
    return this.appCategory;
  }

  public final List<AppInfo> getApps() {
    return this.apps;
  }

  /**
   * Equality and hashing look only at appCategory, so two instances with the same category but
   * different app lists are equal.
   */
  @Override
  public boolean equals(Object other) {
    return other instanceof LibraryAppDto
        && Intrinsics.areEqual(appCategory, ((LibraryAppDto) other).appCategory);
  }

  @Override
  public int hashCode() {
    return appCategory.hashCode();
  }

  @Override
  public String toString() {
    return "LibraryAppDto(appCategory="
        + appCategory
        + ", apps="
        + apps
        + ")";
  }
}
