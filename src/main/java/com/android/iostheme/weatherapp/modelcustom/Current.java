/*
 * Gson fills the private fields by reflection from matching JSON keys, mapping snake_case names
 * through SerializedName; there are no setters. A field missing from the answer stays 0 or null,
 * so rain and weather may be null. The class is Serializable so it can be written out with the
 * rest of the model.
 */
package com.android.iostheme.weatherapp.modelcustom;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The "current" block of a One Call answer. Times are epoch seconds.
 */
public class Current implements Serializable {
    private long sunrise;
    private long sunset;
    private float temp;
    /**
     * Given in the same unit as temp.
     */
    @SerializedName("feels_like")
    private float feelsLike;
    private int pressure;
    private int humidity;
    private float uvi;
    private int clouds;
    private int visibility;
    @SerializedName("wind_speed")
    private float windSpeed;
    @SerializedName("wind_deg")
    private int windDeg;
    /**
     * Conditions of the moment; the list may hold more than one entry.
     */
    private List<Weather> weather;
    private Rain rain;

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public float getTemp() {
        return temp;
    }

    public float getFeelsLike() {
        return feelsLike;
    }

    public int getPressure() {
        return pressure;
    }

    public int getHumidity() {
        return humidity;
    }

    public float getUvi() {
        return uvi;
    }

    public int getClouds() {
        return clouds;
    }

    public int getVisibility() {
        return visibility;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public int getWindDeg() {
        return windDeg;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public Rain getRain() {
        return rain;
    }
}
