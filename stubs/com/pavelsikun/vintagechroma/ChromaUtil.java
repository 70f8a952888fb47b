// Stand-in for the vintage-chroma colour picker's helpers (com.pavelsikun:vintage-chroma), which is
// not served. Only the formatting the app calls.
package com.pavelsikun.vintagechroma;

public final class ChromaUtil {

    private ChromaUtil() {
    }

    /** "#AARRGGBB" with alpha, "#RRGGBB" without, upper case, so Color.parseColor reads it back. */
    public static String getFormattedColorString(int color, boolean showAlpha) {
        return showAlpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }
}
