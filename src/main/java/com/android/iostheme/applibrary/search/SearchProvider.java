/*
 * Contract for starting an app search and cancelling pending results.
 */
package com.android.iostheme.applibrary.search;

public interface SearchProvider {
  void search(String query, SearchTextController.SearchCallback callback);

  void cancel(boolean interruptActive);
}
