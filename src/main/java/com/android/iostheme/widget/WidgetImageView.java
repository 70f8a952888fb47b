/*
 * A view that draws one bitmap scaled down to fit its width, never up, and centered.
 * getBitmapBounds exposes the same rectangle onDraw uses, rounded to whole pixels.
 */
package com.android.iostheme.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WidgetImageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    private final RectF bitmapRect = new RectF();
    private Bitmap bitmap;

    public WidgetImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    // Scales the bitmap down to the view width and centers it
    private void computeBitmapRect(){
        float scale;
        float bitmapWidth;
        float bitmapHeight;
        bitmapWidth = bitmap.getWidth();
        if (bitmapWidth > this.getWidth()) {
            scale = this.getWidth() / bitmapWidth;
        } else {
            scale = 1.0f;
        }
        bitmapWidth *= scale;
        bitmapHeight = bitmap.getHeight() * scale;
        bitmapRect.left = (this.getWidth() - bitmapWidth) / 2.0f;
        bitmapRect.right = (this.getWidth() + bitmapWidth) / 2.0f;
        if (bitmapHeight > this.getHeight()) {
            bitmapRect.top = 0f;
            bitmapRect.bottom = bitmapHeight;
        } else {
            bitmapRect.top = (this.getHeight() - bitmapHeight) / 2.0f;
            bitmapRect.bottom = (this.getHeight() + bitmapHeight) / 2.0f;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Requires a bitmap to be set and is meaningful only after layout; a zero width gives scale 0.
     */
    public Rect getBitmapBounds(){
        computeBitmapRect();
        Rect bounds = new Rect();
        bitmapRect.round(bounds);
        return bounds;
    }

    @Override
    public boolean hasOverlappingRendering(){
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas){
        if (bitmap != null) {
            computeBitmapRect();
            canvas.drawBitmap(bitmap, null, bitmapRect, paint);
        }
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
        // Schedules a redraw so onDraw recomputes the rectangle for the new bitmap.
        invalidate();
    }

}
