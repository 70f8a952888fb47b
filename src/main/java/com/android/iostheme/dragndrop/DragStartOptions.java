package com.android.iostheme.dragndrop;

/**
 * Options of a drag as it starts; the launcher's drags take the defaults.
 */
public class DragStartOptions {
}
