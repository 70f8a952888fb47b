/*
 * Holds the string keys shared by FetchAddressIntentService, the code that starts it and the code
 * that reads its reply, plus two display values. Every key is one shared prefix plus a suffix, so
 * the extras and bundle entries of this hand-off do not clash with other keys.
 */
package com.android.iostheme.weatherapp.locationaddress;

/**
 * Keys of the address lookup hand-off and the weather display constants.
 */
public final class Constants {
    private static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String LATITUDE = PACKAGE_NAME + ".LATITUDE";
    public static final String LONGITUDE = PACKAGE_NAME + ".LONGITUDE";

    /** Shown after every temperature; the unit itself comes from the request. */
    public static final String TEMP = "\u00b0";
    /** The stored weather unit meaning Celsius, as the weather server takes it. */
    public static final String KEY_WEATHER_UNIT_C_DEGREE = "metric";

    /**
     * The private constructor keeps this a holder of constants only.
     */
    private Constants() {
    }
}
