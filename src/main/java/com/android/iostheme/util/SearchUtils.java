/*
 * Only builds intents; starting them is left to the caller.
 */
package com.android.iostheme.util;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

/**
 * Intents of the launcher's search.
 */
public final class SearchUtils {
    private SearchUtils() {
    }

    /** A web search for the text, in whatever app handles web searches. */
    public static Intent getSearchIntent(Context context, String query) {
        // NEW_TASK lets the intent be started from a non-activity context, such as the application
        // context.
        return new Intent(Intent.ACTION_WEB_SEARCH)
                .putExtra(SearchManager.QUERY, query)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
