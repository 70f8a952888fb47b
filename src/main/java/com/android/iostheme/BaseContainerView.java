/*
 * Base of full-page containers. Subclasses supply the insets, the reveal color, the interaction
 * and animation state, and a reset of the App Library. The base only finds the content and reveal
 * children by id, so both lookups return null until those children are inflated.
 */
package com.android.iostheme;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.launcherapp.iostheme.R;

/**
 * A full-page container with a reveal (background) view under its content view.
 */
public abstract class BaseContainerView extends FrameLayout {
    protected Drawable baseDrawable;

    public BaseContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getContentView() {
        return findViewById(R.id.main_content);
    }

    public View getRevealView() {
        return findViewById(R.id.reveal_view);
    }

    public abstract void setInsets(Rect insets);

    public abstract void setRevealDrawableColor(int color);

    public abstract boolean isInteractive();

    public abstract boolean isAnimating();

    public abstract void onAppLibraryReset();
}
