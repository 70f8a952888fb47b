/*
 * Draws a calendar-style icon for the date at which it was built. The Builder holds the border
 * width, and buildRoundRect supplies the day-name pattern, fill colour and corner radius. Both
 * strings are formatted once in the constructor with the default locale, so a new day needs a new
 * instance. draw fills a rounded rect, strokes a light grey border when the width is above zero,
 * and centres both strings, sizing the text from the bounds height.
 */
package com.android.iostheme.pixelify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar icon of today: a rounded square with the day name (formatted with the given pattern)
 * in red above the day of the month.
 */
public class DateIconBuilder extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String dayName;
    private final String dayOfMonth;
    private final float radius;
    private final int borderWidth;

    private DateIconBuilder(String pattern, int color, float radius, int borderWidth) {
        Calendar now = Calendar.getInstance();
        dayName = new SimpleDateFormat(pattern, Locale.getDefault()).format(now.getTime());
        dayOfMonth = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
        this.radius = radius;
        this.borderWidth = borderWidth;
        backgroundPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.LTGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        RectF rect = new RectF(bounds);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (borderWidth > 0) {
            // The stroke is centred on its path, so insetting by half its width keeps the border
            // inside the bounds. A 4 px border is inset 2 px on each side.
            rect.inset(borderWidth / 2f, borderWidth / 2f);
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
        float height = bounds.height();
        textPaint.setColor(Color.rgb(255, 59, 48));
        // Text scales with the icon height. For a 100 px icon the day name is 22 px with its
        // baseline 30 px from the top, and the date is 50 px with its baseline at 80 px.
        textPaint.setTextSize(height * 0.22f);
        canvas.drawText(dayName, bounds.exactCenterX(), bounds.top + height * 0.3f, textPaint);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(height * 0.5f);
        canvas.drawText(dayOfMonth, bounds.exactCenterX(), bounds.top + height * 0.8f, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * Zero by default, which makes draw skip the border.
         */
        private int borderWidth;

        /**
         * beginConfig and endConfig only return the builder so calls can chain; they hold no
         * state.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder withBorder(int width) {
            borderWidth = width;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * Each call builds a new drawable, taking the border width the builder holds at that
         * moment.
         */
        public DateIconBuilder buildRoundRect(Context context, String dayPattern, int color, float radius) {
            return new DateIconBuilder(dayPattern, color, radius, borderWidth);
        }
    }
}
