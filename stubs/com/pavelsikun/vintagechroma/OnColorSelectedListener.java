// Stand-in for the vintage-chroma colour picker's callback (com.pavelsikun:vintage-chroma), which
// is not served.
package com.pavelsikun.vintagechroma;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
