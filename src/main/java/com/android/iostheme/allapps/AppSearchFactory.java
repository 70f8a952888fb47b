/*
 * Supplies label-based searchers over the app list held by the factory.
 */
package com.android.iostheme.allapps;

public class AppSearchFactory extends SearchFactory{
    @Override
    public AppSearcher createSearcher() {
        return new AppLabelSearcher(apps.getApps());
    }
}
