/*
 * Translates between the saved widget order, a list of integer IDs kept in prefs, and the
 * WidgetItem rows shown in the settings list. loadWidgets maps each ID to a title, icon and view
 * type. saveWidgets writes the IDs back in list order, header included, and
 * LeftPageView.rebuildWidgets later reads that order up to the -1.
 */
package com.android.iostheme.widgetcustom.recyclerviewhelper;

import android.content.Context;

import com.android.iostheme.LauncherUtils;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;

public class WidgetConfig {

    /**
     * Shared result of loadWidgets. Every call clears and refills this same list, so a list
     * returned earlier changes with it.
     */
    private static ArrayList<WidgetItem> selectedWidgets = new ArrayList<>();

    // -1 is the "more widgets" header separating enabled from disabled widgets.
    public static ArrayList<Integer> defaultOrder = new ArrayList<Integer>() {{
        // In this order weather and suggestions are enabled, while favorites, calendar, lunar
        // calendar and battery sit below the header.
        add(0);
        add(1);
        add(-1);
        add(2);
        add(3);
        add(4);
        add(5);
    }};

    /**
     * Unknown IDs match no case and are dropped. The first WidgetItem argument is the row's view
     * type, which differs from its ID, and the header item has no icon.
     */
    public static ArrayList<WidgetItem> loadWidgets(Context context) {
        if(selectedWidgets == null) {
            selectedWidgets = new ArrayList<>();
        }
        selectedWidgets.clear();
        ArrayList<Integer> loadedWidgets = LauncherUtils.getPrefs(context).getWidgetOrder();

        for(int i=0; i<loadedWidgets.size(); i++) {
            int widgetId = loadedWidgets.get(i);
            switch (widgetId) {
                case -1:
                    selectedWidgets.add(new WidgetItem(3, context.getResources().getString(R.string.more_widget), null, -1));
                    break;

                case 0:
                    selectedWidgets.add(new WidgetItem(1, context.getResources().getString(R.string.pref_weather_title), context.getResources().getDrawable(R.drawable.system_weather), 0));
                    break;

                case 1:
                    selectedWidgets.add(new WidgetItem(2, context.getResources().getString(R.string.title_suggestion), context.getResources().getDrawable(R.drawable.system_siri), 1));
                    break;

                case 2:
                    selectedWidgets.add(new WidgetItem(4, context.getResources().getString(R.string.title_favorites), context.getResources().getDrawable(R.drawable.system_phone), 2));
                    break;

                case 3:
                    selectedWidgets.add(new WidgetItem(5, context.getResources().getString(R.string.title_calendar_widget), context.getResources().getDrawable(R.drawable.system_calendar), 3));
                    break;

                case 4:
                    selectedWidgets.add(new WidgetItem(6, context.getResources().getString(R.string.title_lunar_calendar), context.getResources().getDrawable(R.drawable.lunar_calendar), 4));
                    break;

                case 5:
                    selectedWidgets.add(new WidgetItem(7, context.getResources().getString(R.string.title_battery), context.getResources().getDrawable(R.drawable.system_battery), 5));
                    break;
            }
        }
        return selectedWidgets;
    }

    /**
     * The header's -1 is saved along with the widget IDs, so its position marks the
     * enabled/disabled split on the next load.
     */
    public static void saveWidgets(Context context, ArrayList<WidgetItem> widgetConfig) {
        ArrayList<Integer> idIndex = new ArrayList<>();
        for (WidgetItem widgetItem : widgetConfig) {
            idIndex.add(widgetItem.getWidgetId());
        }
        LauncherUtils.getPrefs(context).setWidgetOrder(idIndex);
    }

}
