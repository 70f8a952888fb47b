/*
 * Stand-in for the over-scroll decorator library (me.everything overscroll-decor), which is not
 * served: the one call the project makes, written from its callers. A list pulled past its start
 * or end follows the finger at half speed and springs back when let go.
 */
package me.everything.android.ui.overscroll;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    @SuppressLint("ClickableViewAccessibility")
    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float start = Float.NaN;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean vertical = orientation == ORIENTATION_VERTICAL;
                float pos = vertical ? event.getRawY() : event.getRawX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        boolean atStart = vertical ? !v.canScrollVertically(-1) : !v.canScrollHorizontally(-1);
                        boolean atEnd = vertical ? !v.canScrollVertically(1) : !v.canScrollHorizontally(1);
                        if (Float.isNaN(start)) start = pos;
                        float offset = (pos - start) / 2f;
                        if ((offset > 0 && atStart) || (offset < 0 && atEnd)) {
                            if (vertical) v.setTranslationY(offset); else v.setTranslationX(offset);
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        start = Float.NaN;
                        v.animate().translationX(0).translationY(0).setDuration(200).start();
                        return false;
                    default:
                        start = pos;
                        return false;
                }
            }
        });
    }
}
