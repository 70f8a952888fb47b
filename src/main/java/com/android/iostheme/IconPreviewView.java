/*
 * A preview image that is invisible until it holds a bitmap and hides again when given null.
 * alignWithIconView places it over an icon in list coordinates. animateShadow fades it in from
 * transparent over 150 ms.
 */
package com.android.iostheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows a copy of an icon's bitmap over the icon it was taken from.
 */
public class IconPreviewView extends ImageView {
    private Bitmap bitmap;

    public IconPreviewView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    /** Room around the icon for the shadow. */
    public int getExtraSize() {
        return LauncherUtils.dpToPx(8, getContext());
    }

    /** Shows the bitmap; true when it differs from the one shown. */
    public boolean setBitmap(Bitmap newBitmap) {
        // Compared by reference, so a different Bitmap object with the same pixels still counts as
        // changed.
        boolean changed = newBitmap != bitmap;
        bitmap = newBitmap;
        setImageBitmap(newBitmap);
        setVisibility(newBitmap == null ? INVISIBLE : VISIBLE);
        return changed;
    }

    public void alignWithIconView(BubbleTextView icon, ViewGroup parent, View list) {
        // The icon's offset in its parent is added to the parent's offset in the list, minus the
        // list's scroll. Half the extra size is then taken off so the larger image sits centred.
        // Example: icon left 40, parent left 100, no scroll and 24px extra give x = 128.
        float x = icon.getLeft() + parent.getLeft() - list.getScrollX() - getExtraSize() / 2f;
        float y = icon.getTop() + parent.getTop() - list.getScrollY() - getExtraSize() / 2f;
        setTranslationX(x);
        setTranslationY(y);
    }

    public void animateShadow() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(150).start();
    }
}
