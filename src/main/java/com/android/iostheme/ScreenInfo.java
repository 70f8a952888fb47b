/*
 * Reads the display metrics once, at construction, so later size changes are not seen. iconSize is
 * fixed at 60 dp whatever the screen.
 */
package com.android.iostheme;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display's size and the launcher icon size derived from it.
 */
public class ScreenInfo {
    public final int widthPx;
    public final int heightPx;
    public final float density;
    /** Home-screen icon size in dp. */
    public final int iconSize;

    public ScreenInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        widthPx = dm.widthPixels;
        heightPx = dm.heightPixels;
        density = dm.density;
        iconSize = 60;
    }

    public float getHeightDp() {
        // Pixels divided by density: 2400 px at density 3 is 800 dp.
        return heightPx / density;
    }
}
