package com.android.iostheme.blur;

import android.content.Context;
import android.graphics.Color;

import com.android.iostheme.LauncherUtils;

import theme.ThemeConfig;

/**
 * Plain stand-in for the wallpaper blur renderer (see BlurDrawable). Makes the frosted backgrounds of the widget page's cards, light or dark by the theme.
 */
public class BlurWallpaperProvider {
    private final Context context;

    public BlurWallpaperProvider(Context context) {
        this.context = context;
    }

    public BlurDrawable createDrawable() {
        int color = ThemeConfig.Companion.isDarkTheme() ? Color.argb(0xB3, 0x1C, 0x1C, 0x1E) : Color.argb(0xB3, 0xFF, 0xFF, 0xFF);
        return new BlurDrawable(color, LauncherUtils.dpToPx(16, context));
    }
}
