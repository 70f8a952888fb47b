/*
 * handleBackPress returns nothing, so the implementer takes the key whatever it does with it.
 */
package com.android.iostheme;

/**
 * A view that handles the back key while it is shown.
 */
public interface BackPressHandler {
    void handleBackPress();
}
