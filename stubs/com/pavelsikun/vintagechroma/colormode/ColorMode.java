// Stand-in for the colour mode of the vintage-chroma colour picker (com.pavelsikun:vintage-chroma),
// which is not served. Only the mode the app asks for.
package com.pavelsikun.vintagechroma.colormode;

public enum ColorMode {
    /** Alpha, red, green and blue channels. */
    ARGB
}
