/*
 * Maps the condition icon codes found in weather entries to launcher drawables. The table is
 * static, filled once when the class loads, and shared by every instance.
 */
package com.android.iostheme.weatherapp;

import android.content.Context;
import android.util.Log;

import com.launcherapp.iostheme.R;

import java.util.HashMap;

public final class WeatherYahooIconProvider {
    private static final HashMap<String, Integer> resource_map = new HashMap<>();
    private final Context context;

    public WeatherYahooIconProvider(Context context) {
        this.context = context;
    }

    /**
     * Unknown codes, null included, are logged and get the cloudy icon, so callers always receive
     * a drawable id.
     */
    public final Integer getIcon(String iconID) {
        if (!WeatherYahooIconProvider.resource_map.containsKey(iconID)) {
            Log.e("WeatherIconProvider", "No weather icon exists for condition: " + iconID);
            return R.drawable.ic_cloudy;
        }
        return WeatherYahooIconProvider.resource_map.get(iconID);
    }

    static {
        WeatherYahooIconProvider.resource_map.put("01d", R.drawable.ic_sunny);
        WeatherYahooIconProvider.resource_map.put("01n", R.drawable.ic_clear_night);
        WeatherYahooIconProvider.resource_map.put("02d", R.drawable.ic_partly_sunny);
        WeatherYahooIconProvider.resource_map.put("02n", R.drawable.ic_partly_cloudy_night);
        WeatherYahooIconProvider.resource_map.put("03d", R.drawable.ic_cloudy);
        WeatherYahooIconProvider.resource_map.put("03n", R.drawable.ic_cloudy);
        WeatherYahooIconProvider.resource_map.put("04d", R.drawable.ic_weather_smoke);
        WeatherYahooIconProvider.resource_map.put("04n", R.drawable.ic_weather_smoke);
        WeatherYahooIconProvider.resource_map.put("09d", R.drawable.ic_weather_rain);
        WeatherYahooIconProvider.resource_map.put("09n", R.drawable.ic_weather_rain);
        WeatherYahooIconProvider.resource_map.put("10d", R.drawable.ic_heavy_rain);
        WeatherYahooIconProvider.resource_map.put("10n", R.drawable.ic_heavy_rain);
        WeatherYahooIconProvider.resource_map.put("11d", R.drawable.ic_thunderstorm);
        WeatherYahooIconProvider.resource_map.put("11n", R.drawable.ic_thunderstorm);
        WeatherYahooIconProvider.resource_map.put("13d", R.drawable.ic_snow);
        WeatherYahooIconProvider.resource_map.put("13n", R.drawable.ic_snow);
        WeatherYahooIconProvider.resource_map.put("50d", R.drawable.ic_tornado);
        WeatherYahooIconProvider.resource_map.put("50n", R.drawable.ic_tornado);
    }
}
