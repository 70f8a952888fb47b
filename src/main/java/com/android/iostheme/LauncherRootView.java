/*
 * Turns horizontal flings anywhere on the launcher into page changes. One GestureDetector is fed
 * every touch on its way to the children (onInterceptTouchEvent) and every touch no child takes
 * (onTouchEvent). A fling that is more horizontal than vertical, made while no drag is running,
 * asks Launcher.showPage for the page beside the current one.
 */
package com.android.iostheme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The launcher's root view. A horizontal fling moves to the page beside the current one.
 */
public class LauncherRootView extends FrameLayout {
    private final GestureDetector flingDetector;

    public LauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Ties and vertical flings are ignored, so children that scroll vertically keep
                // them.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                Launcher launcher = Launcher.getLauncher(getContext());
                if (launcher.getDragController().isDragging()) return false;
                // A leftward fling has negative velocityX and moves forward, so page 0 goes to 1.
                // showPage's result decides whether the gesture counts as consumed.
                return launcher.showPage(launcher.getCurrentPage() + (velocityX < 0 ? 1 : -1));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return flingDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    /** A touch that no page takes (a bare home page) comes here: it is followed for a fling too. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        flingDetector.onTouchEvent(ev);
        return true;
    }
}
