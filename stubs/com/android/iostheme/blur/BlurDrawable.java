package com.android.iostheme.blur;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Plain stand-in for the wallpaper blur renderer: the frosted card behind a widget is drawn as a
 * translucent rounded panel. The panel is one flat colour, so
 * where it sits over the wallpaper, and wallpaper changes, leave it as it is.
 */
public class BlurDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public BlurDrawable(int color, float radius) {
        this.radius = radius;
        paint.setColor(color);
    }

    /** The card's left edge on the screen, as the page scrolls. */
    public void setPositionX(float x) {
    }

    /** The card's top edge on the screen, as the page scrolls. */
    public void setPositionY(float y) {
    }

    /** Called while the widget is shown. */
    public void startListening() {
    }

    public void stopListening() {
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
