package com.android.iostheme.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad banner service the settings screens call: it shows no ad and leaves the
 * screen as it is.
 */
public final class AdBannerHelper {

    private AdBannerHelper() {
    }

    public static void loadBanner(Activity activity, View root, String adUnitId) {
    }
}
