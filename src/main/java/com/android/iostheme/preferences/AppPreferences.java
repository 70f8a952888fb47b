/*
 * Wraps one SharedPreferences file, named after the package with a _preferences suffix (the same
 * file the platform's default preferences use). Each setting gets a typed getter with its default,
 * plus a setter. Writes use apply, so they update memory at once and reach disk asynchronously.
 * Grid rows, theme mode and update hours are stored as strings, so callers must parse them. Widget
 * colours live under keys the caller chooses, through getThemeValue and setPreferenceValue.
 */
package com.android.iostheme.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The launcher's stored settings, in the app's default shared preferences.
 */
public class AppPreferences {
    /** Widget page order: weather, suggestions, the "more widgets" header, then the rest. */
    private static final String DEFAULT_WIDGET_ORDER = "0,1,-1,2,3,4,5";
    /** A home-screen widget's background before the user picks one: color_widget_background_light. */
    private static final String DEFAULT_WIDGET_COLOR = "#FFFFFFFF";

    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Parses the stored comma list into integers in order, trimming spaces, so " 0, 1,-1" gives
     * [0, 1, -1]. A non-numeric entry makes parseInt throw NumberFormatException to the caller.
     */
    public ArrayList<Integer> getWidgetOrder() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String id : TextUtils.split(getString("widget_order", DEFAULT_WIDGET_ORDER), ",")) {
            ids.add(Integer.parseInt(id.trim()));
        }
        return ids;
    }

    /**
     * Joins the ids with commas, the form getWidgetOrder parses back, so [2, 0, -1] is stored as
     * "2,0,-1".
     */
    public void setWidgetOrder(ArrayList<Integer> ids) {
        putString("widget_order", TextUtils.join(",", ids));
    }

    public boolean isCalendarExpanded() {
        return prefs.getBoolean("calendar_expanded", false);
    }

    public void setCalendarExpanded(boolean expanded) {
        prefs.edit().putBoolean("calendar_expanded", expanded).apply();
    }

    public boolean isWeatherExpanded() {
        return prefs.getBoolean("weather_expanded", false);
    }

    public void setWeatherExpanded(boolean expanded) {
        prefs.edit().putBoolean("weather_expanded", expanded).apply();
    }

    public String getLastWeatherJson() {
        return getString("last_weather_json", "");
    }

    public void setLastWeatherJson(String json) {
        putString("last_weather_json", json);
    }

    /** "metric" or "imperial", as the weather server takes it. */
    public String getWeatherUnit() {
        return getString("weather_unit", "metric");
    }

    /** The weather server (One Call shape); tests and the start point it at the stand-in on 127.0.0.1. */
    public String getWeatherBaseUrl() {
        return getString("weather_base_url", "https://api.openweathermap.org");
    }

    public void setWeatherBaseUrl(String url) {
        putString("weather_base_url", url);
    }

    /**
     * Kept as text with a default of one hour; the caller converts it to a number.
     */
    public String getWeatherUpdateHours() {
        return getString("weather_update_hours", "1");
    }

    public String getIconPackPackage() {
        return getString("icon_pack_package", "");
    }

    public void setIconPackPackage(String packageName) {
        putString("icon_pack_package", packageName);
    }

    /** Rows of the home grid: "6" for 4x6, "7" for 4x7. */
    public String getGridSize(String def) {
        // The caller supplies the default; none is fixed here.
        return getString("grid_size", def);
    }

    public void setGridSize(String rows) {
        putString("grid_size", rows);
    }

    public boolean isIphone8Style() {
        return prefs.getBoolean("iphone8_style", false);
    }

    public void setIphone8Style(boolean value) {
        prefs.edit().putBoolean("iphone8_style", value).apply();
    }

    public boolean isAutoRearrange() {
        return prefs.getBoolean("auto_rearrange", false);
    }

    public void setAutoRearrange(boolean value) {
        prefs.edit().putBoolean("auto_rearrange", value).apply();
    }

    public boolean isHideNavigationBar() {
        return prefs.getBoolean("hide_navigation_bar", false);
    }

    public void setHideNavigationBar(boolean value) {
        prefs.edit().putBoolean("hide_navigation_bar", value).apply();
    }

    public float getIconScale() {
        // A scale factor, where the default 1.0 means unscaled.
        return prefs.getFloat("icon_scale", 1.0f);
    }

    public void setIconScale(float scale) {
        prefs.edit().putFloat("icon_scale", scale).apply();
    }

    /** "0" light, "1" dark. */
    public String getThemeMode() {
        return getString("theme_mode", "0");
    }

    public void setThemeMode(String mode) {
        putString("theme_mode", mode);
    }

    public boolean isAnimatedClockIcon() {
        return prefs.getBoolean("animated_clock_icon", false);
    }

    public void setAnimatedClockIcon(boolean value) {
        prefs.edit().putBoolean("animated_clock_icon", value).apply();
    }

    public boolean isDarkMode() {
        // Only the exact string "1" counts as dark; any other stored value, including the default
        // "0", is light.
        return "1".equals(getThemeMode());
    }

    /** A home-screen widget's background colour ("#AARRGGBB"), stored under its provider name. */
    public String getThemeValue(String providerName) {
        // Keyed directly by provider name, so each provider keeps its own colour, and unset ones
        // fall back to DEFAULT_WIDGET_COLOR.
        return getString(providerName, DEFAULT_WIDGET_COLOR);
    }

    /**
     * Writes any key as a string. Used with a provider name as the key, it sets the colour that
     * getThemeValue reads.
     */
    public void setPreferenceValue(String key, String value) {
        putString(key, value);
    }
}
