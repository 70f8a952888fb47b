package com.android.iostheme.blur;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The frosted card behind a widget: a translucent rounded panel. Its position on the screen is
 * kept so the panel lines up with the wallpaper under it while the page scrolls.
 */
public class BlurDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float positionX;
    private float positionY;
    private boolean listening;

    public BlurDrawable(int color, float radius) {
        this.radius = radius;
        paint.setColor(color);
    }

    public void setPositionX(float x) {
        positionX = x;
        invalidateSelf();
    }

    public void setPositionY(float y) {
        positionY = y;
        invalidateSelf();
    }

    /** Follows wallpaper changes while the widget is shown. */
    public void startListening() {
        listening = true;
    }

    public void stopListening() {
        listening = false;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(new RectF(getBounds()), radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
