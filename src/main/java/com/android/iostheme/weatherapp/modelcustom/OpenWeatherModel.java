/*
 * Holds the parsed forecast as plain getters over the fields Gson fills. Nothing is computed here,
 * and any list or object missing from the answer stays null.
 */
package com.android.iostheme.weatherapp.modelcustom;

import java.io.Serializable;
import java.util.List;

/**
 * One Call answer, read with Gson. Serializable so it can ride in the widget broadcast bundle.
 */
public class OpenWeatherModel implements Serializable {
    private String timezone;
    private Current current;
    private List<Hourly> hourly;
    private List<Daily> daily;

    public String getTimezone() {
        return timezone;
    }

    public Current getCurrent() {
        return current;
    }

    public List<Hourly> getHourly() {
        return hourly;
    }

    public List<Daily> getDaily() {
        return daily;
    }
}
