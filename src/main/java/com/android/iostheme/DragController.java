/*
 * Holds only the per-drag options. By default a drag defers the cleanup of its dragged view until
 * its animation ends.
 */
package com.android.iostheme;

/**
 * Base of the launcher's drag and drop: the options one drag carries.
 */
public class DragController {

    public static class DragOptions {
        /** False when the dragged view is to be cleaned up at once instead of after its animation. */
        public boolean deferDragViewCleanupPostAnimation = true;
    }
}
