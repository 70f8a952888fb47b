/*
 * Searches the app list by label: the launcher's own package never matches, and otherwise the
 * normalized label must contain the normalized query's characters in order.
 */
package com.android.iostheme.allapps;

import com.android.iostheme.AppInfo;
import com.android.iostheme.AppContextHolder;
import com.android.iostheme.util.StringNormalizer;

import java.util.List;

public class AppLabelSearcher extends AppSearcher{

    public AppLabelSearcher(List<AppInfo> apps) {
        super(apps);
    }

    @Override
    protected boolean matches(AppInfo app, String query) {
        // The app whose package equals this launcher's own context package is left out of every
        // result.
        if(app.componentName.getPackageName().equals(AppContextHolder.getInstance().getContext().getPackageName())) return false;

        // Lowercasing here pairs with the lowercasing that findMatches applies to the query before
        // calling this.
        String label = StringNormalizer.normalize(app.title.toString().toLowerCase());
        query = StringNormalizer.normalize(query.trim());

        return super.containsInOrder(label, query);
    }
}
