/*
 * Splits its height into 27 equal rows and draws each letter centred in its row. A touch maps its
 * y to a row and reports the letter only when it differs from the last one reported, so sliding
 * within one row fires once. Lifting or cancelling clears that memory, so the next touch reports
 * again.
 */
package com.android.iostheme.applibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A–Z side bar of the search list: "#" then A to Z, one row each; touching a row reports its
 * letter.
 */
public class AZWaveSideBarView extends View {
    static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangeListener listener;
    private String current;

    public AZWaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x00, 0x7A, 0xFF));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }

    /** The letter of the row at height y. */
    static String letterAt(float y, int height) {
        // The row is y as a share of the height, times 27, clamped so touches above or below the
        // bar still give "#" or "Z". On a 540 px bar, y 100 gives 100/540*27 = 5, which is "E".
        int index = (int) (y / height * LETTERS.length);
        return LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = null;
            return true;
        }
        String letter = letterAt(event.getY(), getHeight());
        if (!letter.equals(current)) {
            current = letter;
            if (listener != null) listener.onLetterChange(letter);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at 0.8 of the row height, so each letter's text stays inside its
            // row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, rowHeight * (i + 0.8f), paint);
        }
    }

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
    }
}
