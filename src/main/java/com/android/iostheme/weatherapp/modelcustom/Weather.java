/*
 * Two read-only strings filled by Gson; each stays null when its key is missing from the answer.
 */
package com.android.iostheme.weatherapp.modelcustom;

import java.io.Serializable;

/**
 * A condition entry: its text and its icon code ("01d", "10n", ...).
 */
public class Weather implements Serializable {
    private String description;
    private String icon;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
