// Stand-in for the indicator mode of the vintage-chroma colour picker (com.pavelsikun:vintage-chroma),
// which is not served. Only the mode the app asks for.
package com.pavelsikun.vintagechroma;

public enum IndicatorMode {
    /** The picked colour is shown as a hex string. */
    HEX
}
