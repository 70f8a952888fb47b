/*
 * Renders a 4x2 home-screen weather widget from a weather model and city name kept in static
 * fields. A broadcast with the custom update action or the standard widget update action may carry
 * a bundle with both values. onReceive stores them and calls onUpdate for every instance of this
 * provider. onUpdate builds fresh views per widget id and shows either the data area, filled by
 * updateWidgetViews, or a no-permission message, depending on location permission. A tap anywhere
 * on the widget opens WeatherDetailActivity.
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
import com.android.iostheme.weatherapp.modelcustom.Hourly;
import com.android.iostheme.weatherapp.modelcustom.OpenWeatherModel;
import com.launcherapp.iostheme.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherWidget4x2Provider extends AppWidgetProvider {

    /**
     * Static, so data stored by one broadcast is still there for later broadcasts handled by other
     * provider instances; a broadcast without the bundle redraws with these last stored values for
     * as long as the process lives.
     */
    private static OpenWeatherModel weatherData;
    private static String city;
    /**
     * Created lazily on the first updateWidgetViews call and reused afterwards by this instance.
     */
    private WeatherYahooIconProvider iconProvider;

    @SuppressLint("DefaultLocale")
    private void updateWidgetViews(Context context, RemoteViews mRemote, OpenWeatherModel data) {
        if (data == null) {
            return;
        }

        Log.d("WeatherWidgetProvider", "updateData: " + data.toString());
        if (iconProvider == null) {
            iconProvider = new WeatherYahooIconProvider(context);
        }
        try {
            String weatherDesc = data.getCurrent().getWeather().get(0).getDescription();

            // Background
            if (WeatherDetailActivity.isNight(data.getCurrent().getSunrise(), data.getCurrent().getSunset())) {
                mRemote.setInt(R.id.widget_root_view, "setBackgroundResource", R.drawable.widget_night_bg);
            } else {
                if (weatherDesc.toLowerCase().contains("sunny")) {
                    mRemote.setInt(R.id.widget_root_view, "setBackgroundResource", R.drawable.widget_day_sunny_bg);
                } else if (weatherDesc.toLowerCase().contains("shower") || weatherDesc.toLowerCase().contains("storm") || weatherDesc.toLowerCase().contains("rain")) {
                    mRemote.setInt(R.id.widget_root_view, "setBackgroundResource", R.drawable.widget_day_shower_bg);
                } else {
                    mRemote.setInt(R.id.widget_root_view, "setBackgroundResource", R.drawable.widget_day_other_bg);
                }
            }

            // base info
            mRemote.setImageViewResource(R.id.img_current_weather_status, data.getCurrent().getWeather() != null && data.getCurrent().getWeather().get(0) != null ? iconProvider.getIcon(data.getCurrent().getWeather().get(0).getIcon()) : R.drawable.ic_cloudy);
            mRemote.setTextViewText(R.id.tv_location, city);
            // %.0f rounds to a whole number, so 21.6 becomes "22" followed by Constants.TEMP.
            mRemote.setTextViewText(R.id.tv_current_temperature, String.format("%.0f%s", data.getCurrent().getTemp(), Constants.TEMP));
            mRemote.setTextViewText(R.id.tv_current_weather_status, LauncherUtils.formatDescription(weatherDesc));

            // Today's high and low come from the first daily entry.
            mRemote.setTextViewText(R.id.tv_today_weather_range, String.format("H:%.0f%s L:%.0f%s", data.getDaily().get(0).getDailyTemp().getMax(), Constants.TEMP, data.getDaily().get(0).getDailyTemp().getMin(), Constants.TEMP));

            // hourly, skipping the current hour
            int size6 = Math.min(6, data.getHourly().size() - 1);
            List<Hourly> hourly6 = new ArrayList<>();
            for (int x = 0; x < size6; x++) {
                hourly6.add(data.getHourly().get(x + 1));
            }

            // The six slots are filled in order, each with an hour label, a rounded temperature
            // and the icon of that hour's first weather entry.
            mRemote.setTextViewText(R.id.tv_1_day, LauncherUtils.formatHour(hourly6.get(0).getHour()));
            mRemote.setTextViewText(R.id.tv_1_temp, String.format("%.0f%s", hourly6.get(0).getTemp(), Constants.TEMP));
            mRemote.setImageViewResource(R.id.img_1_day, iconProvider.getIcon(hourly6.get(0).getWeather().get(0).getIcon()));

            mRemote.setTextViewText(R.id.tv_2_day, LauncherUtils.formatHour(hourly6.get(1).getHour()));
            mRemote.setTextViewText(R.id.tv_2_temp, String.format("%.0f%s", hourly6.get(1).getTemp(), Constants.TEMP));
            mRemote.setImageViewResource(R.id.img_2_day, iconProvider.getIcon(hourly6.get(1).getWeather().get(0).getIcon()));

            mRemote.setTextViewText(R.id.tv_3_day, LauncherUtils.formatHour(hourly6.get(2).getHour()));
            mRemote.setTextViewText(R.id.tv_3_temp, String.format("%.0f%s", hourly6.get(2).getTemp(), Constants.TEMP));
            mRemote.setImageViewResource(R.id.img_3_day, iconProvider.getIcon(hourly6.get(2).getWeather().get(0).getIcon()));

            mRemote.setTextViewText(R.id.tv_4_day, LauncherUtils.formatHour(hourly6.get(3).getHour()));
            mRemote.setTextViewText(R.id.tv_4_temp, String.format("%.0f%s", hourly6.get(3).getTemp(), Constants.TEMP));
            mRemote.setImageViewResource(R.id.img_4_day, iconProvider.getIcon(hourly6.get(3).getWeather().get(0).getIcon()));

            mRemote.setTextViewText(R.id.tv_5_day, LauncherUtils.formatHour(hourly6.get(4).getHour()));
            mRemote.setTextViewText(R.id.tv_5_temp, String.format("%.0f%s", hourly6.get(4).getTemp(), Constants.TEMP));
            mRemote.setImageViewResource(R.id.img_5_day, iconProvider.getIcon(hourly6.get(4).getWeather().get(0).getIcon()));

            mRemote.setTextViewText(R.id.tv_6_day, LauncherUtils.formatHour(hourly6.get(5).getHour()));
            mRemote.setTextViewText(R.id.tv_6_temp, String.format("%.0f%s", hourly6.get(5).getTemp(), Constants.TEMP));
            mRemote.setImageViewResource(R.id.img_6_day, iconProvider.getIcon(hourly6.get(5).getWeather().get(0).getIcon()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        if (Launcher.getLauncher(context) != null
                && Launcher.getLauncher(context).getWeatherController() != null)
            Launcher.getLauncher(context).getWeatherController().checkGPS();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the framework's standard widget broadcasts to the matching
        // callbacks before the custom handling below.
        super.onReceive(context, intent);
        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();
        Log.d("WeatherWidgetProvider", "onReceive: " + action);

        if ("com.android.iostheme.UPDATE_WEATHER_WIDGET_ACTION".equals(action) || AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // Expects key "data" holding a serialized OpenWeatherModel and key "city" holding a
            // string; when the bundle is absent, the previous static values are kept.
            Bundle bundle = intent.getBundleExtra("WEATHER_DATA");
            if (bundle != null) {
                weatherData = (OpenWeatherModel) bundle.getSerializable("data");
                city = bundle.getString("city");
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Refreshes every instance of this provider, not only the ids named in the intent.
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidget4x2Provider.class)));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // A new RemoteViews starts from the bare layout, so every visibility and value must be
            // set on each pass.
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_weather_homescreen_4x2);
            if (LauncherUtils.hasLocationPermission(context)) {
                updateViews.setViewVisibility(R.id.widget_data_container_view, View.VISIBLE);
                updateViews.setViewVisibility(R.id.tv_no_permission, View.GONE);
                // Update data widget
                updateWidgetViews(context, updateViews, weatherData);
            } else {
                updateViews.setViewVisibility(R.id.widget_data_container_view, View.GONE);
                updateViews.setViewVisibility(R.id.tv_no_permission, View.VISIBLE);
            }
            Intent launchIntent = new Intent(context, WeatherDetailActivity.class);

            // NEW_TASK is needed because the activity is started from outside an activity context.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The same request code and intent serve every widget id, so all instances share one
            // PendingIntent; FLAG_IMMUTABLE keeps the launch intent from being altered by the
            // host.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE);
            updateViews.setOnClickPendingIntent(R.id.widget_root_view, pIntent);
            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }
}
