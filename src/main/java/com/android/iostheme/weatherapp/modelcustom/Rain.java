/*
 * Gson maps the JSON key "1h" onto rain1h, and the boxed Float stays null when that key is absent.
 */
package com.android.iostheme.weatherapp.modelcustom;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Precipitation of the last hour in mm; absent when it did not rain.
 */
public class Rain implements Serializable {
    @SerializedName("1h")
    private Float rain1h;

    public Float getRain1h() {
        return rain1h;
    }
}
