/*
 * Draws the home-screen battery widget from two values pushed in by broadcasts: a percentage and a
 * charging flag. onReceive stores whichever value the intent carries in static fields shared by
 * every instance. It then calls onUpdate for all placed instances, which rebuilds each widget's
 * views from those fields and the current dark or light theme. The values live only in memory, so
 * a fresh process shows 0% and not charging until the next broadcast arrives.
 */
package com.android.iostheme.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.launcherapp.iostheme.R;

import theme.ThemeConfig;

public class BatteryWidgetProvider extends AppWidgetProvider {
    /**
     * Shared by all widget instances; onReceive writes these fields and onUpdate reads them.
     */
    private static int batteryPercent;
    private static boolean charging;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Any intent with an action redraws every instance, including intents matching neither
        // battery action, which just repaint the last stored values.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if ("com.android.iostheme.UPDATE_BATTERY_PERCENT_WIDGET".equals(action)) {
                // A missing extra reads as 0, so the widget would show 0% with the low-level bar.
                batteryPercent = intent.getIntExtra("BATTERY_PERCENT_DATA", 0);
            } else if ("com.android.iostheme.UPDATE_BATTERY_CHARGING_WIDGET".equals(action)) {
                charging = intent.getBooleanExtra("BATTERY_CHARGING_STATUS_DATA", false);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName widgetComponent = new ComponentName(context, BatteryWidgetProvider.class);
            int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
            onUpdate(context, appWidgetManager, widgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_battery_homescreen);
            views.setTextViewText(R.id.tv_battery_percent, batteryPercent + "%");

            // update progress bars
            views.setProgressBar(R.id.battery_normal_progressbar, 100, batteryPercent, false);
            // Both bars get the same value, so whichever one is made visible below is already
            // current.
            views.setProgressBar(R.id.battery_low_progressbar, 100, batteryPercent, false);
            // Example: 19 shows the low-level bar, while 20 shows the normal one.
            if (batteryPercent < 20) {
                views.setViewVisibility(R.id.battery_low_progressbar, View.VISIBLE);
                views.setViewVisibility(R.id.battery_normal_progressbar, View.GONE);
            } else {
                views.setViewVisibility(R.id.battery_low_progressbar, View.GONE);
                views.setViewVisibility(R.id.battery_normal_progressbar, View.VISIBLE);
            }
            // update charging status
            views.setViewVisibility(R.id.battery_charging_status, charging ? View.VISIBLE : View.GONE);
            // Each branch sets the same three views, so neither theme inherits the other's text
            // colour or icons.
            if (ThemeConfig.Companion.isDarkTheme()) {
                views.setTextColor(R.id.tv_battery_percent, ContextCompat.getColor(context, R.color.white_fa));
                views.setImageViewResource(R.id.img_phone, R.drawable.ic_phone);
                views.setImageViewResource(R.id.battery_charging_status, R.drawable.ic_flash_white);
            } else {
                views.setImageViewResource(R.id.img_phone, R.drawable.ic_phone_black);
                views.setImageViewResource(R.id.battery_charging_status, R.drawable.ic_flash_black);
                views.setTextColor(R.id.tv_battery_percent, ContextCompat.getColor(context, R.color.all_apps_container_color_black));
            }
            // open the system battery usage screen
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 is shared by every instance, because all of them open the same
            // battery usage screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_root_view, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
