/*
 * The constructor fills the card right away through reload, which can be called again to rebuild
 * the row from a fresh app list. The static suggest method only trims the list.
 */
package suggestion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.iostheme.AppInfo;
import com.android.iostheme.applibrary.search.DefaultSearchProvider;
import com.android.iostheme.widgetcustom.BlurCardWidget;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggested apps: the first 4 of the installed launcher apps, as the launcher lists them (no usage
 * history is kept). Tapping one launches it through the launcher.
 */
public class SuggestionWidget extends BlurCardWidget {

    private static final int MAX_APPS = 4;

    private final LinearLayout appsRow;

    public SuggestionWidget(Context context) {
        super(context, null);
        View view = inflateCard(R.layout.widgetpage_suggestions);
        appsRow = view.findViewById(R.id.suggestions_row);
        ((TextView) view.findViewById(R.id.widget_title)).setTextColor(getTextColor());
        reload();
    }

    public void reload() {
        // Cleared first, so a second reload replaces the cells rather than adding to them.
        appsRow.removeAllViews();
        for (AppInfo app : suggest(DefaultSearchProvider.loadAppInfos(launcher, new ArrayList<>()))) {
            View cell = LayoutInflater.from(getContext()).inflate(R.layout.widgetpage_cell, appsRow, false);
            ((ImageView) cell.findViewById(R.id.cell_icon)).setImageDrawable(app.iconDrawable);
            TextView label = cell.findViewById(R.id.cell_label);
            label.setText(app.title);
            label.setTextColor(getTextColor());
            // As in the search widget, the app rides along as the cell's tag and the launcher
            // handles the click.
            cell.setTag(app);
            cell.setOnClickListener(launcher);
            appsRow.addView(cell);
        }
    }

    /** The suggested apps out of the installed ones: the first MAX_APPS. */
    public static List<AppInfo> suggest(List<AppInfo> apps) {
        // Returns a view backed by the list passed in, not a copy: 7 apps give the first 4, 2 apps
        // give both, and none gives an empty list.
        return apps.subList(0, Math.min(MAX_APPS, apps.size()));
    }
}
