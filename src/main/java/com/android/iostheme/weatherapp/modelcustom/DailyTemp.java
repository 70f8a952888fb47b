/*
 * Gson reads only min and max from the temp object and skips any other keys.
 */
package com.android.iostheme.weatherapp.modelcustom;

import java.io.Serializable;

/**
 * A day's temperature range in the requested unit.
 */
public class DailyTemp implements Serializable {
    private float min;
    private float max;

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }
}
