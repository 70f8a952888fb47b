package com.android.iostheme.applibrary;

/**
 * The apps list behind the accessibility grid adapter.
 */
public class AppLibraryAppsList {
}
