/*
 * setApps stores the model in a protected field that subclasses read when they create searchers.
 * SearchCallback delivers results together with the query that produced them.
 */
package com.android.iostheme.allapps;

import com.android.iostheme.util.AppEntry;

import java.util.ArrayList;

/**
 * Makes the searchers a search box uses, over the apps handed to setApps.
 */
public abstract class SearchFactory {

    protected ItemModel apps;

    public void setApps(ItemModel apps) {
        this.apps = apps;
    }

    public abstract AppSearcher createSearcher();

    public interface SearchCallback {
        void onSearchResults(String query, ArrayList<AppEntry> results);
    }
}
