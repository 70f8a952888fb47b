/*
 * A plain TextView with no behavior of its own; only its type marks the remove target.
 */
package com.android.iostheme;

import android.content.Context;
import android.widget.TextView;

/**
 * The "remove" drop target of a drag; the App Library checks for it when a drag ends.
 */
public class DeleteDropTarget extends TextView {
    public DeleteDropTarget(Context context) {
        super(context);
    }
}
