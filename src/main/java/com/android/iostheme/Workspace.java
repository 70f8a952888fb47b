/*
 * A GridLayout home page whose cells fill in order as apps are dropped on it. beginDragShared
 * gives the icon to the launcher's DragController and then shows the home page as a drop target.
 * acceptDrop later adds a BubbleTextView for the app and refuses once the grid is full.
 */
package com.android.iostheme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.android.iostheme.dragndrop.DragStartOptions;
import com.launcherapp.iostheme.R;

/**
 * The home page: a grid of app icons, DeviceProfile.COLUMNS wide, that apps are dropped on.
 */
public class Workspace extends GridLayout {
    private final Launcher launcher;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = Launcher.getLauncher(context);
        setColumnCount(DeviceProfile.COLUMNS);
    }

    /** Page changes are not animated, so the workspace is never between states. */
    public boolean isSwitchingState() {
        return false;
    }

    /** Starts dragging an icon from its container; the home page shows to take it. */
    public void beginDragShared(View child, DropTargetContainer source, DragStartOptions options) {
        launcher.getDragController().startDrag(child, source, options);
        launcher.enterSpringLoadedDragMode();
    }

    /** Places the app in the next free cell. */
    public boolean acceptDrop(AppInfo info) {
        DeviceProfile grid = launcher.getDeviceProfile();
        // Capacity is columns times the profile's rows. With 4 columns and 6 rows, the 25th drop
        // returns false and adds nothing.
        if (getChildCount() >= DeviceProfile.COLUMNS * grid.numRows) {
            return false;
        }
        BubbleTextView icon = (BubbleTextView) inflate(getContext(), R.layout.app_library_icon, null);
        icon.applyAppInfo(info);
        // Taps on the new icon are handled by the launcher itself.
        icon.setOnClickListener(launcher);
        LayoutParams lp = new LayoutParams();
        // Width is exactly one cell; height wraps the icon and its label.
        lp.width = grid.getCellSize().x;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(icon, lp);
        return true;
    }
}
