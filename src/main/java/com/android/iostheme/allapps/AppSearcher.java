package com.android.iostheme.allapps;

import android.os.Handler;

import com.android.iostheme.AppInfo;
import com.android.iostheme.util.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Base searcher. Matching runs on the calling thread, and only the delivery of results is posted
 * to the handler.
 */
public class AppSearcher {

    private final List<AppInfo> apps;
    protected final Handler handler;

    public AppSearcher(List<AppInfo> apps) {
        this.apps = apps;
        // The handler is bound to the looper of the thread that builds the searcher, so result
        // callbacks run on that thread.
        this.handler = new Handler();
    }

    public void cancelPending(boolean launchImmediately) {
        if (launchImmediately) {
            // Drops every queued result delivery, so no pending callback fires after this.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void search(final String query, final SearchFactory.SearchCallback callback) {
        final ArrayList<AppEntry> results = findMatches(query);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSearchResults(query, results);
            }
        });
    }

    protected ArrayList<AppEntry> findMatches(String query) {
        // The query is lowercased once here, so matches() always receives a lowercase query.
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

    // True when every character of lowerCase appears in str in the same order
    protected boolean containsInOrder(String str, String lowerCase) {
        int length = lowerCase.length();
        int length2 = str.length();
        int i2 = 0;
        // An empty query, or one longer than str, never matches.
        if (length2 >= length && length > 0) {
            int i = 0;
            while (i < length2) {
                // Greedy subsequence scan, case-sensitive. For example, "gm" is found in "gmail",
                // but "ma" is not found in "am".
                if (str.charAt(i) == lowerCase.charAt(i2)) {
                    int i3 = i2 + 1;
                    if (i3 == length) {
                        return true;
                    }
                    i2 = i3;
                }
                i++;
            }
        }
        return false;
    }
}
