/*
 * Gson maps dt to hour. Unlike Daily's day, hour is a primitive long, so a missing dt reads as 0.
 */
package com.android.iostheme.weatherapp.modelcustom;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One hour of the forecast; the hour is the entry's time in epoch seconds.
 */
public class Hourly implements Serializable {
    @SerializedName("dt")
    private long hour;
    private float temp;
    private List<Weather> weather;

    public long getHour() {
        return hour;
    }

    public float getTemp() {
        return temp;
    }

    public List<Weather> getWeather() {
        return weather;
    }
}
