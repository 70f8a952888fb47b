// Stand-in for the over-scroll helper of me.everything overscroll-decor, which is not served: only
// the members called. A list dragged past its end follows the finger at a third of the distance and
// springs back on release.
package me.everything.android.ui.overscroll;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        attach(recyclerView, orientation == ORIENTATION_VERTICAL);
    }

    public static void setUpOverScroll(ScrollView scrollView) {
        attach(scrollView, true);
    }

    private static void attach(View view, final boolean vertical) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        view.setOnTouchListener(new View.OnTouchListener() {
            private float last;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float position = vertical ? event.getRawY() : event.getRawX();
                float offset = vertical ? v.getTranslationY() : v.getTranslationX();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        last = position;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float delta = position - last;
                        last = position;
                        int direction = delta > 0 ? -1 : 1;
                        boolean atEnd = vertical ? !v.canScrollVertically(direction) : !v.canScrollHorizontally(direction);
                        if (offset == 0 && !atEnd) return false;
                        float next = offset + delta / 3;
                        // Dragging back across the rest position ends the over-scroll.
                        if (offset * next < 0) next = 0;
                        if (vertical) v.setTranslationY(next); else v.setTranslationX(next);
                        return next != 0;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (offset != 0) {
                            if (vertical) v.animate().translationY(0).setDuration(200).start();
                            else v.animate().translationX(0).setDuration(200).start();
                        }
                        return false;
                    default:
                        return false;
                }
            }
        });
    }
}
