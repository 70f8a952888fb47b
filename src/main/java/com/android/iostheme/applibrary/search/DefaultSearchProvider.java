/*
 * Finds installed launcher apps whose title contains the query as an in-order subsequence and
 * hands them to a callback. search filters synchronously on the calling thread, rebuilding the
 * full app list from every user profile on each call, then posts the results to the main thread
 * through mainHandler. cancel(true) drops every result still waiting in that handler's queue,
 * while cancel(false) leaves pending results to arrive. Matching lowercases both title and query
 * and compares them character by character.
 */
package com.android.iostheme.applibrary.search;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import com.android.iostheme.AppContextHolder;
import com.android.iostheme.AppInfo;
import com.android.iostheme.IconCache;
import com.android.iostheme.compat.LauncherActivityInfoCompat;
import com.android.iostheme.compat.LauncherAppsCompat;
import com.android.iostheme.compat.UserManagerCompat;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DefaultSearchProvider implements SearchProvider {

  private static final Pattern DIACRITICS_PATTERN = Pattern
      .compile("\\p{M}");
  private final Context context;
  private final List<AppInfo> apps;
  /**
   * Every result delivery goes through this handler, which is what lets cancel drop results not
   * yet delivered.
   */
  protected final Handler mainHandler;

  public DefaultSearchProvider(Context context, List<AppInfo> appInfoArrayList) {
    this.context = context;
    this.apps = appInfoArrayList;
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public static List<AppInfo> loadAppInfos(
      Context context, List<AppInfo> oldInfos) {
    List<AppInfo> apps = new ArrayList<>();

    IconCache iconCache = AppContextHolder.getInstance().getIconCache();
    UserManagerCompat userManagerCompat = UserManagerCompat.getInstance(context);
    List<UserHandle> profiles = userManagerCompat.getUserProfiles();
    for (UserHandle profile : profiles) {
      // Created anew for each profile, so duplicates are dropped only within a profile; an app
      // present in two profiles yields two AppInfo entries.
      List<ComponentName> activities = new ArrayList<>();
      List<LauncherActivityInfoCompat> activityList =
          LauncherAppsCompat.getInstance(context).getActivityList(null, profile);
      for (LauncherActivityInfoCompat app : activityList) {
        if (!activities.contains(app.getComponentName())) {
          activities.add(app.getComponentName());
          AppInfo appInfo = new AppInfo(context, app, profile, iconCache);
          iconCache.addIcon(appInfo, app, false);
          apps.add(appInfo);
        }
      }
    }
    return apps;
  }

  private ArrayList<AppInfo> filterApps(String query) {
    // Only the query is lowercased here; matchesApp lowercases each title, so matching ignores
    // case on both sides.
    query = query.toLowerCase();
    ArrayList<AppInfo> filtered = new ArrayList<>();
    DefaultSearchProvider.CollatorHolder.create();
    List<AppInfo> checked = loadAppInfos(context, apps);
    for (AppInfo appMatcher : checked) {
      if (this.matchesApp(appMatcher, query)) {
        filtered.add(appMatcher);
      }
    }
    return filtered;
  }

  @Override
  public void search(String query, SearchTextController.SearchCallback callback) {
    ArrayList<AppInfo> results = this.filterApps(query);
    // results is computed before posting, so only the callback runs on the main thread, after this
    // method has returned.
    mainHandler.post(() -> callback.onResults(query, results));
  }

  @Override
  public void cancel(boolean interruptActive) {
    if (interruptActive) {
      // A null token removes every callback and message queued on this handler, including results
      // of earlier searches not yet delivered.
      mainHandler.removeCallbacksAndMessages(null);
    }
  }

  protected boolean matchesApp(AppInfo appMatcher, String query) {
    return this.matchesQuery(appMatcher.title.toString().toLowerCase(), query);
  }

  // True when the query characters appear in the title in order (subsequence match)
  protected boolean matchesQuery(String title, String query) {
    int queryLength = query.length();
    int stringLength = title.length();
    // An empty query, or one longer than the title, never matches.
    if (stringLength < queryLength || queryLength <= 0) {
      return false;
    }
    // Example: query "gml" in "gmail" matches g at 0, m at 1 and l at 4, returning true; "mg"
    // fails because no g follows the m.
    for (int thisIndex = 0, queryIndex = 0; thisIndex < stringLength; thisIndex++) {
      if (title.charAt(thisIndex) == query.charAt(queryIndex)) {
        queryIndex++;
        if (queryIndex == queryLength) {
          return true;
        }
      }
    }
    return false;
  }

  public static class CollatorHolder {

    /**
     * PRIMARY strength makes comparisons ignore case and accents, and canonical decomposition
     * normalizes composed characters before comparing.
     */
    private final Collator collator = Collator.getInstance();

    CollatorHolder() {
      collator.setStrength(Collator.PRIMARY);
      collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
    }

    public static DefaultSearchProvider.CollatorHolder create() {
      return new CollatorHolder();
    }
  }
}
