/*
 * Runs an app search on the calling thread and hands the results to a callback through a Handler.
 * The Handler is created on the constructing thread, so delivery happens on that thread's looper.
 * Subclasses decide a match in matches, often with containsInOrder.
 */
package com.android.iostheme.allapps;

import android.os.Handler;

import com.android.iostheme.AppInfo;
import com.android.iostheme.util.AppEntry;

import java.util.ArrayList;
import java.util.List;

public class AppSearcher {

    private final List<AppInfo> apps;
    protected final Handler handler;

    public AppSearcher(List<AppInfo> apps) {
        this.apps = apps;
        // new Handler() binds to the constructing thread's Looper, so that thread must have one.
        this.handler = new Handler();
    }

    /**
     * With true, every posted result not yet delivered is removed, so its callback never runs.
     * With false, nothing happens.
     */
    public void cancelPending(boolean dropQueuedResults) {
        if (dropQueuedResults) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void search(final String query, final SearchFactory.SearchCallback callback) {
        // Matching runs right away on the caller's thread; only the callback is deferred through
        // the Handler.
        final ArrayList<AppEntry> results = findMatches(query);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSearchResults(query, results);
            }
        });
    }

    protected ArrayList<AppEntry> findMatches(String query) {
        // The query is lowercased once here, before each matches call.
        String lowerCase = query.toLowerCase();
        ArrayList<AppEntry> result = new ArrayList<>();
        for (AppInfo app : apps) {
            if (matches(app, lowerCase)) {
                result.add(app.toAppEntry());
            }
        }
        return result;
    }

    protected boolean matches(AppInfo app, String query) {
        throw null;
    }

    // True when every character of query appears in text in the same order
    protected boolean containsInOrder(String text, String query) {
        int queryLength = query.length();
        int textLength = text.length();
        int matched = 0;
        // An empty query, or one longer than text, never matches.
        if (textLength >= queryLength && queryLength > 0) {
            int i = 0;
            // Greedy scan: each query character is matched at the first later position in text.
            // For text "mail" and query "ml", m matches at 0 and l at 3, giving true. For "lm", l
            // matches at 3 and no m follows, giving false.
            while (i < textLength) {
                if (text.charAt(i) == query.charAt(matched)) {
                    int next = matched + 1;
                    if (next == queryLength) {
                        return true;
                    }
                    matched = next;
                }
                i++;
            }
        }
        return false;
    }
}
