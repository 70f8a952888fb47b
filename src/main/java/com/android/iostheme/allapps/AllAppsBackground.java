/*
 * Draws one ColorDrawable that starts below the status bar height, so that strip stays clear.
 * Colour and alpha are changed in place on this drawable, and each setter calls invalidate so the
 * next draw uses them. getBaseDrawable hands out the same object, so changes made to it elsewhere
 * show here too.
 */
package com.android.iostheme.allapps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The App Library's background: a translucent tint over the wallpaper, below the status bar.
 */
public class AllAppsBackground extends View {
    private final ColorDrawable baseDrawable = new ColorDrawable(Color.argb(0xCC, 0xF2, 0xF2, 0xF7));
    private float statusBarHeight;

    public AllAppsBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Drawable getBaseDrawable() {
        return baseDrawable;
    }

    public void setBlurOpacity(int opacity) {
        // ColorDrawable's alpha scales the colour's own alpha instead of replacing it: 128 on the
        // starting 0xCC colour gives 0x66.
        baseDrawable.setAlpha(opacity);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Sets a new base colour, its own alpha included, which setBlurOpacity then scales.
        baseDrawable.setColor(color);
        invalidate();
    }

    public void setStatusBarHeight(float height) {
        statusBarHeight = height;
        invalidate();
    }

    /** The tint is flat, so where the wallpaper sits under it does not change it. */
    public void setWallpaperTranslation(float y) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        baseDrawable.setBounds(0, (int) statusBarHeight, getWidth(), getHeight());
        baseDrawable.draw(canvas);
    }
}
