/*
 * Computes every size once, in the constructor, from a new ScreenInfo and the stored preferences.
 * All fields are final, so a changed setting needs a new profile; Launcher gets one by recreating
 * itself. Below 760dp of height the grid is always six rows. Above that, the stored grid size
 * (default "6") is parsed as an int, and a value that is not a number throws. Padding and gaps are
 * zero, and the all-apps icon equals the home icon.
 */
package com.android.iostheme;

import android.content.Context;
import android.graphics.Point;

/**
 * Sizes of the home grid and its icons, from the display and the settings (grid rows, icon
 * scale).
 */
public class DeviceProfile {
    public static final int COLUMNS = 4;

    public final int availableWidthPx;
    public final int availableHeightPx;
    public final int numRows;
    public final int iconSizePx;
    public final int allAppsIconSizePx;
    public final int cellGapPx;
    public final int cellPaddingPx;
    public final int sideMargin;
    private final boolean tablet;
    private final Point cellSize;

    public DeviceProfile(Context context) {
        ScreenInfo screen = new ScreenInfo(context);
        availableWidthPx = screen.widthPx;
        availableHeightPx = screen.heightPx;
        // A smallest width of 600dp or more counts as a tablet.
        tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        float scale = LauncherUtils.getPrefs(context).getIconScale();
        // 4x7 only where the screen is tall enough for a seventh row.
        numRows = screen.getHeightDp() >= 760.0f ? Integer.parseInt(LauncherUtils.getPrefs(context).getGridSize("6")) : 6;
        // Four columns across the whole width; the icon leaves a quarter of its column as the gap.
        int cellWidth = availableWidthPx / COLUMNS;
        // The icon is capped at three quarters of a column. Example: a 1080px width gives 270px
        // columns and a 202px cap. A scaled icon of 180px is kept; one of 240px is cut to 202.
        iconSizePx = Math.min(LauncherUtils.dpToPx(Math.round(screen.iconSize * scale), context), cellWidth * 3 / 4);
        allAppsIconSizePx = iconSizePx;
        sideMargin = LauncherUtils.dpToPx(20, context);
        cellPaddingPx = 0;
        cellGapPx = 0;
        // A cell is one column wide and one (numRows + 1)th of the height tall. Example: 2340px
        // with 6 rows gives 334px.
        cellSize = new Point(cellWidth, availableHeightPx / (numRows + 1));
    }

    public Point getCellSize() {
        return cellSize;
    }

    /** The icon edge of a home cell, which the cell's height is measured from. */
    public int getCellSize(Context context) {
        return iconSizePx;
    }

    public int getIconSizePx(Context context) {
        return iconSizePx;
    }

    public boolean isTablet() {
        return tablet;
    }

    /** The launcher is laid out in portrait only, so the bars are never vertical. */
    public boolean isVerticalBarLayout() {
        return false;
    }
}
