/*
 * Adds nothing to FrameLayout, so a view's type alone marks it as an open folder.
 */
package com.android.iostheme.folder;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An opened folder of home icons; the App Library checks for it when a drag ends.
 */
public class Folder extends FrameLayout {
    public Folder(Context context) {
        super(context);
    }
}
