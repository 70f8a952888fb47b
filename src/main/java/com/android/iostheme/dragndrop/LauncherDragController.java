/*
 * Tracks one drag of an app icon. startDrag records the source container and the AppInfo from the
 * view's tag, then notifies listeners. drop hit-tests the workspace and lets it accept the item,
 * while cancelDrag ends the drag with no target. Both endings go through endDrag, which clears the
 * state, tells the source the target and outcome, and then notifies listeners. A drag is in
 * progress exactly while item is non-null.
 */
package com.android.iostheme.dragndrop;

import android.view.View;

import com.android.iostheme.AppInfo;
import com.android.iostheme.DragController;
import com.android.iostheme.DropTargetContainer;
import com.android.iostheme.Workspace;

import java.util.ArrayList;

/**
 * Carries one app icon from its container to a drop target: the home page (the workspace) takes
 * a drop inside its bounds; anywhere else the drop fails.
 */
public class LauncherDragController extends DragController {
    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private final Workspace workspace;
    private DropTargetContainer source;
    private AppInfo item;
    private DragOptions options;

    public LauncherDragController(Workspace workspace) {
        this.workspace = workspace;
    }

    public boolean isDragging() {
        return item != null;
    }

    public void addDragListener(DragListener listener) {
        listeners.add(listener);
    }

    public void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    public void startDrag(View view, DropTargetContainer source, DragStartOptions dragInfo) {
        this.source = source;
        // The tag must be an AppInfo, or the cast throws. A null tag leaves isDragging false, so a
        // later drop does nothing.
        this.item = (AppInfo) view.getTag();
        this.options = new DragOptions();
        // Listeners are called over a copy, so one may remove itself during the callback.
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(options, dragInfo);
        }
    }

    /** Ends the drag at screen point (x, y). */
    public void drop(float x, float y) {
        if (!isDragging()) return;
        int[] location = new int[2];
        workspace.getLocationOnScreen(location);
        // The hit test uses screen coordinates and excludes the right and bottom edges. With the
        // workspace at (0, 100) and 1080x1800, y 1900 is outside and y 1899 is inside.
        boolean inside = workspace.isShown() && x >= location[0] && x < location[0] + workspace.getWidth()
                && y >= location[1] && y < location[1] + workspace.getHeight();
        boolean success = inside && workspace.acceptDrop(item);
        endDrag(success ? workspace : null, false, success);
    }

    public void cancelDrag() {
        if (isDragging()) endDrag(null, true, false);
    }

    private void endDrag(View target, boolean canceled, boolean success) {
        DropTargetContainer dragSource = source;
        DragOptions dragOptions = options;
        // State is cleared before the callbacks run, so any callback that checks isDragging sees
        // the drag as over.
        item = null;
        source = null;
        dragSource.onDragEnd(target, dragOptions, canceled, success);
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
    }

    public interface DragListener {
        void onDragStart(DragOptions options, DragStartOptions dragInfo);

        void onDragEnd();
    }
}
