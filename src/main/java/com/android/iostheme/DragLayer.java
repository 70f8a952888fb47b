/*
 * While the launcher's drag controller reports a drag, every touch is intercepted here, so child
 * views get none. The end of the gesture finishes the drag: a lift drops at the touch's screen
 * position, and a cancel aborts it. Outside a drag, touches pass through FrameLayout as usual.
 */
package com.android.iostheme;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the launcher's pages and, while an icon is dragged, takes the touches that end the drag.
 */
public class DragLayer extends FrameLayout {
    private final Rect insets = new Rect();
    private Launcher launcher;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isDragging() {
        // Looked up on the first touch and then kept.
        if (launcher == null) launcher = Launcher.getLauncher(getContext());
        return launcher.getDragController().isDragging();
    }

    public Rect getInsets() {
        return insets;
    }

    public void setInsets(Rect newInsets) {
        // Copied, so the caller may reuse its Rect.
        insets.set(newInsets);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Raw coordinates are relative to the screen, not to this layer.
            launcher.getDragController().drop(ev.getRawX(), ev.getRawY());
        } else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            launcher.getDragController().cancelDrag();
        }
        // Every event of a drag is consumed, so moves never reach the children.
        return true;
    }
}
