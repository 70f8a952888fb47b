/*
 * Only the label room is fixed: 12 + 8 sp, turned into pixels once and rounded, so it follows the
 * font scale in force when the object is created.
 */
package icons;

import android.content.Context;
import android.util.TypedValue;

/**
 * Measures of an icon cell: the icon plus the room for its label under it.
 */
public class IconCache {
    private final int labelHeightPx;

    public IconCache(Context context) {
        labelHeightPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 + 8,
                context.getResources().getDisplayMetrics()));
    }

    /** Height of a cell whose icon is iconSize pixels. */
    public int getCellHeight(int iconSize) {
        // With 40 px of label room, a 96 px icon gives 136.
        return iconSize + labelHeightPx;
    }

    public int getHeight(int iconSize) {
        return getCellHeight(iconSize);
    }
}
