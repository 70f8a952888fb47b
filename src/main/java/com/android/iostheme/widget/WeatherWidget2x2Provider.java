/*
 * Renders the 2x2 weather widget from the most recent forecast model and city name that a
 * broadcast delivered. onReceive unpacks the WEATHER_DATA bundle into static fields shared by all
 * instances and redraws every placed widget through onUpdate. onUpdate checks location permission
 * and then fills the views via updateViews, which picks a background from day or night and the
 * weather description. A tap opens the weather detail screen, and when the first instance is
 * added, onEnabled asks the running launcher's weather controller to check GPS.
 */
package com.android.iostheme.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.android.iostheme.Launcher;
import com.android.iostheme.LauncherUtils;
import com.android.iostheme.weatherapp.WeatherDetailActivity;
import com.android.iostheme.weatherapp.WeatherYahooIconProvider;
import com.android.iostheme.weatherapp.locationaddress.Constants;
import com.android.iostheme.weatherapp.modelcustom.OpenWeatherModel;
import com.launcherapp.iostheme.R;

public class WeatherWidget2x2Provider extends AppWidgetProvider {
    private static OpenWeatherModel weatherModel;
    private static String cityName;
    /**
     * Created lazily on the first updateViews call made through this receiver object.
     */
    private WeatherYahooIconProvider iconProvider;

    @SuppressLint("DefaultLocale")
    private void updateViews(Context context, RemoteViews views, OpenWeatherModel model) {
        // With no model yet, the layout keeps its default contents.
        if (model == null) {
            return;
        }

        Log.d("WeatherWidgetProvider", "updateData: " + model.toString());

        if (iconProvider == null) {
            iconProvider = new WeatherYahooIconProvider(context);
        }
        // Any exception, such as an empty weather or daily list, stops the remaining setters;
        // those already applied stay in the views.
        try {
            String weatherDesc = model.getCurrent().getWeather().get(0).getDescription();
            if (WeatherDetailActivity.isNight(model.getCurrent().getSunrise(), model.getCurrent().getSunset())) {
                views.setInt(R.id.widget_root_view, "setBackgroundResource", R.drawable.widget_night_bg);
            } else {
                // The checks run in order, so a description containing both sunny and rain gets
                // the sunny background. Matching ignores case because of toLowerCase.
                if (weatherDesc.toLowerCase().contains("sunny")) {
                    views.setInt(R.id.widget_root_view, "setBackgroundResource", R.drawable.widget_day_sunny_bg);
                } else if (weatherDesc.toLowerCase().contains("shower") || weatherDesc.toLowerCase().contains("storm") || weatherDesc.toLowerCase().contains("rain")) {
                    views.setInt(R.id.widget_root_view, "setBackgroundResource", R.drawable.widget_day_shower_bg);
                } else {
                    views.setInt(R.id.widget_root_view, "setBackgroundResource", R.drawable.widget_day_other_bg);
                }
            }
            // Falls back to the cloudy icon when the weather list or its first entry is null.
            views.setImageViewResource(R.id.img_current_weather_status, model.getCurrent().getWeather() != null && model.getCurrent().getWeather().get(0) != null ? iconProvider.getIcon(model.getCurrent().getWeather().get(0).getIcon()) : R.drawable.ic_cloudy);
            views.setTextViewText(R.id.tv_location, cityName);
            // %.0f rounds to whole degrees, e.g. 21.6 becomes 22 followed by Constants.TEMP.
            views.setTextViewText(R.id.tv_current_temperature, String.format("%.0f%s", model.getCurrent().getTemp(), Constants.TEMP));
            views.setTextViewText(R.id.tv_current_weather_status, LauncherUtils.formatDescription(weatherDesc));
            // High and low come from the first daily entry.
            views.setTextViewText(R.id.tv_today_weather_range, String.format("H:%.0f%s L:%.0f%s", model.getDaily().get(0).getDailyTemp().getMax(), Constants.TEMP, model.getDaily().get(0).getDailyTemp().getMin(), Constants.TEMP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Skipped when no launcher instance or weather controller is available from this context.
        if (Launcher.getLauncher(context) != null && Launcher.getLauncher(context).getWeatherController()!= null)
            Launcher.getLauncher(context).getWeatherController().checkGPS();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Log.d("WeatherWidgetProvider", "onReceive: " + action);
            if ("com.android.iostheme.UPDATE_WEATHER_WIDGET_ACTION".equals(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                Bundle b = intent.getBundleExtra("WEATHER_DATA");
                // A missing bundle keeps the previous model and city, so the standard update
                // action simply repaints the last data.
                if (b != null) {
                    weatherModel = (OpenWeatherModel) b.getSerializable("data");
                    cityName = b.getString("city");
                }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName widgetComponent = new ComponentName(context, WeatherWidget2x2Provider.class);
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
                onUpdate(context, appWidgetManager, widgetIds);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather_homescreen_2x2);

            // Without location permission the data container is hidden and a permission message is
            // shown, while a tap still opens the detail screen.
            if (LauncherUtils.hasLocationPermission(context)) {
                views.setViewVisibility(R.id.widget_data_container_view, View.VISIBLE);
                views.setViewVisibility(R.id.tv_no_permission, View.GONE);
                updateViews(context, views, weatherModel);
            } else {
                views.setViewVisibility(R.id.widget_data_container_view, View.GONE);
                views.setViewVisibility(R.id.tv_no_permission, View.VISIBLE);
            }

            // open the weather details screen
            Intent intent = new Intent(context, WeatherDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 is shared by all instances, because each opens the same detail
            // screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widget_root_view, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
