/*
 * Gson maps dt to day and temp to dailyTemp. day is a boxed Long, so it stays null rather than 0
 * when dt is missing.
 */
package com.android.iostheme.weatherapp.modelcustom;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One day of the forecast; the day is the entry's time in epoch seconds.
 */
public class Daily implements Serializable {
    @SerializedName("dt")
    private Long day;
    @SerializedName("temp")
    private DailyTemp dailyTemp;
    private List<Weather> weather;

    public Long getDay() {
        return day;
    }

    public DailyTemp getDailyTemp() {
        return dailyTemp;
    }

    public List<Weather> getWeather() {
        return weather;
    }
}
