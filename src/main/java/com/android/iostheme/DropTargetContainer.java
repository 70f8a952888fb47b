/*
 * Implemented by drag sources. When a drag ends, they get the target view, the drag's options, and
 * whether it was cancelled or succeeded.
 */
package com.android.iostheme;

import android.view.View;

/**
 * A container that icons are dragged out of, told how the drag ended.
 */
public interface DropTargetContainer {
    void onDragEnd(View target, DragController.DragOptions options, boolean isCanceled, boolean success);

    boolean isDropTargetEnabled();

    float getIntrinsicIconScaleFactor();
}
